/*
 * Builds one tall bitmap from every item of a RecyclerView and saves it as a PNG.
 * captureLongScreenshot renders each adapter position through viewToBitmap, then draws a scaled
 * header image, the item bitmaps in order and a scaled footer image onto a single canvas.
 * saveScreenshot writes that bitmap to a file and returns its path.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.LruCache;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quatafen.tt.R;

import holder.FooterHolder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotUtils {
    /**
     * Measures the view at exactly width and at whatever height it asks for, lays it out at that
     * size and returns its drawing cache as the bitmap.
     */
    public static Bitmap viewToBitmap(int width, View view) {
        //下面三句代码的意思是对视图view进行支持不定高的测量，宽度按照给定的值进行测量，高度随意
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        //获取view的实际宽高并对其布局
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();//生成缓存

        return view.getDrawingCache();//返回获取的view真实大小的图片
    }

    /**
     * Returns the saved file's path, imageSavePath plus screenShotPath, or an empty string when
     * nothing was captured or the file could not be written.
     */
    public static String saveScreenshot(RecyclerView recyclerView, String screenShotPath, FooterHolder footer, String title) {
        Bitmap bitmap;
        bitmap = captureLongScreenshot(recyclerView, footer, title);
        if(bitmap == null) {
            return "";
        }

        FileOutputStream fileOutputStream = null;
        String path = "";
        try {
            path = AppUtils.imageSavePath + screenShotPath;
            fileOutputStream = new FileOutputStream(path);
            // PNG is lossless, so the quality value 50 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            path = "";
        } catch (IOException e) {
            path = "";
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return path;
    }

    public static Bitmap captureLongScreenshot(RecyclerView recyclerView, FooterHolder footer, String title) {
        RecyclerView.Adapter mAdapter = recyclerView.getAdapter();
        Bitmap bigBitmap = null;
        if (mAdapter != null) {
            int count = mAdapter.getItemCount();
            Bitmap bitmap;
            int height = 0;
            Paint paint = new Paint();
            // Without a sizeOf override LruCache counts entries, so this caps the number of item
            // bitmaps: a 256 MB heap allows 32768.
            LruCache<String, Bitmap> bitmaps = new LruCache<>((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);
            for (int i = 0; i < count; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);//获取某个子项
                // Off-screen items have no holder, so one is created and bound here; this lets the
                // image cover the whole list, not only the visible rows.
                if (viewHolder == null) {//若为空,绑定view后生成对应的viewHolder
                    viewHolder = mAdapter.createViewHolder(recyclerView, mAdapter.getItemViewType(i));
                    mAdapter.onBindViewHolder(viewHolder, i);
                }

                final View itemView = viewHolder.itemView;//获取子项的view

                bitmap = viewToBitmap(recyclerView.getWidth(), itemView);

                //将子项存储成位图
                if (bitmap != null) {
                    bitmaps.put(String.valueOf(i), bitmap);
                    // Only items that produced a bitmap add height, matching the drawing loop
                    // below.
                    height += itemView.getMeasuredHeight();//累加每一个子view的高度
                }
            }

            Bitmap head = BitmapFactory.decodeResource(recyclerView.getResources(), R.mipmap.fx_head);
            int headHeight = head.getHeight();
            Bitmap scaledHead = AppUtils.scaleBitmap(head, recyclerView.getMeasuredWidth() + 2 * 50, headHeight + 50);
            head.recycle();

            Bitmap end = BitmapFactory.decodeResource(recyclerView.getResources(), R.mipmap.fx_end);
            int footHeight = end.getHeight();
            Bitmap scaledEnd = AppUtils.scaleBitmap(end, recyclerView.getMeasuredWidth() + 2 * 50, footHeight + 50);
            end.recycle();

            // Width adds 50 pixels of margin on each side. Example: head 200, items 300 and 400,
            // foot 150 give height 700 + 300 + 250 = 1250; items start at y 300 and 600 and the
            // footer at 1000.
            bigBitmap = Bitmap.createBitmap(recyclerView.getMeasuredWidth() + 2 * 50, height + (headHeight + 100) + (footHeight + 100), Bitmap.Config.RGB_565);
            Canvas bigCanvas = new Canvas(bigBitmap);
            Drawable lBackground = recyclerView.getBackground();
            // Only a solid color background is copied; otherwise the new RGB_565 bitmap, which has
            // no alpha, stays black behind the items.
            if (lBackground instanceof ColorDrawable) {
                ColorDrawable lColorDrawable = (ColorDrawable) lBackground;
                int lColor = lColorDrawable.getColor();
                bigCanvas.drawColor(lColor);
            }

            bigCanvas.drawBitmap(scaledHead, 0, 0, paint);
            // The scaled header is headHeight + 50 tall, so items begin 50 pixels below it and 50
            // pixels in from the left edge.
            int iHeight = headHeight + 100;

            for (int i = 0; i < count; i++) {
                bitmap = bitmaps.get(String.valueOf(i));

                if (bitmap != null) {
                    Log.i("Shoot", "bitmap:" + bitmap + " bigCanvas:" + bigCanvas);
                    bigCanvas.drawBitmap(bitmap, 50, iHeight, paint);
                    iHeight += bitmap.getHeight();
                }
            }

            // The footer follows the last item; its scaled height is footHeight + 50, leaving 50
            // of the reserved footHeight + 100 pixels blank.
            bigCanvas.drawBitmap(scaledEnd, 0, iHeight, paint);
        }

        return bigBitmap;
    }
}
