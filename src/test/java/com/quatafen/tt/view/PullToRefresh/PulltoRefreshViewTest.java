/*
 * Drives a PulltoRefreshView in Robolectric with synthetic touch sequences and counts how often
 * its refresh and load-more listeners fire. setUp builds the view around a 700 px tall clickable
 * child inside an 800 px frame, adds the footer and lays it out. Each test then feeds drags
 * through drag and checks the two counters.
 */
package com.quatafen.tt.view.PullToRefresh;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PulltoRefreshViewTest {
    private PulltoRefreshView view;
    /**
     * The listeners set in setUp increment these counters. JUnit makes a new instance for each
     * test, so both start at zero.
     */
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        view = new PulltoRefreshView(RuntimeEnvironment.getApplication());
        View content = new View(RuntimeEnvironment.getApplication());
        content.setClickable(true);
        view.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 700));
        view.initFooter();
        view.setOnRefreshListener(v -> refreshes++);
        view.setOnFooterRefreshListener(v -> loads++);
        // Measuring and laying out at 480 by 800 gives the child a real size, so the drag
        // coordinates below land on it.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** Presses at fromY, drags in two steps to toY and lets go. */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // The first move goes 20 px toward toY. For example, drag(100, 400) sends a press at 100,
        // moves to 120 and then 400, and lets go at 400.
        float step = fromY + (toY > fromY ? 20 : -20);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, step, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullDownRefreshesAndPullUpAtTheEndLoadsMoreOnce() {
        drag(100, 140);
        assertEquals("a short pull does nothing", 0, refreshes);

        // These are two long pulls with no onRefreshComplete between them, and the assertion
        // expects only the first to start a refresh.
        drag(100, 400);
        drag(100, 400);
        assertEquals("a second pull while refreshing is ignored", 1, refreshes);

        view.onRefreshComplete();
        // After the refresh ends, an upward drag from 600 to 300 must fire the load-more listener
        // exactly once and no further refresh.
        drag(600, 300);
        assertEquals(1, loads);
        assertEquals(1, refreshes);
    }

    @Test
    public void disabledPullsCallNoListener() {
        view.setEnablePullTorefresh(false);
        view.setEnablePullLoadMoreDataStatus(false);
        drag(100, 400);
        drag(600, 300);
        assertEquals(0, refreshes);
        assertEquals(0, loads);
    }
}
