package disposable;

import java.util.ArrayList;
import java.util.List;

import disposable.b_2;

/**
 * Holds disposables until disposed; after that, b disposes each new item at once instead of
 * keeping it.
 */
public final class CompositeDisposable implements b_2, m7.a_2 {

    q7.b_2<b_2> resources;

    volatile boolean disposed;

    @Override
    public boolean a(b_2 disposable) {
        n7.b_2.a(disposable, "Disposable item is null");
        // Unlocked read is a fast path; the flag is read again under the lock because another
        // thread may dispose in between.
        if (this.disposed) {
            return false;
        }
        synchronized (this) {
            if (this.disposed) {
                return false;
            }

            q7.b_2<b_2> set = resources;
            // A null set means nothing was added since creation or the last clear, so nothing can
            // match.
            if (set != null && set.e(disposable)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the Disposable, or disposes it right away if this container is already disposed.
     *
     * @param disposable the Disposable to add, not null
     * @return true if it was added
     */
    @Override
    public boolean b(b_2 disposable) {
        n7.b_2.a(disposable, "d is null");

        if (!this.disposed) {
            synchronized (this) {
                if (!this.disposed) {
                    q7.b_2<b_2> set = resources;
                    if (set == null) {
                        set = new q7.b_2<>();
                        this.resources = set;
                    }
                    set.a(disposable);
                    return true;
                }
            }
        }

        // Reached only after disposal; disposing here keeps the item from being held by nobody.
        disposable.d();
        return false;
    }

    /**
     * Disposes the given Disposable if {@link #a(b_2)} returns true for it.
     *
     * @param disposable the disposable to dispose, not null
     * @return true if it was disposed
     */
    @Override
    public boolean c(b_2 disposable) {
        if (a(disposable)) {
            disposable.d();
            return true;
        }
        return false;
    }

    @Override
    public void d() {
        if (disposed) {
            return;
        }
        q7.b_2<b_2> set;
        synchronized (this) {
            if (disposed) {
                return;
            }

            // The set is detached under the lock, but disposed outside it so other disposables
            // never run while this monitor is held.
            disposed = true;
            set = resources;
            resources = null;
        }

        disposeAll(set);
    }

    /**
     * Disposes the contained Disposables and empties this container,
     * which stays usable afterwards.
     */
    public void clear() {
        if (disposed) {
            return;
        }
        q7.b_2<b_2> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            // Unlike d, disposed stays false, so later b calls still add.
            set = resources;
            resources = null;
        }

        disposeAll(set);
    }

    void disposeAll(q7.b_2<b_2> set) {
        if (set == null) {
            return;
        }

        List<Throwable> errors = null;

        // Every item is disposed even if earlier ones throw; errors are collected and thrown once
        // after the loop.
        Object[] array = set.b();
        for (Object o : array) {
            if (o instanceof b_2) {
                try {
                    ((b_2) o).d();
                } catch (Throwable ex) {
                    k7.b_2.b(ex);
                    if (errors == null) {
                        errors = new ArrayList<Throwable>();
                    }
                    errors.add(ex);
                }
            }
        }
        if (errors != null) {
            // A single error goes through q7.a_2.a; several are wrapped together in k7.a_2.
            if (errors.size() == 1) {
                throw q7.a_2.a(errors.get(0));
            }
            throw new k7.a_2(errors);
        }
    }
}
