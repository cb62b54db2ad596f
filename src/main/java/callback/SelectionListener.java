package callback;

/**
 * Multi-select in a user list: the count of selected users, and the selection being cleared.
 */
public interface SelectionListener {
    void onCountChanged(int count);

    void onClearSelection();
}
