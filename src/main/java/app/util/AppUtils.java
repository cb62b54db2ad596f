package app.util;

import android.text.TextUtils;

/**
 * The app's constants and static helpers. Members are added as their callers come into the build.
 */
public class AppUtils {

    /**
     * Board 49 is the user's own channel rather than a forum board.
     */
    public static final String channelBbsId = "49";

    /**
     * Parses a whole number sent as text by the server; empty or malformed text gives 0.
     */
    public static int parseIntOrZero(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isTypeFortyNine(String bbsid) {
        return channelBbsId.equals(bbsid);
    }
}
