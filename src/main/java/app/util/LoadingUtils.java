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

    /** Called when a request the dialog was shown for has answered: the dialog is taken away. */
    public static void refresh() {
        hideLoading();
    }
}
