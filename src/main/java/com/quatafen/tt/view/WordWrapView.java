/*
 * Lays out children left to right, starting a new row whenever the running width would exceed the
 * available width. Each child's bottom is its own measured height times the current row count, so
 * rows line up only when all children have equal height.
 */
package com.quatafen.tt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class WordWrapView extends ViewGroup {

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewCount = getChildCount();
        int w = r - l;
        int x = 0;
        int y = 0;
        int rows = 1;

        for (int i = 0; i < viewCount; i++) {
            View child = getChildAt(i);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();

            // Example: with w = 100 and children 40 wide, the third child makes x = 120 > 100, so
            // it starts row 2 with x = 40 and is placed at 0..40.
            x += cw;
            if (x > w) {
                rows += 1;
                x = cw;
            }
            y = (ch + 0) * rows;

            if (i == 0) {
                child.layout(x - cw - 0, y - ch, x + 0, y);
            } else {
                child.layout(x - cw, y - ch, x, y);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (MeasureSpec.getSize(widthMeasureSpec) - 0);
        int viewCount = getChildCount();
        int x = 0;
        int y = 0;
        int rows = 1;

        for (int i = 0; i < viewCount; i++) {
            View child = getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Passing 0 gives both dimensions an UNSPECIFIED spec, so each child takes its natural
            // size with its padding cleared.
            child.measure(0, 0);

            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();

            x += (cw + 0);
            if (x > w) {
                rows += 1;
                x = cw;
            }
            y = (ch + 0) * rows;
        }

        // The height is the last child's bottom; with no children it is 0.
        setMeasuredDimension(w, y);
    }
}
