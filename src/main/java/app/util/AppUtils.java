package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * The app's constants and static helpers. Members are added as their callers come into the build.
 */
public class AppUtils {

    /**
     * Board 49 is the user's own channel rather than a forum board.
     */
    public static final String channelBbsId = "49";

    /** Sent in the "apiv" header of every request. */
    public static final String protocolVersion = "1";

    /** Debug builds log requests and show crash traces. */
    public static boolean debugMode = false;

    /** Connect, read and write timeout of API requests. */
    public static long onlineReportIntervalMillis = 30000L;

    /** Most enabled boards kept before unfollowed ones are trimmed (DbHelper.trimBBSItems). */
    public static final int listPageSize = 20;

    public static void debugLog(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }

    /** Appends a line to log.txt on external storage; a failed write is only logged. */
    public static void appendLogFile(String tag, String msg) {
        try (FileWriter w = new FileWriter(Environment.getExternalStorageDirectory() + "/log.txt", true)) {
            w.write(System.currentTimeMillis() + " " + tag + " " + msg + "\r\n");
        } catch (IOException e) {
            Log.e(tag, "appendLogFile: " + e.getMessage());
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /** For example "1.0(1)". */
    public static String getVersionNameAndCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName + "(" + info.versionCode + ")";
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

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

    /** As parseIntOrZero, for long values such as datelines. */
    public static long parseLongOrZero(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isTypeFortyNine(String bbsid) {
        return channelBbsId.equals(bbsid);
    }

    // ---- List adapters ----

    /** As parseIntOrZero, for amounts such as "12.5". */
    public static float parseFloatOrZero(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A number sent as text, with two decimals: "12.5" gives "12.50"; empty or malformed text gives "0.00". */
    public static String formatTwoDecimals(String value) {
        return String.format(java.util.Locale.US, "%.2f", parseFloatOrZero(value));
    }

    /** The check box shows its state by its background, without the platform's check mark. */
    public static void removeButtonDrawable(android.widget.CompoundButton button) {
        button.setButtonDrawable(null);
    }

    /** The file endings of a list picture's small copy and of the full picture. */
    public static final String SMALL_JPG_END = ".thumb.jpg";
    public static final String BIG_JPG_END = ".jpg";

    /** True while the active network is Wi-Fi. */
    public static boolean isWifiConnected(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == android.net.ConnectivityManager.TYPE_WIFI;
    }

    /** Avatars: the default head while loading and when there is none. */
    public static final com.bumptech.glide.request.RequestOptions defaultAvatarOptions =
            new com.bumptech.glide.request.RequestOptions()
            .placeholder(com.quatafen.tt.R.mipmap.wd_mr_head).error(com.quatafen.tt.R.mipmap.wd_mr_head);

}
