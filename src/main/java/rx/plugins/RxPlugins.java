/*
 * Central hook points for a reactive library: errors that cannot be delivered, scheduled tasks and
 * observable subscriptions all pass through optional handlers held in volatile static fields. Each
 * entry point reads its handler into a local once, so a concurrent change cannot swap it mid-call,
 * and returns the input untouched when no handler is set. Failures inside handlers are rethrown
 * unchecked, except in reportError, where they are printed and sent to the current thread's
 * uncaught-exception handler.
 */
package rx.plugins;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;

public final class RxPlugins {

    public static void reportError(Throwable error) {
        Consumer<? super Throwable> f = errorHandler;

        // A null error is replaced by an NPE. Error types not in the expected list are wrapped in
        // UndeliverableException.
        if (error == null) {
            error = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        } else
        if (!isExpectedException(error)) {
            error = new UndeliverableException(error);
        }

        // If the handler itself throws, that failure is printed and reported, and then the
        // original error is reported as well, because the early return is skipped.
        if (f != null) {
            try {
                f.accept(error);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
                reportUncaught(e);
            }
        }

        error.printStackTrace();
        reportUncaught(error);
    }

    static void reportUncaught(Throwable error) {
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler uch = thread.getUncaughtExceptionHandler();
        // The handler is taken from the calling thread, so the error surfaces on whichever thread
        // reported it.
        uch.uncaughtException(thread, error);
    }

    /**
     * Checks whether the Throwable is one of the known error types that are
     * reported as they are.
     * @param error the throwable to check
     * @return true if known, false if the error gets wrapped before reporting
     */
    static boolean isExpectedException(Throwable error) {
        return error instanceof MissingBackpressureException
                || error instanceof IllegalStateException
                || error instanceof NullPointerException
                || error instanceof IllegalArgumentException
                || error instanceof CompositeException;
    }

    static volatile Function<? super Runnable, ? extends Runnable> onScheduleHandler;

    public static Runnable onSchedule(Runnable run) {
        // A null task is rejected up front, even when no handler is installed.
        ObjectHelper.requireNonNull(run, "run is null");
        Function<? super Runnable, ? extends Runnable> f = onScheduleHandler;
        if (f == null) {
            return run;
        }
        return (Runnable)applyFunction(f, run);
    }

    static <T, R> R applyFunction(Function<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            // Checked exceptions from the hook are converted here so the method can keep its
            // unchecked signature.
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }

    static <T, U, R> R applyBiFunction(BiFunction<T, U, R> f, T t, U u) {
        try {
            return f.apply(t, u);
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }

    /**
     * Receives the source and the original observer, and returns the observer that will actually
     * be subscribed.
     */
    static volatile BiFunction<? super Observable, ? super Observer, ? extends Observer> onSubscribeHandler;

    public static <T> Observer<? super T> onObservableSubscribe(final Observable<T> source, Observer<? super T> observer) {
        BiFunction<? super Observable, ? super Observer, ? extends Observer> f = onSubscribeHandler;
        if (f != null) {
            return (Observer<? super T>)applyBiFunction(f, source, observer);
        }
        return observer;
    }

    /**
     * Read by reportError; when it is null, errors go straight to the thread's uncaught-exception
     * handler.
     */
    static volatile Consumer<? super Throwable> errorHandler;

}
