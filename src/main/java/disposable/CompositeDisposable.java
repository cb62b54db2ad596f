package disposable;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

/**
 * Holds disposables until disposed; after that, add disposes each new item at once instead of
 * keeping it.
 */
public final class CompositeDisposable implements Disposable, DisposableContainer {

    OpenHashSet<Disposable> resources;

    volatile boolean disposed;

    @Override
    public boolean delete(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "Disposable item is null");
        // Unlocked read is a fast path; the flag is read again under the lock because another
        // thread may dispose in between.
        if (this.disposed) {
            return false;
        }
        synchronized (this) {
            if (this.disposed) {
                return false;
            }

            OpenHashSet<Disposable> set = resources;
            // A null set means nothing was added since creation or the last clear, so nothing can
            // match.
            if (set != null && set.remove(disposable)) {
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
    public boolean add(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "d is null");

        if (!this.disposed) {
            synchronized (this) {
                if (!this.disposed) {
                    OpenHashSet<Disposable> set = resources;
                    if (set == null) {
                        set = new OpenHashSet<>();
                        this.resources = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }

        // Reached only after disposal; disposing here keeps the item from being held by nobody.
        disposable.dispose();
        return false;
    }

    /**
     * Disposes the given Disposable if {@link #delete(Disposable)} returns true for it.
     *
     * @param disposable the disposable to dispose, not null
     * @return true if it was disposed
     */
    @Override
    public boolean remove(Disposable disposable) {
        if (delete(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> set;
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

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Disposes the contained Disposables and empties this container,
     * which stays usable afterwards.
     */
    public void clear() {
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            // Unlike dispose, disposed stays false, so later add calls still add.
            set = resources;
            resources = null;
        }

        disposeAll(set);
    }

    void disposeAll(OpenHashSet<Disposable> set) {
        if (set == null) {
            return;
        }

        List<Throwable> errors = null;

        // Every item is disposed even if earlier ones throw; errors are collected and thrown once
        // after the loop.
        Object[] array = set.keys();
        for (Object o : array) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable) o).dispose();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<Throwable>();
                    }
                    errors.add(ex);
                }
            }
        }
        if (errors != null) {
            // A single error goes through ExceptionHelper.wrapOrThrow; several are wrapped together in CompositeException.
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }
}
