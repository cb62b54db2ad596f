/*
 * The TextView is itself the header: getView hands the refresh layout this view, and
 * onStateChanged, which the layout calls as the pull moves between states, only swaps the text.
 */
package com.quatafen.tt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quatafen.tt.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * The app's SmartRefreshLayout header: one line of text that follows the pull.
 */
public class RefreshHeaderParkJava extends TextView implements RefreshHeader {

    public RefreshHeaderParkJava(Context context) {
        this(context, null);
    }

    public RefreshHeaderParkJava(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.pull_down_to_refresh);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Only ReleaseToRefresh and Refreshing get their own text; every other state falls back to
        // the pull-down text, so any later state restores it.
        switch (newState) {
            case ReleaseToRefresh:
                setText(R.string.release_to_refresh);
                break;
            case Refreshing:
                setText(R.string.refreshing);
                break;
            default:
                setText(R.string.pull_down_to_refresh);
                break;
        }
    }
}
