package app.util;

import android.os.SystemClock;

/**
 * Tells a call that comes within half a second of the last one let through, so the caller can
 * drop it.
 */
public class ClickGuard {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastTime = -MIN_INTERVAL_MS;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastTime = now;
        return false;
    }
}
