/*
 * Checks AdvertisingIdProxy against a local Binder that answers its transactions, so the parcel
 * layout of each call is exercised without a real service.
 */
package ads.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdProxyTest {

    /** Answers as the advertising-id service does, after checking the interface token. */
    static class Service extends Binder {
        /**
         * Starts true, so the first read of the flag expects true.
         */
        boolean limited = true;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // enforceInterface throws when the proxy wrote another token first, failing the call.
            data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            reply.writeNoException();
            if (code == 1) {
                reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
            } else if (code == 6) {
                reply.writeInt(limited ? 1 : 0);
            } else if (code == 2) {
                // Code 2 takes the new flag from the request and replies 1, which the test reads
                // as success.
                limited = data.readInt() != 0;
                reply.writeInt(1);
            }
            return true;
        }
    }

    @Test
    public void readsTheIdAndTheLimitFlagFromTheService() throws Exception {
        Service service = new Service();
        AdvertisingIdProxy proxy = new AdvertisingIdProxy(service);
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", proxy.getId());
        assertTrue(proxy.isLimitAdTrackingEnabled());
        // Changing the field directly shows that the proxy asks the service on every read.
        service.limited = false;
        assertFalse(proxy.isLimitAdTrackingEnabled());
        assertTrue(proxy.setLimitAdTrackingEnabled(true));
        assertTrue(proxy.isLimitAdTrackingEnabled());
        assertTrue(proxy.setLimitAdTrackingEnabled(false));
        assertFalse(proxy.isLimitAdTrackingEnabled());
    }
}
