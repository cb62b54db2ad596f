// Stand-in for SwipeBackLayout's SwipeBackLayout (me.imid.swipebacklayout, not served):
// wraps an activity's content; a drag that starts at the tracked edge moves the content with the
// finger and closes the activity when released past a third of the width.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;

    private int edgeFlags = EDGE_LEFT;
    private int edgeSize;
    private boolean enabled = true;
    private Activity activity;
    private float downX;
    private boolean dragging;
    private final int touchSlop;

    public SwipeBackLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    public void setEnableGesture(boolean enable) {
        enabled = enable;
    }

    public void attachToActivity(Activity activity) {
        if (this.activity != null) return;
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    private boolean tracks() {
        // Flags without the left bit turn tracking off here, while the library also tracks its
        // right and bottom edges.
        return enabled && (edgeFlags & EDGE_LEFT) != 0 && getChildCount() > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!tracks()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downX <= edgeSize && event.getX() - downX > touchSlop) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!tracks()) return false;
        View content = getChildAt(0);
        float dx = Math.max(0, event.getX() - downX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return downX <= edgeSize;
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                return true;
            case MotionEvent.ACTION_UP:
                // Release past a third finishes at once and a shorter drag snaps back without
                // animation; the library animates both, uses a 0.3 threshold by default and also
                // closes on a rightward fling.
                if (dx > getWidth() / 3f && activity != null) {
                    activity.finish();
                } else {
                    content.setTranslationX(0);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                content.setTranslationX(0);
                dragging = false;
                return true;
        }
        return false;
    }
}
