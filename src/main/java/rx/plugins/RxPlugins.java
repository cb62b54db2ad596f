package rx.plugins;

import exceptions.BackpressureException;
import exceptions.CompositeException;
import exceptions.UnhandledError;

import functions.EventConsumer;
import functions.ThrowingBiFunction;
import functions.ThrowingFunction;

import bus.BusSubscriber;
import bus.BusSubscription;

import internal.ObjectHelper;
import errors.ExceptionHelper;

public final class RxPlugins {

    public static void reportError(Throwable error) {
        // The volatile field is read once, so the null check and the call use the same handler
        // even if it is replaced concurrently.
        EventConsumer<? super Throwable> f = errorHandler;

        // A null error is replaced by an NPE. Error types not in the expected list are wrapped in
        // UnhandledError.
        if (error == null) {
            error = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        } else
        if (!isExpectedException(error)) {
            error = new UnhandledError(error);
        }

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
        // The error is delivered to the current thread's uncaught-exception handler.
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler uch = thread.getUncaughtExceptionHandler();
        uch.uncaughtException(thread, error);
    }

    /**
     * Checks whether the Throwable is one of the known error types that are
     * reported as they are.
     * @param error the throwable to check
     * @return true if known, false if the error gets wrapped before reporting
     */
    static boolean isExpectedException(Throwable error) {
        // Only these types are passed through to the handler unwrapped.
        return error instanceof BackpressureException
                || error instanceof IllegalStateException
                || error instanceof NullPointerException
                || error instanceof IllegalArgumentException
                || error instanceof CompositeException;
    }

    /**
     * Null means no hook is installed, and onSchedule returns the runnable unchanged.
     */
    static volatile ThrowingFunction<? super Runnable, ? extends Runnable> onScheduleHandler;

    public static Runnable onSchedule(Runnable run) {
        ObjectHelper.requireNonNull(run, "run is null");
        ThrowingFunction<? super Runnable, ? extends Runnable> f = onScheduleHandler;
        if (f == null) {
            return run;
        }
        return (Runnable)applyFunction(f, run);
    }

    static <T, R> R applyFunction(ThrowingFunction<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            // Neither apply method declares checked exceptions, so whatever this throws is
            // unchecked. Hook failures therefore surface to the caller.
            throw ExceptionHelper.wrapException(ex);
        }
    }

    static <T, U, R> R applyBiFunction(ThrowingBiFunction<T, U, R> f, T t, U u) {
        try {
            return f.apply(t, u);
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapException(ex);
        }
    }

    static volatile ThrowingBiFunction<? super BusSubscription, ? super BusSubscriber, ? extends BusSubscriber> onSubscribeHandler;

    public static <T> BusSubscriber<? super T> onObservableSubscribe(final BusSubscription<T> source, BusSubscriber<? super T> observer) {
        ThrowingBiFunction<? super BusSubscription, ? super BusSubscriber, ? extends BusSubscriber> f = onSubscribeHandler;
        // With no hook installed, the observer is returned as given.
        if (f != null) {
            return (BusSubscriber<? super T>)applyBiFunction(f, source, observer);
        }
        return observer;
    }

    static volatile EventConsumer<? super Throwable> errorHandler;

}
