/*
 * Downloads media with Glide, records each URL's result in shared static maps, and uses those maps
 * to size and fill an image, GIF or video view. loadNewsDetail registers a progress listener and
 * downloads the file. It stores the file path in localPaths, classifies the file in types,
 * notifies the static listener, then starts the next URL from pendingUrls, so downloads run one
 * after another. showImage reads types and localPaths to choose which of the three views to show.
 * setLayoutSize sizes the container from numbers encoded in the URL, and clearCaches resets the
 * shared state.
 */
package com.dortarel.widget.glide471library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.util.Util;
import com.quatafen.tt.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedList;

import pl.droidsonroids.gif.GifDrawable;

public class GlideUtils {
    /**
     * Download kind per URL: a missing entry or 0 means not downloaded yet, 1 a still image, 2 a
     * GIF or mp4; written in onResourceReady and read by showImage and setLayoutSize.
     */
    public static HashMap<String, Integer> types = new HashMap<>();

    /**
     * Absolute path of the file Glide downloaded for each URL, put in onResourceReady just before
     * the type is set.
     */
    public static HashMap<String, String> localPaths = new HashMap<>();

    /**
     * For URLs containing "type_gif", the path where Glide's disk cache writes the file while it
     * downloads, so a partly downloaded GIF can be opened early.
     */
    public static HashMap<String, String> gifCachePaths = new HashMap<>();

    /**
     * Frame count per GIF URL; set to 0 when a load starts and updated by showImage once the
     * partial file decodes.
     */
    public static HashMap<String, Integer> gifInfos = new HashMap<>();

    /**
     * URLs waiting to be downloaded; each finished load, or a URL that failed twice, polls one
     * more from the head.
     */
    public static LinkedList<String> pendingUrls = new LinkedList<>();

    /**
     * Pre-incremented before each queued load and passed as its pos, so loads are numbered in
     * start order for the log.
     */
    public static int loadCount = 0;

    /**
     * URLs that failed once; the entry decides between a retry and moving on in onLoadFailed.
     */
    public static HashMap<String, Integer> retriedUrls = new HashMap<>();

    /**
     * Usable content width in pixels; stays 1080 until initScreenWidth runs.
     */
    public static int screenWidth = 1080;

    /**
     * Shared by every Glide request here: RESOURCE disk caching, with img_s shown on error.
     */
    static RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .error(R.mipmap.img_s);

    /**
     * 清除所有缓存
     */
    public static void clearCaches() {
        // The fields are public and not final, so each is checked for null before clearing;
        // listener and gifReady are left unchanged.
        if(types!=null){
            types.clear();
        }
        if(localPaths!=null){
            localPaths.clear();
        }
        if(pendingUrls!=null){
            pendingUrls.clear();
        }
        if(retriedUrls!=null){
            retriedUrls.clear();
        }
        if(gifInfos!=null){
            gifInfos.clear();
        }
        if(gifCachePaths!=null){
            gifCachePaths.clear();
        }
        loadCount = 0;
    }

    /**
     * dp转化成px
     */
    public static int dpToPx(Context context, float dipValue) {
        // Without a context the dp value is returned unscaled, truncated to int.
        if(context==null) return (int) dipValue;
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to nearest: 7dp at density 1.5
        // gives 10.5 + 0.5 = 11.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 获得屏幕尺寸
     */
    public static DisplayMetrics getScreenMetrics(Context context) {

        DisplayMetrics dm = new DisplayMetrics();

        // From API 17 getRealMetrics reports the full display size, including system decoration
        // areas that getMetrics leaves out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(dm);
        } else {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
        }

        return dm;
    }

    /**
     * Rebuilds Glide's disk cache key for the URL (SHA-256 over the empty signature and the
     * GlideUrl key, hex encoded) and adds ".0.tmp", the name of the cache file while it is being
     * written; any exception gives null.
     */
    private static String cacheFileName(String url) {
        try {
            java.security.MessageDigest digest = MessageDigest.getInstance("SHA-256");
            EmptySignature.obtain().updateDiskCacheKey(digest);
            GlideUrl urlKey = new GlideUrl(url);
            urlKey.updateDiskCacheKey(digest);
            String hash = Util.sha256BytesToHex(digest.digest());
            return hash + ".0.tmp";
        }catch (Exception e){

        }
        return null;
    }
    /**
     * Null or non-numeric text gives 0, e.g. "12a" becomes 0; callers treat 0 as no usable value.
     */
    public static int parseIntSafe(String str) {
        if (str == null) {
            return 0;
        }
        int num;
        try {
            num = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            num = 0;
        }

        return num;
    }

    public static void initScreenWidth(Context context){
        // Screen width less 24dp, e.g. 1080px at density 3 gives 1080 - 72 = 1008; setLayoutSize
        // clamps to this value.
        screenWidth = getScreenMetrics(context).widthPixels - dpToPx(context,24);
    }

    /**
     * Compares the first three bytes with ASCII "GIF"; read returns -1 past the end, so files
     * shorter than three bytes fail, and any exception also gives false.
     */
    public static boolean isGifFile(File file) {
        try {
            FileInputStream inputStream = new FileInputStream(file);
            int[] type = new int[3];
            type[0] = inputStream.read();
            type[1] = inputStream.read();
            type[2] = inputStream.read();
            inputStream.close();
            if(type[0] == 'G' && type[1] == 'I' && type[2] == 'F'){
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static RelativeLayout.LayoutParams showImage(Context context, String url, View parent, int position, int sHeight,
                                 ImageView image, ImageView gif, VideoView videoView, boolean is_head, int dp) {
        if(context==null) return null;
        RelativeLayout.LayoutParams params = null;
        // A URL with no entry counts as 0, still downloading.
        int type = types.get(url) == null ? 0 : types.get(url);
        switch (type) {
            case 0:
                boolean isGif = false;
                // While a GIF is still downloading, try to show the part already written to the
                // cache file.
                if (url.contains("type_gif") && !url.endsWith(".mp4")) {
                    String gifCache = gifCachePaths.get(url);
                    if(!TextUtils.isEmpty(gifCache)){
                        try {
                            GifDrawable gifDrawable = new GifDrawable(gifCachePaths.get(url));
                            // Only when canSeekForward is true is the partial file shown;
                            // otherwise the drawable is released at once and the placeholder path
                            // below runs.
                            isGif = gifDrawable.canSeekForward();
                            if (!isGif) {
                                gifDrawable.recycle();
                            }
                            if(isGif){
                                int duration = 0;
                                try{
                                    duration = gifInfos.get(url);
                                }catch(Exception igonre){
                                    igonre.printStackTrace();
                                }
                                // Stores the frame count decoded so far for this URL.
                                int dur = gifDrawable.getNumberOfFrames();
                                gifInfos.put(url, dur);
                                // Restart at the first frame and play through once.
                                gifDrawable.seekToFrame(0);
                                gifDrawable.setLoopCount(1);

                                // Positions 0 and -1 keep the aspect ratio, all others do not; gif
                                // must be a GifImage6Park here or the cast throws.
                                if (position == 0 || position == -1) {
                                    ((GifImage6Park) gif).keepAspectRatio = true;
                                } else {
                                    ((GifImage6Park) gif).keepAspectRatio = false;
                                }
                                gif.setImageDrawable(gifDrawable);
                                gif.setVisibility(View.VISIBLE);
                                image.setVisibility(View.GONE);
                                videoView.setVisibility(View.GONE);
                            }
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                }
                // The video view is hidden in every type-0 case.
                videoView.setVisibility(View.GONE);
                if (!isGif) {
                    // image must be a ResizableImageView here or the cast throws.
                    if (position == 0 || position == -1) {
                        ((ResizableImageView) image).keepAspectRatio = true;
                    } else {
                        ((ResizableImageView) image).keepAspectRatio = false;
                    }
                    // Centred placeholder until the download finishes.
                    image.setImageResource(R.mipmap.img_load);
                    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    image.setVisibility(View.VISIBLE);
                    gif.setVisibility(View.GONE);
                }
                // Stops playback that may still run in this reused VideoView.
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
                break;
            case 1:
                gif.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
                image.setVisibility(View.VISIBLE);
                // Still image stretched to the view; only positions other than 0 and -1 get
                // sHeight as a minimum height.
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                if (position == 0 || position == -1) {
                    ((ResizableImageView) image).keepAspectRatio = true;
                } else {
                    ((ResizableImageView) image).keepAspectRatio = false;
                    image.setMinimumHeight(sHeight);
                }

                // Header images are decoded at no more than 400x400, others at no more than
                // 600x3000; localPaths holds the URL because type 1 is set only after its path.
                if(is_head){
                    Glide.with(context).load(new File(localPaths.get(url))).apply(requestOptions)
                            .override(400,400)
                            .into(image);
                }else {
                    Glide.with(context).load(new File(localPaths.get(url))).apply(requestOptions)
                            .override(600, 3000)
                            .into(image);
                }
                break;
            case 2:
                image.setVisibility(View.GONE);
                // Type 2 covers both mp4 and GIF: mp4 plays in the VideoView, anything else is
                // loaded by file URI into the GIF view.
                if (url.endsWith(".mp4")) {
                    gif.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(localPaths.get(url));
                    // Playback starts only once the player is prepared, then loops.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // play；
                            mp.start();
                            mp.setLooping(true);
                        }
                    });
                } else {
                    Uri uri = Uri.fromFile(new File(localPaths.get(url)));
                    if (position == 0 || position == -1) {
                        ((GifImage6Park) gif).keepAspectRatio = true;
                    } else {
                        ((GifImage6Park) gif).keepAspectRatio = false;
                    }
                    gif.setImageURI(uri);
                    gif.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                    }
                }
                break;
        }
        return params;
    }

    /**
     * Told per URL when a download finishes, and at GIF progress checkpoints once the partial file
     * decodes; it must be set before loads start, as it is called directly.
     */
    public static Listener listener;

    public interface Listener {
        void onReady(String url);
    }

    /**
     * Set true once a partial GIF first decodes; nothing here sets it back to false.
     */
    static boolean gifReady = false;
    public static void loadNewsDetail(final Context context, final String url,
                                      final boolean isPoped, final boolean wait,
                                      final int pos) {
        if(context==null) return;
        // URLs containing "type_gif" get the early partial-display handling.
        final boolean isGif = url.contains("type_gif");
        Log.i("GlideUtils", "loadNewsDetail start pos:" + pos + " url:" + url +" isForMaxPic:"+isPoped+" isFirstPic:"+wait);
        if(isGif) {
            // Resets the frame count and records where Glide will write the partial file.
            gifInfos.put(url, 0);
            gifCachePaths.put(url, context.getCacheDir() + "/image_manager_disk_cache/"+cacheFileName(url));
        }
        // Progress for this URL is reported through OkHttpGlideModule while Glide downloads it.
        OkHttpGlideModule.registerListener(url,
                new OkHttpGlideModule.ProgressListener() {
                    @Override
                    public void onProgress(long bytesRead, long totalBytes) {
                        // Percent in long arithmetic, e.g. 512000 of 2048000 bytes gives 25; a
                        // totalBytes of 0 throws ArithmeticException.
                        int progress = (int)(bytesRead * 100 / totalBytes);
                        Log.i("GlideUtils", "progress:" + progress);
                        if(isGif) {
                            // && binds tighter than ||, so the checkpoints are 1, 10, 30, 60 and
                            // 90 percent; a checkpoint skipped by the progress reports is not
                            // checked.
                            if(progress == 1 || progress == 10 || progress%30==0 && progress>0){
                                try {
                                    String gifCache = gifCachePaths.get(url);
                                    Log.i("GlideUtils", "onProgress:" + gifCache);
                                    // An mp4 URL marked "type_gif" needs no decode check; the
                                    // listener is told at each checkpoint.
                                    if(url.endsWith(".mp4")){
                                        listener.onReady(url);
                                    }else {
                                        // Opens the partly written cache file to test whether it
                                        // already decodes.
                                        GifDrawable gifDrawable = new GifDrawable(gifCache);
                                        boolean canSeek = gifDrawable.canSeekForward();
                                        gifDrawable.recycle();
                                        if(canSeek){
                                            gifReady= true;
                                            listener.onReady(url);
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    @Override
                    public float getGranularity() {
                        return 1.0f;
                    }
                });
        try {
            // downloadOnly fetches the source to disk and hands back the File instead of a decoded
            // image.
            Glide.with(context)
                    .load(url)
                    .apply(requestOptions).downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, Transition<? super File> transition) {
                            // The path is stored before the type, so showImage finds a path for
                            // any type 1 or 2 entry.
                            localPaths.put(url, resource.getAbsolutePath());
                            // A GIF header means type 2 whatever the URL says; otherwise an mp4
                            // URL is type 2 and anything else type 1.
                            if(isGifFile(resource)){
                                types.put(url, 2);
                            }else {
                                if(url.endsWith(".mp4")){
                                    types.put(url, 2);
                                }else {
                                    types.put(url, 1);
                                }
                            }
                            // Called after both maps are updated, so the listener can call
                            // showImage at once.
                            listener.onReady(url);
                            Log.i("GlideUtils", "loadNewsDetail download ok pos:"+pos+" url:"+url+" isForMaxPic:"+isPoped+" isFirstPic:"+wait);
                            if(wait){
                                Log.i("GlideUtils", "loadNewsDetail ok for firstPic");
                                // The loop runs at most once, so both branches start at most one
                                // queued URL, always with wait false and a new pos from
                                // ++loadCount.
                                for(int i = 0; i < 1; i++) {
                                    if (pendingUrls == null || pendingUrls.isEmpty()) {
                                        break;
                                    }
                                    String nexturl = pendingUrls.poll();
                                    loadNewsDetail(context, nexturl, isPoped, false, ++loadCount);
                                }
                            }else {
                                if (pendingUrls != null && !pendingUrls.isEmpty()) {
                                    String nexturl = pendingUrls.poll();
                                    loadNewsDetail(context, nexturl, isPoped, false, ++loadCount);
                                }
                            }
                        }
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // First failure: mark the URL and retry it once with the current
                            // loadCount. Second failure: clear the mark, so a later load can retry
                            // again, and move to the next queued URL.
                            if(retriedUrls.get(url)==null){
                                retriedUrls.put(url,1);
                                Log.i("GlideUtils", "onLoadFailed retry url:" + url+" pos:"+pos);
                                loadNewsDetail(context, url, isPoped, false, loadCount);
                            }else {
                                retriedUrls.remove(url);
                                Log.i("GlideUtils", "onLoadFailed 2 times loadnew pic url:" + url+" pos:"+pos);
                                if (pendingUrls != null && !pendingUrls.isEmpty()) {
                                    String nexturl = pendingUrls.poll();
                                    loadNewsDetail(context, nexturl, isPoped, false, ++loadCount);
                                }
                            }
                            super.onLoadFailed(errorDrawable);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        }
    }

    /**
     * set container's width and height, return its layout params when a size is applied
     * @param url detail info pic url
     * @return
     */
    public static RelativeLayout.LayoutParams setLayoutSize(Context context, boolean isHead,
                                                            View parentFramelayout, View scrollView, String url, int width, int height) {
        // Without a container or URL nothing is changed and null is returned.
        if(parentFramelayout==null || TextUtils.isEmpty(url)) return null;
        boolean calculated = false;
        // A non-zero width asks for dimensions parsed from the URL segment between the last
        // "type_" and "_end".
        if (width != 0) {
            // Adding 5 skips the text "type_" itself.
            int startIndex = url.lastIndexOf("type_") + 5;
            int endIndex = url.lastIndexOf("_end");
            if (endIndex > startIndex && startIndex != -1 && endIndex != -1) {
                String picInfo = url.substring(startIndex, endIndex);
                if(!TextUtils.isEmpty(picInfo)) {
                    String[] infos = picInfo.split("_");
                    // Four parts and a positive fourth are needed, as the fourth is the divisor
                    // below.
                    if (infos.length >= 4 && parseIntSafe(infos[3]) > 0) {
                        // Example: segment "gif_x_300_150" with screenWidth 1008 gives width 600,
                        // inside [504, 1008], and height 600 * 100 / 150 = 400.
                        width = parseIntSafe(infos[2]) * 2;
                        if (width > screenWidth) {
                            width = screenWidth;
                        } else if (width < (screenWidth / 2)) {
                            width = screenWidth / 2;
                        }
                        height = width * 100 / parseIntSafe(infos[3]);
                        calculated = true;
                        Log.i("News1", "cal url:" + url + " width:" + width + " height:" + height);
                    }
                }
            }
        }
        // A width of -1 that the URL could not resolve falls back to the default sizing below.
        if (calculated != true && width == -1) {
            width = 0;
        }
        // Default sizing uses full width, with a 200dp height before the download finishes and
        // wrap_content (-2) after; these params are applied but null is returned.
        if (width == 0) {
            // The container's layout params must be RelativeLayout params or the cast throws.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parentFramelayout.getLayoutParams();
            params.width = screenWidth;// 得到屏幕的宽度
            int type = types.get(url) == null ? 0 : types.get(url);
            if(type==0){
               params.height = dpToPx(context,200);
            }else {
                //没有宽高可用，就用-2的wrap_content属性
                params.height = -2;
            }
            Log.i("News1", "w=0 url:" + url + " width:" + params.width + " height:" + params.height);
            parentFramelayout.setLayoutParams(params);
        } else if (width != -1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parentFramelayout.getLayoutParams();
            params.width = width;
            params.height = height;
            Log.i("News1", "have  url:" + url + " width:" + width + " height:" + height);
            parentFramelayout.setLayoutParams(params);
            return params;
        }
        return null;
    }

}
