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

    // ---- added for the post editors, the reply list and the reply tree (wpost) ----

    /** Intent extra keys. */
    public static final String intentIdKey = "intent_id";
    public static final String intentObjKey = "intent_obj";
    public static final String intentStringKey = "intent_string";
    public static final String intentBbsidKey = "intent_bbsid";
    public static final String intentCidKey = "intent_cid";
    public static final String intentRidKey = "intent_rid";
    public static final String intentTypeKey = "intent_type";
    public static final String intentBooleanKey = "intent_boolean";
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

    /** True when logged in; otherwise the login screen is opened and false is returned. */
    public static boolean isLoggedInOrRedirect() {
        if (SessionManager.getInstance().isUidValid()) {
            return true;
        }
        Context context = com.quatafen.tt.act.MyApp.getInstance();
        android.content.Intent intent = new android.content.Intent(context, com.quatafen.tt.act.LoginActivity.class);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }

    /** Lists and replies of show style 2 are shown as a tree. */
    public static boolean isTreeType(String showStyle) {
        return "2".equals(showStyle);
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

    /** Shows the soft keyboard, or hides it when it is shown. */
    public static void toggleKeyboard(Context context) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(android.view.inputmethod.InputMethodManager.SHOW_FORCED, 0);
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
}
