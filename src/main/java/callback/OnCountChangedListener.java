package callback;

/**
 * The number of rows selected in a list's edit mode.
 */
public interface OnCountChangedListener {
    void onCountChanged(int count);
}
