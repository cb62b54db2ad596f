package callback;

/**
 * A list entering or leaving its edit mode.
 */
public interface OnModeChangeListener {
    void onModeChanged(boolean editMode);
}
