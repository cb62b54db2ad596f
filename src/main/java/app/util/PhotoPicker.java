/*
 * Starts image picking, either through the system picker or through the Matisse picker with camera
 * capture, and turns a returned Uri into a file path. Both pickers use request code 1, so the
 * calling activity's onActivityResult sees 1 either way.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.quatafen.tt.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import app.picker.CaptureStrategy;

public class PhotoPicker {
    /**
     * Picks JPEG images from external media; if the launch throws, for instance when no app
     * handles the intent, a toast is shown instead.
     */
    public static void openGallery(Activity activity) {
        if (activity == null) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
            activity.startActivityForResult(intent, 1);
        } catch (Exception exception) {
            Toasts.Companion.showShortRes(activity, R.string.choose_photo_exception);
            exception.printStackTrace();
        }
    }

    /**
     * The value passed as requestCode sets how many images may be selected; the result always
     * comes back with request code 1.
     */
    public static void openMatisse(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }

        Matisse.from(activity)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(requestCode)
                .restrictOrientation(-1)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .showSingleMediaType(false)
                .theme(R.style.Matisse_Dracula)
                .capture(true)
                .captureStrategy(new CaptureStrategy(false, "com.quatafen.tt.fileprovider"))//AUTHORITY是清单文件中provider--->authorities 中的值
                .forResult(1);
    }

    /**
     * 根据图片的uri路径获得绝对路径，比如你从相册选取图片，需要对图片进行压缩。
     *
     * @param context 上下文对象
     * @param uri     图片的Uri
     * @return String 文件路径
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // Returns an empty string for a null Uri or a failed lookup; a Uri string ending in
        // my_images/a.jpg maps, without any query, to Pictures/a.jpg under the app's external
        // files directory.
        String path = "";
        String uriString = null;

        if (uri == null) {
            return path;
        } else {
            uriString = uri.toString();
        }

        if (uriString == null) {
            return path;
        } else if (uriString.contains("my_images")) {
            if(uriString.contains("/")) {
                String fileName = uriString.substring(uriString.lastIndexOf("/") + 1);
                String tempPath = "/Pictures/";
                String fileFullPath = context.getExternalFilesDir(null).getAbsolutePath()
                        + tempPath
                        + fileName;
                path = fileFullPath;
            }
            return path;
        }

        // Other Uris are looked up in the content resolver's _data column; a null cursor falls
        // back to the Uri's own path.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{"_data"}, null, null, null);//MediaStore.Images.ImageColumns.DATA
        if (cursor == null) {
            return uri.getPath();
        }

        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex("_data");
        try {
            if (cursor.getCount() > columnIndex) {
                path = cursor.getString(columnIndex);
            }
        }catch(Exception e){ }

        cursor.close();
        return path;
    }
}
