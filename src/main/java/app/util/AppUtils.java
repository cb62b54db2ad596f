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

    // ---- Members used by the main screen, its tabs and the base activities ----

    /** Intent extra and argument keys shared by screens and fragments. */
    public static final String intentIntKey = "intentIntKey";
    public static final String intentListKey = "intentListKey";
    public static final String intentObjKey = "intentObjKey";
    public static final String intentStringKey = "intentStringKey";
    public static final String intentTypeKey = "intentTypeKey";
    public static final String intentBbsidKey = "intentBbsidKey";
    public static final String intentBooleanKey = "intentBooleanKey";

    /** Board ids of the fixed tabs, the same as BBSItem.HOME, BBSItem.GYG and BBSItem.FOLLOWC. */
    public static final String homeCacheName = "home";
    public static final String gygTag = "gyg";
    public static final String followCacheName = "followc";

    /** Server status: the site map and most calls succeeded. */
    public static final String successStatus = "2200";
    /** Server status of a list page: the last page. */
    public static final String tier1300 = "1300";
    /** Server status of a list page: more pages follow. */
    public static final String tier1400 = "1400";

    /** Request codes of the login screen and of the storage permission. */
    public static final int loginRequestCode = 100;
    public static final int writePermissionRequestCode = 101;

    /** Sent to close every screen before the app is left or restarted. */
    public static final String broadcastExitAppAction = "com.quatafen.tt.EXIT_APP";

    /** When set, the splash screen opens the main screen at once. */
    public static boolean skipSplash = false;

    /** show_style "2" lists replies as a tree. */
    public static boolean isTreeType(String showStyle) {
        return "2".equals(showStyle);
    }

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

    public static void startActivityNewTask(Context context, Class<?> cls) {
        if (context == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(context, cls);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** True when a user is logged in; otherwise the login screen is opened and false returned. */
    public static boolean isLoggedInOrRedirect() {
        if (SessionManager.getInstance().isUidValid()) {
            return true;
        }
        startActivityNewTask(com.quatafen.tt.act.MyApp.getInstance(), com.quatafen.tt.act.LoginActivity.class);
        return false;
    }

    public static void openMessageListIfLoggedIn(Context context) {
        if (isLoggedInOrRedirect()) {
            startActivityNewTask(context, com.quatafen.tt.act.MsgListAct.class);
        }
    }

    /** Opens the logged-in user's own channel. */
    public static void openHomePage(Context context) {
        if (isLoggedInOrRedirect()) {
            com.quatafen.tt.act.ChannelAct.ChannelLauncher.launch(SessionManager.getInstance().getUid(), context);
        }
    }

    /** The link on the clipboard, or null when it holds no http(s) link. */
    public static String getClipboardUrl(Context context) {
        android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        CharSequence text = cm.getPrimaryClip().getItemAt(0).getText();
        if (text == null) {
            return null;
        }
        String url = text.toString().trim();
        return url.startsWith("http://") || url.startsWith("https://") ? url : null;
    }

    public static void clearClipboard(Context context) {
        android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(android.content.ClipData.newPlainText("", ""));
        }
    }

    /** Records when the app came to the front, unless a run is already being timed. */
    public static void markOnlineStart() {
        com.quatafen.tt.modules.AppRunTime t = SessionManager.getInstance().getAppRunTime();
        if (t == null || t.getStartTime() == 0) {
            SessionManager.getInstance().putAppRunTime((int) (System.currentTimeMillis() / 1000), 0);
        }
    }

    /** Once no screen of the app is in front, reports the timed run to the server. */
    public static void reportOnlineDataIfBackground(java.util.Observer observer) {
        android.app.ActivityManager.RunningAppProcessInfo info = new android.app.ActivityManager.RunningAppProcessInfo();
        android.app.ActivityManager.getMyMemoryState(info);
        if (info.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return;
        }
        com.quatafen.tt.modules.AppRunTime t = SessionManager.getInstance().getAppRunTime();
        if (t == null || t.getStartTime() == 0) {
            return;
        }
        int end = (int) (System.currentTimeMillis() / 1000);
        SessionManager.getInstance().putAppRunTime(t.getStartTime(), end);
        com.quatafen.tt.act.MyApp.getInstance().api.getAppOnline(String.valueOf(t.getStartTime()), String.valueOf(end), "android", observer);
    }
}
