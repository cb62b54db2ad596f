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

    // ---- Intent keys, codes and helpers of the account, settings, search, report and viewer screens ----

    public static final String intentCidKey = "intentCidKey";
    public static final String intentRidKey = "intentRidKey";
    public static final String intentBbsidKey = "intentBbsidKey";
    public static final String intentStringKey = "intentStringKey";
    public static final String intentObjKey = "intentObjKey";
    public static final String intentListKey = "intentListKey";
    public static final String intentTitleKey = "intentTitleKey";
    public static final String intentActionKey = "intentActionKey";

    /** Request code of the storage (write) permission. */
    public static final int writePermissionRequestCode = 1003;

    /** Closes the login and register screens once one of them has logged the user in. */
    public static final String broadcastLoginRegCloseAction = "com.quatafen.tt.LOGIN_REG_CLOSE";

    /** The user agreement page, opened from the register screen. */
    public static final String agreementUrl = "http://127.0.0.1:8087/agreement.php";

    /** How long (ms) a message bar of the login and register screens stays up. */
    public static final long requestTimeout = 3000L;

    /** Avatars: the default head while loading and when there is none. */
    public static final com.bumptech.glide.request.RequestOptions defaultAvatarOptions =
            new com.bumptech.glide.request.RequestOptions()
            .placeholder(com.quatafen.tt.R.mipmap.wd_mr_head).error(com.quatafen.tt.R.mipmap.wd_mr_head);

    public static void toggleKeyboard(Context context) {
        android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, android.view.inputmethod.InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** NEW_TASK lets a non-Activity context start the screen. */
    public static void startActivityNewTask(Context context, Class<?> cls) {
        android.content.Intent intent = new android.content.Intent(context, cls);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The check box shows its state by its background, without the platform's check mark. */
    public static void removeButtonDrawable(android.widget.CompoundButton button) {
        button.setButtonDrawable(null);
    }

    public static void sendBroadcastAction(Context context, String action) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new android.content.Intent(action));
    }

    /** The page background of the day skin, or of the dark skin. */
    public static int getThemeColor(Context context, boolean dark) {
        return context.getResources().getColor(dark ? com.quatafen.tt.R.color.bg_c_dark : com.quatafen.tt.R.color.bg_c);
    }

    /** True when a user is logged in; otherwise the login screen is opened and false returned. */
    public static boolean isLoggedInOrRedirect() {
        if (SessionManager.getInstance().isUidValid()) {
            return true;
        }
        startActivityNewTask(com.quatafen.tt.act.MyApp.getInstance(), com.quatafen.tt.act.LoginActivity.class);
        return false;
    }
}
