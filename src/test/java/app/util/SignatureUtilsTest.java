/*
 * getSignatureDigest hashes the signature bytes with the named algorithm into lower-case hex,
 * returns "" for a null signature and returns "error!" for an unknown algorithm. checkSignature
 * turns down the test application's own signature.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureUtilsTest {

    @Test
    public void digestsTheCertificateInLowerHexAndRejectsAForeignKey() {
        Signature sig = new Signature("abc".getBytes(StandardCharsets.US_ASCII));
        // The expected string is the standard SHA-1 test vector for the three ASCII bytes "abc".
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SignatureUtils.getSignatureDigest(sig, "SHA1"));
        assertEquals("", SignatureUtils.getSignatureDigest(null, "SHA1"));
        assertEquals("error!", SignatureUtils.getSignatureDigest(sig, "NOPE"));
        assertFalse(SignatureUtils.checkSignature(RuntimeEnvironment.getApplication()));
    }
}
