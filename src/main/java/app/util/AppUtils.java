package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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

    // ---- Members for the board, channel, fans, gift and profile screens ----

    /** Intent extra keys. */
    public static final String intentIdKey = "intent_id";
    public static final String intentStringKey = "intent_string";
    public static final String intentBbsidKey = "intent_bbsid";
    public static final String intentCidKey = "intent_cid";
    public static final String intentRidKey = "intent_rid";
    public static final String intentUidKey = "intent_uid";
    public static final String intentGiftIdKey = "intent_gift_id";
    public static final String intentIntKey = "intent_int";
    public static final String intentTypeKey = "intent_type";
    public static final String intentObjKey = "intent_obj";
    public static final String intentListKey = "intent_list";
    public static final String intentListFansKey = "intent_list_fans";
    public static final String intentListFollowKey = "intent_list_follow";
    public static final String intentListBlackKey = "intent_list_black";

    /** Request codes of activity results and permission requests. */
    public static final int requestCode4 = 4;
    public static final int loginRequestCode = 1001;
    public static final int writePermissionRequestCode = 1002;

    /** The local broadcast that closes every BaseActivity. */
    public static final String broadcastExitAppAction = "com.quatafen.tt.EXIT_APP";

    /** The status of a site map answer that can be used. */
    public static final String statusOk = AppUtils.successStatus;

    /** Most boards kept in "my boards" before unfollowed ones drop back to their categories. */
    public static final int pageSize = 8;

    /** Longest side, in pixels, of a cropped avatar. */
    public static final int cropMaxSize = 400;

    /** Where cropped pictures are written. */
    public static final String imageDir = Environment.getExternalStorageDirectory().getPath() + "/ttimage";

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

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

    /** A count as shown to people: below 10000 as it is, above in thousands, e.g. "12.3k". */
    public static String formatNumber(String value) {
        long n = parseLongOrZero(value);
        if (n < 10000) {
            return Long.toString(n);
        }
        return String.format(java.util.Locale.US, "%.1fk", n / 1000.0);
    }

    /** The page background of the light (day) or dark (night) skin. */
    public static int getThemeColor(Context context, boolean dark) {
        return context.getResources().getColor(dark ? com.quatafen.tt.R.color.bg_c_dark : com.quatafen.tt.R.color.bg_c);
    }

    /** Hides the round mark of a radio button or check box used as a tab. */
    public static void removeButtonDrawable(android.widget.CompoundButton button) {
        button.setButtonDrawable(null);
    }

    /** Shows the soft keyboard, or hides it when it is shown. */
    public static void toggleKeyboard(Context context) {
        android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(android.view.inputmethod.InputMethodManager.SHOW_FORCED, 0);
    }

    /** Starts an activity from any context, in a new task. */
    public static void startActivityNewTask(Context context, Class<?> cls) {
        android.content.Intent intent = new android.content.Intent(context, cls);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** True when someone is logged in; otherwise the login screen opens. */
    public static boolean isLoggedInOrRedirect() {
        if (SessionManager.getInstance().isUidValid()) {
            return true;
        }
        startActivityNewTask(com.quatafen.tt.act.MyApp.getInstance(), com.quatafen.tt.act.LoginActivity.class);
        return false;
    }

    /** As isLoggedInOrRedirect, but the login's result comes back to the activity under loginRequestCode. */
    public static boolean isLoggedInOrRedirectForResult(android.app.Activity activity) {
        if (SessionManager.getInstance().isUidValid()) {
            return true;
        }
        activity.startActivityForResult(new android.content.Intent(activity, com.quatafen.tt.act.LoginActivity.class), loginRequestCode);
        return false;
    }

    /**
     * Loads a picked picture once before it goes to the crop screen; a picture too large for
     * memory throws OutOfMemoryError here.
     */
    public static void prepareImage(String path) {
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
    public static final String intentTitleKey = "intentTitleKey";
    public static final String intentBooleanKey = "intentBooleanKey";
    public static final String intentUsernameKey = "intentUsernameKey";

    /** Request codes of startActivityForResult. */
    public static final int imageRequestCode = 101;

    /** How long the login screen's message panel stays up, in milliseconds. */
    public static final long requestTimeout = 3000L;

    /** Local broadcast that closes the login and register screens. */
    public static final String broadcastLoginRegCloseAction = "com.quatafen.tt.LOGIN_REG_CLOSE";

    /** The login answer's success status. */
    public static final String Tier1000 = "1000";

    public static void startActivityForResultSimple(android.app.Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new android.content.Intent(activity, cls), requestCode);
    }

    public static void sendBroadcastAction(Context context, String action) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new android.content.Intent(action));
    }

    /** A number sent as text, with two decimals: "12.5" gives "12.50"; empty or malformed text gives "0.00". */
    public static String formatTwoDecimals(String value) {
        double d = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                d = Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                d = 0;
            }
        }
        return String.format(java.util.Locale.US, "%.2f", d);
    }
    public static final String intentActionKey = "intentActionKey";

    /** The user agreement page, opened from the register screen, on the server the app is pointed at. */
    public static String getAgreementUrl() {
        return app.net.LiteNet.getInstance().getBaseUrl() + "agreement.php";
    }

    /** Avatars: the default head while loading and when there is none. */
    public static final com.bumptech.glide.request.RequestOptions defaultAvatarOptions =
            new com.bumptech.glide.request.RequestOptions()
            .placeholder(com.quatafen.tt.R.mipmap.wd_mr_head).error(com.quatafen.tt.R.mipmap.wd_mr_head);
    /** Set when an editor is reopened from the "post not sent" dialog: its draft opens without asking. */
    public static final String intentFromSendFailDialogKey = "intent_from_send_fail_dialog";

    /** Request codes of startActivityForResult. */
    public static final int requestCode3 = 3;
    public static final int speechRequestCode = 5;
    public static final int REQUEST_CODE_PHOTO = 6;

    /** Pictures are scaled down to fit this box before they are uploaded. */
    public static final int maxImageWidth = 1080;
    public static final int maxImageHeight = 1920;

    /** Reply tree colours: text and backgrounds of the light and the dark (skin) mode. */
    public static final String darkBgColor = "#333333";
    public static final String lightLineColor = "#CCCCCC";
    public static final String lightBgColor = "#FFFFFF";
    public static final String darkTextColor = "#2B2B2B";
    public static final String nightBgColor = "#1E1E1E";

    /** Lists and replies of show style 2 are shown as a tree. */
    public static boolean isTreeType(String showStyle) {
        return typeTwo.equals(showStyle);
    }

    /** A thread of a forum board (bbsid above 0), where replies can also be disliked. */
    public static boolean isBbsIdValid(String bbsid) {
        return parseIntOrZero(bbsid) > 0;
    }

    /** Links to the app's own server, which parseUrl can turn into a screen of the app. */
    public static boolean isTrustedHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        android.net.Uri base = android.net.Uri.parse(app.net.LiteNet.getInstance().getBaseUrl());
        android.net.Uri link = android.net.Uri.parse(url);
        return link.getHost() != null && link.getHost().equalsIgnoreCase(base.getHost()) && link.getPort() == base.getPort();
    }

    public static void openInBrowser(android.app.Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Asks the system speech recogniser for text; the result comes back under speechRequestCode. */
    public static void startSpeechRecognition(android.app.Activity activity) {
        if (activity == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL, android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            activity.startActivityForResult(intent, speechRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Inserts the best recognised text at the cursor of editText. */
    public static void handleSpeechResult(int resultCode, android.content.Intent data, android.widget.EditText editText) {
        if (resultCode != android.app.Activity.RESULT_OK || data == null || editText == null) {
            return;
        }
        java.util.ArrayList<String> results = data.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS);
        if (results != null && !results.isEmpty()) {
            editText.getText().insert(Math.max(editText.getSelectionStart(), 0), results.get(0));
        }
    }

    /** Hands the picture of a REQUEST_CODE_PHOTO result to target. */
    public static void handlePhotoResult(int resultCode, android.content.Intent data, androidx.core.util.Consumer<android.net.Uri> target) {
        if (resultCode == android.app.Activity.RESULT_OK && data != null && data.getData() != null && target != null) {
            target.accept(data.getData());
        }
    }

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

    /** When set, the splash screen opens the main screen at once. */
    public static boolean skipSplash = false;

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

    /**
     * The link on the clipboard, or null when it holds no http(s) link to the app's own server
     * (isTrustedHost): other links are left to the user and not sent anywhere.
     */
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
        return (url.startsWith("http://") || url.startsWith("https://")) && isTrustedHost(url) ? url : null;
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

    /** Where saved pictures and screenshots go, ending in a slash. */
    public static final String imageSavePath = Environment.getExternalStorageDirectory() + "/quatafen/";

    /** SHA1 of the certificate the app is signed with, in hex (SignatureUtils.checkSignature); none for this build. */
    public static final String appKey = "";

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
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


    /** An article's show style, as the server sends it: "2" lays replies out as a tree. */
    public static final String typeOne = "1";
    public static final String typeTwo = "2";
    public static final String typeThree = "3";

    public static boolean isTypeThree(String showType) {
        return typeThree.equals(showType);
    }

    /** Styles two and three share their layout. */
    public static boolean isTypeTwoAlt(String showType) {
        return typeTwo.equals(showType) || typeThree.equals(showType);
    }

    /** No forum board: an empty or invalid id, or the user's own channel. */
    public static boolean isDisabled(String bbsid) {
        return !isBbsIdValid(bbsid) || isTypeFortyNine(bbsid);
    }

    /** A list page that is the last one, and one with more pages after it. */
    public static final String statusSuccess = tier1300;
    public static final String statusSuccessMore = tier1400;
}
