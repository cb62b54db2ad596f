/*
 * Loads pictures, avatars and media into views through Glide and saves downloaded images to the
 * device gallery. Each loader returns early when the activity is null or finishing, then starts a
 * Glide request and prints any exception or OutOfMemoryError instead of passing it on. loadMedia
 * and savePic fetch the file with downloadOnly and work on the cached file in the callback;
 * loadMedia also records each URL's local path and a type code in the maps of the library's
 * GlideUtils class. savePic copies the file with copyFile and then notifies the media store and
 * the scanner.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.quatafen.tt.R;
import com.quatafen.tt.act.MyApp;

import app.net.LiteNet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlideUtils {
    /**
     * Shared defaults: the disk cache keeps the decoded resource, and img_s is shown while loading
     * and on error.
     */
    static RequestOptions defaultOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .error(R.mipmap.img_s)
            .placeholder(R.mipmap.img_s);

    /**
     * Creates the target when missing, then copies in 1024-byte blocks; returns true only when the
     * whole copy and both closes succeed, and false for null arguments or any failure.
     */
    public static boolean copyFile(File fileFrom , File fileTo) {
        if(fileFrom == null || fileTo == null)
            return false;

        if(!fileTo.exists()){
            try{
                fileTo.createNewFile();
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }

        FileInputStream fi = null;
        FileOutputStream fo = null;
        boolean copied = false;
        try{
            fi = new FileInputStream(fileFrom);
            fo = new FileOutputStream(fileTo);
            byte[] buffer = new byte[1024];

            int j;
            // read returns -1 at end of stream, which ends the loop.
            while((j = fi.read(buffer)) > 0) {
                fo.write(buffer, 0, j);
            }
            copied = true;
        }catch(Exception e) {
            e.printStackTrace();
        }finally{
            try {
                if(fi != null) {
                    fi.close();
                }

                if(fo != null) {
                    fo.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed close can leave the written data incomplete, so the result is reset to
                // false.
                copied = false;
            }

        }
        return copied;
    }

    /**
     * Asks the media scanner, through the application context, to index the file at path.
     */
    public static void scanFile(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        intent.setData(contentUri);
        MyApp.getInstance().sendBroadcast(intent);
    }

    /** A user's avatar on the server the app talks to (LiteNet's base URL). */
    public static String faceUrl(String uid) {
        // For uid 42 this is the base URL followed by getface.php?uid=42; the uid is appended
        // unencoded.
        return LiteNet.getInstance().getBaseUrl() + "getface.php?uid=" + uid;
    }

    /**
     * Only null and finishing activities count; the loaders return on them instead of starting
     * Glide.
     */
    public static boolean isActivityDead(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    /**
     * Uses defaultOptions, so a failed load shows img_s.
     */
    public static void loadImage(Activity activity, String path, ImageView target) {
        loadUrl(activity, defaultOptions, path, target);
    }

    /**
     * Failures and OutOfMemoryError are only printed; the view keeps whatever Glide had set, such
     * as the placeholder.
     */
    public static void loadUri(Activity activity, RequestOptions options, Uri uri, final ImageView target) {
        if (isActivityDead(activity)) {
            return;
        }

        try {
            Glide.with(activity)
                    .load(uri)     // 图片地址
                    .apply(options)
                    .into(target);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadUrl(Activity activity, RequestOptions options, String path, final ImageView target) {
        if (isActivityDead(activity)) {
            return;
        }

        try {
            Glide.with(activity)
                    .load(path)     // 图片地址
                    .apply(options)
                    .into(target);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one URL either as an image in photoView or, for an .mp4 URL with a videoView, as
     * looping video.
     */
    public static void loadMedia(Activity activity, RequestOptions options, String url, final PhotoView photoView, final VideoView videoView) {
        if (isActivityDead(activity)) {
            return;
        }

        // The placeholder goes in first so the previous picture is not shown while the file
        // downloads.
        if(photoView != null) photoView.setImageResource(R.mipmap.img_s);

        try {
            Glide.with(activity)
                    .load(url)
                    .apply(options)
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, Transition<? super File> transition) {//加载图片完成
                            // The cached file's path is stored per URL; the video branch below
                            // reads it back.
                            com.dortarel.widget.glide471library.GlideUtils.localPaths.put(url, resource.getAbsolutePath());

                            try {
                                // GIF data is set straight from the file URI; other files are
                                // loaded through Glide further down.
                                if(com.dortarel.widget.glide471library.GlideUtils.isGifFile(resource)) {
                                    // Type code 2 is stored for GIFs and .mp4 URLs, 1 for
                                    // everything else.
                                    com.dortarel.widget.glide471library.GlideUtils.types.put(url, 2);
                                    Uri uri = Uri.fromFile(resource);
                                    if(photoView != null) photoView.setImageURI(uri);
                                }else {
                                    // Video is chosen by how the URL ends, not by the file's
                                    // content.
                                    if(url.endsWith(".mp4")) {
                                        com.dortarel.widget.glide471library.GlideUtils.types.put(url, 2);
                                        if (videoView != null) {
                                            videoView.setVisibility(View.VISIBLE);
                                            photoView.setVisibility(View.GONE);
                                            videoView.setVideoPath(com.dortarel.widget.glide471library.GlideUtils.localPaths.get(url));
                                            // Playback starts once the player is prepared and then
                                            // loops.
                                            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mediaPlayer) {
                                                    mediaPlayer.start();
                                                    mediaPlayer.setLooping(true);
                                                }
                                            });
                                        }
                                    }else {
                                        com.dortarel.widget.glide471library.GlideUtils.types.put(url, 1);
                                    }

                                    // Every non-GIF file, video included, is also loaded into
                                    // photoView.
                                    if(photoView != null) {
                                        Glide.with(activity).load(resource).into(photoView);
                                    }
                                }
                            }catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Only fills Glide's cache for the URL, so a later load of it need not fetch it again; the
     * callback does nothing.
     */
    public static void preloadImage(Activity activity, RequestOptions options, String url) {
        if (isActivityDead(activity)) {
            return;
        }

        try {
            Glide.with(activity)
                    .load(url)
                    .apply(options)
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, Transition<? super File> transition) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * For the signed-in user's own uid, a local avatarUri, when set, wins over the server copy and
     * is loaded without options; any other uid loads faceUrl with options.
     */
    public static void loadAvatar(Activity activity, RequestOptions options, String uid, ImageView target) {
        if (isActivityDead(activity)) {
            return;
        }

        try {
            if(!TextUtils.isEmpty(SessionManager.getInstance().getUid()) && SessionManager.getInstance().getUid().equals(uid)) {
                if(MyApp.getInstance().avatarUri != null) {
                    Glide.with(activity).load(MyApp.getInstance().avatarUri).into(target);
                }else {
                    Glide.with(activity).load(faceUrl(uid)).apply(options).into(target);
                }
            }else {
                Glide.with(activity).load(faceUrl(uid)).apply(options).into(target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the target first, cancelling its pending request and dropping the old image; unlike
     * loadAvatar, it uses avatarUri whenever set, whatever uid is.
     */
    public static void loadAvatarClearFirst(Activity activity, RequestOptions options, String uid, ImageView target) {
        if (isActivityDead(activity)) {
            return;
        }

        try {
            Glide.with(activity).clear(target);
            if(MyApp.getInstance().avatarUri != null) {
                Glide.with(activity).load(MyApp.getInstance().avatarUri).into(target);
            }else {
                Glide.with(activity).load(faceUrl(uid)).apply(options).into(target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads url through Glide, copies the file into AppUtils.imageSavePath and reports the
     * outcome in a toast; when external storage is not mounted it does nothing and shows no toast.
     */
    public static void savePic(final Activity activity, final String url) {
        try {
            Glide.with(activity)
                    .load(url)     // 图片地址
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, Transition<? super File> transition) {//加载图片完成
                            // The extension follows the content: .gif for GIF data, otherwise
                            // .jpg.
                            final String type = com.dortarel.widget.glide471library.GlideUtils.isGifFile(resource)? ".gif" : ".jpg";

                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断是否可以对SDcard进行操作
                                File appDir = new File(AppUtils.imageSavePath);
                                if (!appDir.exists()) {
                                    appDir.mkdirs();// 产生目录
                                }

                                // The name is the last URL segment plus the extension, with the
                                // listed ASCII and full-width punctuation removed: a segment
                                // a(1).png gives a(1).png.jpg, then a1.png.jpg.
                                String fileName = url.substring(url.lastIndexOf("/") + 1) + type;
                                //过滤掉文件名中的标点符号
                                Pattern pattern = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
                                Matcher matcher = pattern.matcher(fileName);
                                fileName = matcher.replaceAll("").trim();

                                File bitFile = new File(appDir, fileName);
                                // Built by concatenation, so it names the same file as bitFile
                                // only when imageSavePath ends with a separator.
                                String filePath = AppUtils.imageSavePath + fileName;

                                // 保存到新的文件
                                boolean result = GlideUtils.copyFile(resource, bitFile);
                                if(result) {
                                    // 最后通知系统图库更新
                                    try {
                                        // insertImage adds the picture to the gallery; a failure
                                        // here is printed and does not change result.
                                        MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                                                filePath, fileName, null);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The scanner is asked to index the file whatever insertImage
                                    // did.
                                    notifyMediaScan(filePath);
                                }

                                Log.e("GlideUtils", "savePic result:" + result);
                                if(!result) {
                                    //保存失败时
                                    Toasts.Companion.showShortRes(activity, R.string.save_fail);
                                }else {
                                    String save_to = activity.getResources().getString(R.string.save_to);
                                    Toasts.Companion.showShortText(activity, save_to + AppUtils.imageSavePath);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知系统更新文件夹
     *
     * @param filePath
     */
    public static void notifyMediaScan(String filePath) {
        scanFile(filePath);
    }
}
