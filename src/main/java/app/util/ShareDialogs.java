/*
 * Builds the share sheets and the platform share intent they fall back on. shareByIntent sends an
 * ACTION_SEND text through the system chooser. createShareDialog shows a full-width dialog whose
 * rows copy the link, share through shareByIntent, forward the post after login and confirmation,
 * or hand off to caller listeners. createScreenShareDialog shows a screenshot in a PhotoView with
 * system-share and screen-share rows. Both dialogs are shown before they are returned, and every
 * row dismisses them; the screenshot is scaled by fitImageToView only after a background thread
 * waits 500 ms and posts back to the UI thread.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.github.chrisbanes.photoview.PhotoView;
import com.quatafen.tt.R;
import com.quatafen.tt.act.MyApp;
import com.quatafen.tt.modules.ShareInfo;

import java.io.File;

public class ShareDialogs {

    /**
     * The shared text is the quatafen_pre string, then summary, a newline and url. The MIME type
     * stays text/plain even when imageFile is attached as a file Uri.
     */
    public static void shareByIntent(final Activity context, String title, String summary, String shareTitle,
                                     String url, File imageFile, int id) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_EMAIL, "");

        // Both dialogs pass the share title as summary, so a title "Hello" and url "u" give the
        // prefix string resource followed by "Hello", a newline and "u".
        String content = context.getResources().getString(R.string.quatafen_pre)+summary+"\n"+url;
        intent.putExtra(Intent.EXTRA_TEXT, content);

        Uri path = Uri.parse("android.resource://" + context.getResources().getResourcePackageName(R.drawable.ic_launcher)
                + '/' + context.getResources().getResourceTypeName(R.drawable.ic_launcher) + '/' + context.getResources().getResourceEntryName(R.drawable.ic_launcher));
        // Without an image file only text is sent; with one, a file Uri is added as EXTRA_STREAM.
        if (imageFile != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        }
        context.startActivity(Intent.createChooser(
                intent, context.getText(R.string.invite_taost1)));
    }

    public static Dialog createShareDialog(final Activity activity, final ShareInfo shareInfo, final String origin,
                                           boolean isImageView,
                                           final View.OnClickListener systemLauncherListener,
                                           final View.OnClickListener screenShareListener) {
        // A null activity or a null shareInfo returns null without building a dialog, the second
        // case after a toast, so callers must handle a null result.
        if (activity == null) {
            AppUtils.logError("alertDialog", "ERR activity == null!");

            return null;
        }
        if (shareInfo == null) {
            Toasts.Companion.show(activity, R.string.share_info_lost);
            return null;
        }
        final Dialog dialog = new Dialog(activity, R.style.ThemeActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View layout = View.inflate(activity, R.layout.dialog_share, null);

        final View layoutCopy = layout.findViewById(R.id.layoutCopy);
        final View layoutSystem = layout.findViewById(R.id.layoutSystem);
        final View layoutDoforward = layout.findViewById(R.id.layoutDoforward);
        final View layoutCancel = layout.findViewById(R.id.layoutCancel);
        final View layoutSystemLau = layout.findViewById(R.id.layoutSystemLau);
        final View layoutScreenShare = layout.findViewById(R.id.layoutScreenShare);

        // The screen-share row is made visible only for image views; otherwise it keeps the
        // visibility the layout gives it.
        if (isImageView) {
            layoutScreenShare.setVisibility(View.VISIBLE);
        }

        // Copies only the url, not the title.
        layoutCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE))
                        .setText(shareInfo.getUrl());

                Toasts.Companion.show(activity, R.string.copy_ok);
                dialog.dismiss();
            }
        });

        layoutSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ShareDialogs.shareByIntent(activity, "", shareInfo.getTitle(), shareInfo.getTitle(),
                        shareInfo.getUrl(), null, 0);
                dialog.dismiss();
            }
        });

        layoutDoforward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When isLoggedInOrRedirect returns false nothing else happens here and the share
                // dialog stays open.
                if (AppUtils.isLoggedInOrRedirect()) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog
                            .setMessage(R.string.doforward_dialog_info)
                            .setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int arg1) {
                                            // Forward is called with origin and a null second
                                            // argument, and the success toast follows at once;
                                            // either button of the confirmation also closes the
                                            // share dialog.
                                            MyApp.getInstance().api.forward(origin, null);
                                            Toasts.Companion.show(activity, R.string.doforward_ok);
                                            dialog.dismiss();

                                        }
                                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialog.dismiss();
                        }
                    }).create().show();

                }
            }
        });


        layoutSystemLau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (systemLauncherListener != null) {
                    // Caller listeners receive a null view, so they must not read their View
                    // argument.
                    systemLauncherListener.onClick(null);
                }
                dialog.dismiss();
            }
        });

        layoutScreenShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (screenShareListener != null) {
                    screenShareListener.onClick(null);
                }

                dialog.dismiss();
            }
        });

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        // A tap on the sheet's background outside the rows closes it, while row taps are handled
        // by the rows' own listeners.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });


        // The window width is set to the display's pixel width so the sheet spans the screen,
        // before the content is set and the dialog is shown.
        final Window win = dialog.getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        WindowManager.LayoutParams params = win.getAttributes();
        params.width = screenWidth;
        win.setAttributes(params);

        dialog.setContentView(layout);
        // The dialog is already showing when returned, so callers do not need to call show().
        dialog.show();

        return dialog;
    }

    public static Dialog createScreenShareDialog(final Activity activity, ShareInfo shareInfo, final String screenShotUrl,
                                                 final View.OnClickListener shareScreenListener) {
        if (activity == null) {
            AppUtils.logError("alertDialog", "ERR activity == null!");

            return null;
        }
        if (shareInfo == null) {
            Toasts.Companion.show(activity, R.string.share_info_lost);
            return null;
        }

        final ShareInfo finalShareInfo = shareInfo;
        final Dialog dialog = new Dialog(activity, R.style.ThemeActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View layout = View.inflate(activity, R.layout.dialog_share_screen, null);

        final View layoutCancel = layout.findViewById(R.id.layoutCancel);
        final View layoutSystem = layout.findViewById(R.id.layoutSystem);
        final View layoutScreenShare = layout.findViewById(R.id.layoutScreenShare);
        final PhotoView photoView = (PhotoView) layout.findViewById(R.id.photoView);

        layoutSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ShareDialogs.shareByIntent(activity, "", finalShareInfo.getTitle(), finalShareInfo.getTitle(),
                        finalShareInfo.getUrl(), null, 0);
                dialog.dismiss();
            }
        });

        layoutScreenShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (shareScreenListener != null) {
                    shareScreenListener.onClick(null);
                }

                dialog.dismiss();
            }
        });
        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });


        final Window win = dialog.getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = screenWidth;
        win.setAttributes(params);

        dialog.setContentView(layout);
        dialog.show();

        // screenShotUrl is used as a file path and loaded as a file Uri.
        photoView.setImageURI(Uri.fromFile(new File(screenShotUrl)));

        // wait for layout before computing the scales
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception here, including an interrupt during the sleep, is swallowed;
                    // the image then stays unfitted with its initial visibility.
                    Thread.sleep(500);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Fitting runs before the view is made visible, so the unscaled image
                            // is not seen.
                            fitImageToView(photoView);
                            photoView.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();

        return dialog;

    }

    //让大图片显示到最大限度,且不变形
    static void fitImageToView(PhotoView photoView){

        // Dividing the display rect by the current scale gives the image's size at scale 1, as
        // PhotoView first fitted it.
        float mViewWidth = photoView.getWidth();
        float mViewHeight = photoView.getHeight();

        float scale = photoView.getScale();

        RectF rect = photoView.getDisplayRect();

        float bitWidth = (rect.right - rect.left) / scale;
        float bitHeight = (rect.bottom - rect.top) / scale;
        // A taller-than-wide image is scaled to fill the view's width, and any other image to fill
        // its height. Example: a 1080x1920 view showing an image fitted at 540x1920 has bitHeight
        // > bitWidth, so high = 1080 / 540 = 2.0.
        double high = bitHeight > bitWidth ? (double) (mViewWidth / bitWidth) : (mViewHeight / bitHeight);
        // Rounds to two decimals: 3.1578 becomes 315.78, rounds to 316 and ends as 3.16.
        double highTemp = high * 100.0;
        highTemp = Math.round(highTemp);
        high = highTemp / 100.0;

        // The current scale, rounded the same way, becomes the new minimum, so zooming fully out
        // returns to the initial fit.
        double scaleTemp = (double) photoView.getScale() * 100.0;
        scaleTemp = Math.round(scaleTemp);
        double minScale = scaleTemp / 100.0;


        // Maximum is raised first, to twice high, so that each setter keeps minimum < medium <
        // maximum, the order PhotoView enforces on every change. When minScale is already at or
        // above high the setters are skipped, since medium would not exceed minimum.
        if (minScale < high) {
        photoView.setMaximumScale((float) (2.0 * high)); // 最大放大倍数

        photoView.setMediumScale((float) high); // 双击最大放大倍数

        photoView.setMinimumScale((float) minScale);// 最小放大倍数
        }

        // In the 2.0 example the image jumps without animation to scale 2.0, anchored at the
        // view's top-left corner; otherwise it is set to the current minimum scale.
        if(minScale<high){
            photoView.setScale((float) high, 0, 0, false);
        }else{
            photoView.setScale(photoView.getMinimumScale(), 0, 0, false);
        }


    }

}
