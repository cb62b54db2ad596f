/*
 * Keeps its children in a fixed order: a header at index 0 hidden by a negative top margin, the
 * scrolling content at index 1, and a footer added after XML inflation. onInterceptTouchEvent
 * takes over a gesture once it moves past the touch slop toward an edge the content cannot scroll
 * past. onTouchEvent then shifts the header's margin by half the finger travel. On release it
 * either enters REFRESHING or LOADING and calls the matching listener, or snaps back. While busy,
 * touches go to the content until the owner calls onRefreshComplete.
 */
package com.quatafen.tt.view.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatafen.tt.R;

/**
 * A vertical layout around one scrolling content view. Pulled down while the content is at its
 * top, it shows a header and, released past the header's height, asks its OnRefreshListener to
 * refresh. Pulled up while the content is at its end, it shows a footer and, released past the
 * footer's height, asks its OnFooterRefreshListener to load more. Each stays busy until
 * onRefreshComplete().
 */
public class PulltoRefreshView extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh(PulltoRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onLoadMore(PulltoRefreshView view);
    }

    /**
     * REFRESHING and LOADING are numbered above the drag states, so each test state >= REFRESHING
     * catches both busy states at once.
     */
    private static final int IDLE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;

    private final View header;
    private final TextView headerText;
    private View footer;
    private TextView footerText;
    /**
     * The footer inflates the same layout as the header, so both share one height; it is the
     * release threshold and the resting offset while busy.
     */
    private final int headerHeight;
    private final int footerHeight;
    private final int touchSlop;

    private boolean enablePullToRefresh = true;
    private boolean enableLoadMore = true;
    private OnRefreshListener refreshListener;
    private OnFooterRefreshListener footerListener;
    private int state = IDLE;
    /**
     * Y of the last ACTION_DOWN; every pull distance is measured from it, not from the previous
     * move.
     */
    private float downY;

    public PulltoRefreshView(Context context) {
        this(context, null);
    }

    public PulltoRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
        footerHeight = headerHeight;
        header = LayoutInflater.from(context).inflate(R.layout.pull_refresh_header, this, false);
        headerText = header.findViewById(R.id.pull_refresh_text);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // A margin equal to minus its own height keeps the header just above the top edge until
        // setOffset moves it down.
        params.topMargin = -headerHeight;
        addView(header, 0, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children are added, so the footer lands after the content.
        initFooter();
    }

    /**
     * Puts the footer after the content and turns load-more on.
     */
    public void initFooter() {
        if (footer == null) {
            footer = LayoutInflater.from(getContext()).inflate(R.layout.pull_refresh_header, this, false);
            footerText = footer.findViewById(R.id.pull_refresh_text);
            footerText.setText(R.string.pull_up_to_load);
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
        }
        enableLoadMore = true;
    }

    public void setEnablePullTorefresh(boolean enable) {
        enablePullToRefresh = enable;
    }

    public void setEnablePullLoadMoreDataStatus(boolean enable) {
        enableLoadMore = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    /**
     * Shows the footer as loading and asks for more, as a pull at the end would.
     */
    public void startFooterRefresh() {
        if (footer == null || !enableLoadMore || state >= REFRESHING) {
            return;
        }
        startLoading();
    }

    /**
     * Ends a refresh or load-more and hides the header and footer again.
     */
    public void onRefreshComplete() {
        state = IDLE;
        headerText.setText(R.string.pull_down_to_refresh);
        if (footerText != null) {
            footerText.setText(R.string.pull_up_to_load);
        }
        // Offset 0 puts the header back at its hidden margin and drops lifted content back down;
        // this is also the snap-back for a short or cancelled pull.
        setOffset(0);
    }

    private View content() {
        // The content is the child right after the header. Example: header, list and footer give 3
        // children and last 1, so the list is returned; header and footer alone give last 0 and
        // null.
        int last = footer == null ? getChildCount() - 1 : getChildCount() - 2;
        return last >= 1 ? getChildAt(1) : null;
    }

    private boolean canPullDown() {
        View content = content();
        // canScrollVertically(-1) false means the content is already at its top; no content counts
        // as at the top.
        return enablePullToRefresh && (content == null || !content.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        View content = content();
        // Requiring a footer here guarantees footerText is set whenever PULL_UP is entered.
        return enableLoadMore && footer != null && (content == null || !content.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state >= REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Intercepting sends the rest of the gesture to onTouchEvent; the state is set now
                // so it knows which end is pulled.
                if (dy > touchSlop && canPullDown()) {
                    state = PULL_DOWN;
                    return true;
                }
                if (dy < -touchSlop && canPullUp()) {
                    state = PULL_UP;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state >= REFRESHING) {
            return false;
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE) {
                    if (dy > touchSlop && canPullDown()) {
                        state = PULL_DOWN;
                    } else if (dy < -touchSlop && canPullUp()) {
                        state = PULL_UP;
                    }
                }
                if (state == PULL_DOWN) {
                    // Half the finger travel, clamped at 0 when the finger goes back past its
                    // start. Example: headerHeight 100 and a 240-pixel drag give offset 120,
                    // showing the release text.
                    int offset = Math.max(0, (int) (dy / 2));
                    headerText.setText(offset >= headerHeight ? R.string.release_to_refresh : R.string.pull_down_to_refresh);
                    setOffset(offset);
                } else if (state == PULL_UP) {
                    int offset = Math.min(0, (int) (dy / 2));
                    footerText.setText(-offset >= footerHeight ? R.string.release_to_load : R.string.pull_up_to_load);
                    setOffset(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Uses the same half-travel threshold as the text; ACTION_CANCEL never triggers a
                // refresh and only snaps back.
                if (state == PULL_DOWN && dy / 2 >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    state = REFRESHING;
                    headerText.setText(R.string.refreshing);
                    setOffset(headerHeight);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else if (state == PULL_UP && -dy / 2 >= footerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startLoading();
                } else if (state != IDLE) {
                    onRefreshComplete();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startLoading() {
        // Set before the listener runs, so touches and startFooterRefresh are ignored until
        // onRefreshComplete.
        state = LOADING;
        footerText.setText(R.string.loading_more);
        setOffset(-footerHeight);
        if (footerListener != null) {
            footerListener.onLoadMore(this);
        }
    }

    /**
     * Moves everything by the header's top margin: positive shows the header, negative lifts the
     * content to show the footer.
     */
    private void setOffset(int offset) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        // Example with headerHeight 100: offset 0 gives margin -100 and a hidden header, offset
        // 100 gives 0 and a fully shown header, offset -100 gives -200 and lifts the rest by 100.
        params.topMargin = offset - headerHeight;
        header.setLayoutParams(params);
    }
}
