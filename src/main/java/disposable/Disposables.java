package disposable;

import disposable.b_2;

public final class Disposables {

    /**
     * Returns the shared instance of m7.c_2.
     */
    public static b_2 empty() {
        // Always the same shared instance, so callers get no new allocation.
        return m7.c_2.INSTANCE;
    }
}
