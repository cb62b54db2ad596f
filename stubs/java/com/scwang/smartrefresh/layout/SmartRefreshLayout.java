// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves:
// a layout around one content view (and optionally a RefreshHeader view) that refreshes when
// pulled down at the content's top and loads more when pulled up at its end, or, with auto
// load-more on, as soon as the content is scrolled to its end. Built on the platform's touch
// handling; the pull moves the content and header by translation. Its attributes srlEnableRefresh and
// srlEnableLoadMore are declared in the app's res/values/attrs.xml.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.quatafen.tt.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Sets each offset at once with no animation, unlike the real layout, which animates pulls,
 * releases and the return after a refresh or load.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final int touchSlop;
    private final int triggerDistance;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private ScrollBoundaryDecider decider;
    private RefreshState state = RefreshState.None;
    private float downY;
    private int offset;

    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            View content = content();
            if (enableAutoLoadMore && enableLoadMore && state == RefreshState.None && content != null
                    && (decider != null ? decider.canLoadMore(content)
                    : content.canScrollVertically(-1) && !content.canScrollVertically(1))) {
                startLoading();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartRefreshLayout);
        enableRefresh = a.getBoolean(R.styleable.SmartRefreshLayout_srlEnableRefresh, true);
        enableLoadMore = a.getBoolean(R.styleable.SmartRefreshLayout_srlEnableLoadMore, true);
        a.recycle();
    }

    @Override
    public RefreshHeader getRefreshHeader() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RefreshHeader) {
                return (RefreshHeader) getChildAt(i);
            }
        }
        return null;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof RefreshHeader)) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setScrollBoundaryDecider(ScrollBoundaryDecider boundary) {
        decider = boundary;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (state == RefreshState.Refreshing) {
            settle(RefreshState.None, 0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (state == RefreshState.Loading) {
            settle(RefreshState.None, 0);
        }
        return this;
    }

    @Override
    public boolean autoRefresh() {
        // Opens the header and calls the listener in one step; the real layout first animates the
        // header down.
        if (!enableRefresh || state != RefreshState.None) {
            return false;
        }
        startRefreshing();
        return true;
    }

    private boolean atTop() {
        View content = content();
        return content == null || (decider != null ? decider.canRefresh(content) : !content.canScrollVertically(-1));
    }

    private boolean atEnd() {
        View content = content();
        return content == null || (decider != null ? decider.canLoadMore(content) : !content.canScrollVertically(1));
    }

    /**
     * The pull that a drag of dy pixels starts, or None.
     */
    private RefreshState pullFor(float dy) {
        if (dy > touchSlop && enableRefresh && atTop()) {
            return RefreshState.PullDownToRefresh;
        }
        if (dy < -touchSlop && enableLoadMore && atEnd()) {
            return RefreshState.PullUpToLoad;
        }
        return RefreshState.None;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && state == RefreshState.None) {
            RefreshState pull = pullFor(ev.getY() - downY);
            if (pull != RefreshState.None) {
                settle(pull, 0);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return state == RefreshState.None;
            case MotionEvent.ACTION_MOVE:
                if (state == RefreshState.None) {
                    RefreshState pull = pullFor(dy);
                    if (pull != RefreshState.None) {
                        settle(pull, 0);
                    }
                }
                if (state == RefreshState.PullDownToRefresh || state == RefreshState.ReleaseToRefresh) {
                    int down = Math.max(0, (int) (dy / 2));
                    settle(down >= triggerDistance ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh, down);
                } else if (state == RefreshState.PullUpToLoad || state == RefreshState.ReleaseToLoad) {
                    int up = Math.min(0, (int) (dy / 2));
                    settle(-up >= triggerDistance ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad, up);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RefreshState.ReleaseToRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefreshing();
                } else if (state == RefreshState.ReleaseToLoad && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startLoading();
                } else if (state != RefreshState.Refreshing && state != RefreshState.Loading) {
                    settle(RefreshState.None, 0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefreshing() {
        settle(RefreshState.Refreshing, triggerDistance);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoading() {
        settle(RefreshState.Loading, -triggerDistance);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    private void settle(RefreshState newState, int newOffset) {
        RefreshState oldState = state;
        state = newState;
        offset = newOffset;
        RefreshHeader header = getRefreshHeader();
        if (header != null && oldState != newState) {
            header.onStateChanged(this, oldState, newState);
        }
        place();
    }

    private void place() {
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        RefreshHeader header = getRefreshHeader();
        if (header != null) {
            header.getView().setTranslationY(Math.max(0, offset) - header.getView().getHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        place();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        super.onDetachedFromWindow();
    }
}
