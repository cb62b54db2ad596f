package app.util;

import java.util.UUID;

/**
 * The device id sent with every request: made once at random, then kept in the settings.
 */
public class DeviceIdUtils {

    public static String newDeviceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
