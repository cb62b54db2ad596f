package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quatafen.tt.R;
import com.quatafen.tt.act.PostAct;
import com.quatafen.tt.base.BaseActivityMain;
import com.quatafen.tt.base.BaseActivityOther;

import java.util.List;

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
     * The choice of the write-permission check: granted, or refused before (the data is unused).
     */
    public interface PermissionCallback {
        void onGranted(Object data);

        void onDenied(Object data);
    }

    private static Dialog sendDialog;

    /** The wait of an upgrade check: the caller asks the server, and its update() hides this. */
    public static void checkUpgrade(Activity activity, int msgRes, boolean cancelable) {
        showLoading(activity, msgRes, cancelable);
    }

    /**
     * Tells, over the screen on top, that a post could not be sent, with a button that reopens its
     * editor (PostHighAct for a high post, else PostAct) on the saved draft. Null when no screen is open.
     */
    public static Dialog showSendDialog(final boolean isHigh) {
        dismissSendDialog();
        List<Activity> open = BaseActivityOther.activities.isEmpty() ? BaseActivityMain.activities : BaseActivityOther.activities;
        if (open.isEmpty() || open.get(open.size() - 1).isFinishing()) {
            return null;
        }
        final Activity top = open.get(open.size() - 1);
        sendDialog = new AlertDialog.Builder(top)
                .setMessage(R.string.send_fail_info)
                .setPositiveButton(R.string.send_fail_edit, (d, which) -> {
                    if (isHigh) {
                        Intent intent = new Intent().setClassName(top, "com.quatafen.tt.act.PostHighAct");
                        intent.putExtra(AppUtils.intentFromSendFailDialogKey, true);
                        top.startActivity(intent);
                    } else {
                        PostAct.Launcher.openNewPost();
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

    /**
     * Storage writing: granted goes on at once; never asked, it is asked for under
     * AppUtils.writePermissionRequestCode; refused before (settings' hide flag), the callback hears it.
     */
    public static void checkWritePermission(Activity activity, SessionManager settings, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted(null);
        } else if (!settings.isHideWritePermission()) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    AppUtils.writePermissionRequestCode);
        } else {
            callback.onDenied(null);
        }
    }
}
