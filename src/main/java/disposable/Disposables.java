package disposable;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;

public final class Disposables {

    /**
     * Returns the shared instance of EmptyDisposable.
     */
    public static Disposable empty() {
        // Always the same shared instance, so callers get no new allocation.
        return EmptyDisposable.INSTANCE;
    }
}
