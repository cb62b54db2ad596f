package app.listener;

import android.view.View;

import com.quatafen.tt.modules.BBSItem;

/**
 * The "more" button on a board row.
 */
public interface OnMoreBbsClickListener {
    void onMoreClick(View view, BBSItem item, int index);
}
