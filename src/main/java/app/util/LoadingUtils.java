package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.quatafen.tt.R;

/**
 * The one modal "loading" dialog of the app: showLoading puts it over an activity, hideLoading
 * takes it away. A second showLoading replaces the first.
 */
public class LoadingUtils {

    /**
     * The choice of the "leave the editor" dialog: discard the draft or keep it.
     */
    public interface ExitCallback {
        void onDiscard(Object data);

        void onKeep(Object data);
    }

    private static Dialog loadingDialog;

    /**
     * @param msgRes the text to show, or 0 for the default
     */
    public static void showLoading(Context ctx, int msgRes, boolean cancelable) {
        hideLoading();
        if (!(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        ((TextView) dialog.findViewById(R.id.loading_text)).setText(msgRes == 0 ? R.string.loading_dialog_text : msgRes);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        loadingDialog = dialog;
    }

    public static void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * The two answers of the storage permission dialog of checkWritePermission. onDenied: the
     * permission is still missing and the user agreed to be asked for it. onGranted: the user
     * chose to leave instead.
     */
    public interface PermissionCallback {
        void onGranted(Object data);

        void onDenied(Object data);
    }

    /**
     * While the app may not write to storage and the user has not yet answered the system's
     * question (settings' hide-write-permission flag), a dialog explains why it is needed.
     */
    public static void checkWritePermission(Activity activity, SessionManager settings, final PermissionCallback callback) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == android.content.pm.PackageManager.PERMISSION_GRANTED || settings.isHideWritePermission()) {
            return;
        }
        new android.app.AlertDialog.Builder(activity)
                .setMessage(R.string.permission_write_ask)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, (dialog, which) -> callback.onDenied(null))
                .setNegativeButton(R.string.exit_app, (dialog, which) -> callback.onGranted(null))
                .show();
    }

    // ---- the "post not sent" dialog of PostSendUtils (wpost) ----

    private static Dialog sendDialog;

    /**
     * Tells the user on the front screen that a post was not sent and offers to reopen its editor
     * (the rich one when isHigh), where the draft opens without asking. Null when no screen is open.
     */
    public static Dialog showSendDialog(final boolean isHigh) {
        dismissSendDialog();
        Activity top = null;
        synchronized (com.quatafen.tt.base.BaseActivityOther.activities) {
            if (!com.quatafen.tt.base.BaseActivityOther.activities.isEmpty()) {
                top = com.quatafen.tt.base.BaseActivityOther.activities.get(com.quatafen.tt.base.BaseActivityOther.activities.size() - 1);
            }
        }
        if (top == null || top.isFinishing()) {
            return null;
        }
        sendDialog = new android.app.AlertDialog.Builder(top)
                .setMessage(R.string.post_fail_dialog_info)
                .setPositiveButton(R.string.post_continue, (dialog, which) -> {
                    if (isHigh) {
                        com.quatafen.tt.act.PostHighAct.launcher.openNewPost();
                    } else {
                        com.quatafen.tt.act.PostAct.Launcher.openNewPost();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        return sendDialog;
    }

    public static void dismissSendDialog() {
        if (sendDialog != null && sendDialog.isShowing()) {
            sendDialog.dismiss();
        }
        sendDialog = null;
    }

    /** The wait of an upgrade check: the caller asks the server, and its update() hides this. */
    public static void checkUpgrade(Activity activity, int msgRes, boolean cancelable) {
        showLoading(activity, msgRes, cancelable);
    }

    /** Called when a request the dialog was shown for has answered: the dialog is taken away. */
    public static void refresh() {
        hideLoading();
    }
}
