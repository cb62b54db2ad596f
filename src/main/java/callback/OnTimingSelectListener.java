package callback;

/**
 * The read-aloud sleep timer chosen from the timing list.
 */
public interface OnTimingSelectListener {
    void adjustTiming(int position);
}
