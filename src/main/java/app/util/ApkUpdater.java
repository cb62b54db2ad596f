/*
 * Downloads an update package through the system DownloadManager and opens the package installer
 * once that download finishes. download() clears the target file, registers a CompleteReceiver for
 * download-complete broadcasts and enqueues the request, keeping its ID in downloadId. The
 * receiver compares each broadcast's ID with downloadId, installs from apkPath through installApk
 * and then unregisters itself. All of this state sits on the one instance from getInstance, so the
 * receiver and the install use the fields set by the last download() call.
 */
package app.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.quatafen.tt.R;
import com.quatafen.tt.act.MyApp;

import java.io.File;
import java.lang.reflect.Method;

public class ApkUpdater {
    DownloadManager downloadManager;
    /**
     * ID returned by enqueue; it is set to -1 once its completion is handled, so a repeated
     * broadcast installs nothing.
     */
    long downloadId = 0L;
    CompleteReceiver receiver;
    Context context;
    /**
     * Set by prepareDownloadDir and read by the receiver; it must name the same file the download
     * request writes to.
     */
    String apkPath;
    static ApkUpdater instance;
    String versionName;
    String apkUrl;

    /**
     * Keeps the application context, so the instance, held in a static field, does not hold on to
     * an Activity; a null argument falls back to the app's own instance.
     */
    public ApkUpdater(Context context) {
        if(context == null) {
            this.context = MyApp.getInstance();
        } else {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * The context from the first call is the one kept; once instance exists, later arguments are
     * ignored.
     */
    public static ApkUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new ApkUpdater(context);
        }

        return instance;
    }

    /**
     * Returns false when the file is missing, empty or not a regular file (length() is 0 for a
     * missing file), or when building the URI throws; otherwise it starts the installer and
     * returns true.
     */
    public static boolean installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apk = new File(filePath);
        if (apk.length() <= 0 || !apk.exists() || !apk.isFile()) {
            return false;
        }

        try {
            if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                try {
                    Method method = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    method.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // From Android 7.0 the installer gets a FileProvider content URI with read and
                // write grants instead of a file path; getUriForFile throws if the file lies
                // outside the provider's configured paths, which leads to the false return below.
                Uri apkUri = FileProvider.getUriForFile(context, "com.quatafen.tt.provider.fileprovider", apk);

                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                // Below Android 7.0 a plain file URI built from the path is passed.
                intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // NEW_TASK is needed because the context may be the application context, which cannot
        // start an activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Points apkPath at appupdate.apk inside the app-specific external directory for type and
     * deletes any leftover file there; it returns true even when mkdirs or delete fail.
     */
    public boolean prepareDownloadDir(String type) {
        File downloadDir = context.getExternalFilesDir(type);
        apkPath = downloadDir.getAbsolutePath() + "/appupdate.apk";

        if (!downloadDir.exists() || !downloadDir.isDirectory()) {
            downloadDir.mkdirs();
        }

        File file = new File(apkPath);
        if(file.exists()) {
            file.delete();
        }

        return true;
    }

    public void unregister() {
        if (receiver != null && context != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void download(String apkUrl, String versionName) {
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        // This makes apkPath appupdate/appupdate.apk under the external files directory, the file
        // setDestinationInExternalFilesDir below writes, so the receiver installs what was
        // downloaded; both pairs of names must change together.
        prepareDownloadDir("appupdate");

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(this.apkUrl));

        // Drops any earlier download's receiver first, so one instance never has two receivers
        // registered.
        unregister();
        receiver = new CompleteReceiver();
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The package goes to apkPath, in the app's own folder, on every version; in shared storage
        // another app could replace it before the install.
        request.setDestinationInExternalFilesDir(context, "appupdate", "appupdate.apk");

        // The app_name_newversion string is a format pattern that receives the version name.
        request.setTitle(String.format(context.getString(R.string.app_name_newversion), this.versionName));
        request.setDescription(context.getString(R.string.newversion_download_info1));
        // 通知栏显示配置，下载进行中和下载完成都显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        // enqueue returns the ID the receiver matches against completion broadcasts.
        downloadId = downloadManager.enqueue(request);
        Log.i("", "downloadId " + downloadId);
    }

    /**
     * Inner class, so it reads and resets the outer instance's downloadId and apkPath.
     */
    class CompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("CompleteReceiver", "onReceive downloadId:" + downloadId + " apkFilePath:" + apkPath);

            //extra_download_id:Long ID of the download that just completed
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // DownloadManager announces every finished download, not only this one, so only
                // the ID from the last enqueue triggers the install; -1 is returned when the extra
                // is missing.
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                if (downId == downloadId) {
                    // Cleared before installing so a second broadcast for the same ID does
                    // nothing.
                    downloadId = -1;
                    installApk(context, apkPath);
                    unregister();
                }
            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                Intent viewDownloadIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                viewDownloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(viewDownloadIntent);
            }
        }
    }
}
