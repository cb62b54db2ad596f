package app.detail;

/**
 * Shows the read-aloud countdown from the time the article was last viewed.
 */
public interface DetailCallback {
    void selectTiming(long lastViewedTime);
}
