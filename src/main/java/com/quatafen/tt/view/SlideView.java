/*
 * Puts the merge layout's content frame and delete button side by side and reveals the button by
 * scrolling the whole row sideways, with scrollX between 0 (closed) and the button's width (open).
 * onInterceptTouchEvent claims a gesture that moves mostly sideways past the touch slop.
 * onTouchEvent follows the finger and, on release, animates through the Scroller to the nearer
 * end. computeScroll drives that animation and reports the end state.
 */
package com.quatafen.tt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.quatafen.tt.R;

/**
 * A list row that slides left to uncover its delete button. The row's own view goes in through
 * setContentView; the button (id delete) belongs to this view. The listener hears state 1 when a
 * slide starts, 2 when the row is open and 0 when it is closed again.
 */
public class SlideView extends LinearLayout {

    public interface SlideListener {
        void onSlideStateChanged(View view, int state);
    }

    private static final int CLOSED = 0;
    private static final int SLIDING = 1;
    private static final int OPEN = 2;

    private final FrameLayout contentFrame;
    private final View holder;
    private final Scroller scroller;
    private final int touchSlop;
    private SlideListener listener;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater.from(context).inflate(R.layout.slide_view_merge, this);
        contentFrame = findViewById(R.id.view_content);
        holder = findViewById(R.id.delete);
    }

    public void setContentView(View view) {
        contentFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    /**
     * Slides the row closed.
     */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // The move must be longer sideways than vertical, so a vertical scroll of the
                // surrounding list is not taken over.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    startDrag();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    // Moving the finger left raises scrollX and uncovers the button; the result is
                    // clamped to 0 through the button width. Example: button 200, scrollX 150 and
                    // the finger 80 further left give 230, clamped to 200.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(holder.getWidth(), x)), 0);
                    lastX = ev.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Past half the button's width the row opens fully, otherwise it closes.
                    // Example: with a 200-pixel button, scrollX 120 opens to 200 and scrollX 90
                    // closes to 0.
                    smoothScrollTo(getScrollX() > holder.getWidth() / 2 ? holder.getWidth() : 0);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startDrag() {
        dragging = true;
        // Restarting from the down point makes the first drag step cover all travel so far, slop
        // included, so the row does not lag behind the finger.
        lastX = downX;
        // Stops the parent list from taking the gesture back for vertical scrolling while the row
        // is dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (listener != null) {
            listener.onSlideStateChanged(this, SLIDING);
        }
    }

    private void smoothScrollTo(int x) {
        // Animates from the current scroll to x over 250 ms; invalidate causes a draw, which calls
        // computeScroll.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
            // computeScrollOffset returns true on the step that reaches the end and marks the
            // Scroller finished, so the end state is reported once per animation.
            if (scroller.isFinished() && listener != null) {
                listener.onSlideStateChanged(this, getScrollX() == 0 ? CLOSED : OPEN);
            }
        }
    }
}
