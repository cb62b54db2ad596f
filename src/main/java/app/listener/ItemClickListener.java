package app.listener;

import android.view.View;

/**
 * A click on a row of a list, with the row's position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
