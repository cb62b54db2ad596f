/*
 * Checks SystemProperties against JVM system properties. getSystemProperty returns null when a
 * name is unset and the raw value otherwise. getBooleanProperty returns its default only when the
 * name is unset, reads "TRUE" as true regardless of case, and reads other values such as "yes" as
 * false.
 */
package app.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemPropertiesTest {

    @Test
    public void aSetPropertyWinsOverTheDefaultAndOnlyTrueReadsAsTrue() {
        String name = "quatafen.test.flag";
        System.clearProperty(name);
        assertNull(SystemProperties.INSTANCE.getSystemProperty(name));
        assertTrue(SystemProperties.INSTANCE.getBooleanProperty(name, true));
        System.setProperty(name, "TRUE");
        assertEquals("TRUE", SystemProperties.INSTANCE.getSystemProperty(name));
        assertTrue(SystemProperties.INSTANCE.getBooleanProperty(name, false));
        System.setProperty(name, "yes");
        assertFalse(SystemProperties.INSTANCE.getBooleanProperty(name, true));
        // Clears the property so it does not carry into other tests in the same JVM.
        System.clearProperty(name);
    }
}
