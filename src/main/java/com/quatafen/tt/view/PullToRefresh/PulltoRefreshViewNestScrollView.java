/*
 * Adds no behaviour of its own: touch handling and callbacks come unchanged from
 * PulltoRefreshView, which calls only OnRefreshListener and OnFooterRefreshListener, not the two
 * interfaces declared here.
 */
package com.quatafen.tt.view.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh layout around a NestedScrollView. Screens that hold one implement these
 * listeners.
 */
public class PulltoRefreshViewNestScrollView extends PulltoRefreshView {

    public interface RefreshListener {
        void onRefreshRequested(PulltoRefreshViewNestScrollView view);
    }

    public interface LoadMoreListener {
        void onLoadMoreRequested(PulltoRefreshViewNestScrollView view);
    }

    public PulltoRefreshViewNestScrollView(Context context) {
        super(context);
    }

    public PulltoRefreshViewNestScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
