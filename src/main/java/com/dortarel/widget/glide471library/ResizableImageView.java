/*
 * Image view that, while keepAspectRatio is true and a drawable is set, keeps the offered width
 * and sizes its height to the drawable's intrinsic aspect ratio; otherwise AppCompatImageView
 * measures it.
 */
package com.dortarel.widget.glide471library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ResizableImageView extends AppCompatImageView {


    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean keepAspectRatio = true;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (!keepAspectRatio) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        Drawable d = getDrawable();
        if (d != null) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // The height spec is ignored: a width of 1080 with a 640x480 drawable gives 1080 * 480
            // / 640 = 810.
            int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
