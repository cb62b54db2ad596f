package app.util;

import java.util.UUID;

/**
 * Makes the id this install sends as its device id; the caller stores it once.
 */
public class DeviceIdUtils {

    public static String newDeviceId() {
        return UUID.randomUUID().toString();
    }
}
