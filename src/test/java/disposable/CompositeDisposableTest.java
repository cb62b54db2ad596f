/*
 * Checks the disposable package's CompositeDisposable using Counted, a Disposable that counts its
 * dispose calls and can throw a preset failure on each one. Dispose must reach held items but not
 * deleted ones, and an add after disposal must be refused and must dispose the newcomer. Clear
 * disposes the items yet leaves the container open. Dispose keeps going past a throwing item and
 * gathers every error into one CompositeException.
 */
package disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import org.junit.Test;

public class CompositeDisposableTest {

    static class Counted implements Disposable {
        int disposals;
        RuntimeException failure;
        /**
         * The count rises before the throw, so a failed disposal still counts and isDisposed turns
         * true.
         */
        @Override public void dispose() { disposals++; if (failure != null) throw failure; }
        @Override public boolean isDisposed() { return disposals > 0; }
    }

    @Test
    public void disposesWhatItHoldsAndRefusesAfterDisposal() {
        CompositeDisposable composite = new CompositeDisposable();
        Counted held = new Counted();
        Counted removed = new Counted();
        assertTrue(composite.add(held));
        assertTrue(composite.add(removed));
        assertTrue(composite.delete(removed));
        composite.dispose();
        assertEquals(1, held.disposals);
        // Delete must drop the item without disposing it.
        assertEquals(0, removed.disposals);
        assertTrue(composite.isDisposed());

        Counted late = new Counted();
        assertFalse(composite.add(late));
        // A refused add disposes the newcomer at once rather than leaving it live.
        assertEquals(1, late.disposals);
    }

    @Test
    public void clearKeepsItUsable() {
        CompositeDisposable composite = new CompositeDisposable();
        Counted first = new Counted();
        composite.add(first);
        composite.clear();
        assertEquals(1, first.disposals);
        assertTrue(composite.add(new Counted()));
        assertFalse(composite.isDisposed());
    }

    @Test
    public void disposesEveryItemAndReportsAllFailures() {
        CompositeDisposable composite = new CompositeDisposable();
        Counted one = new Counted();
        one.failure = new IllegalStateException("one");
        Counted two = new Counted();
        two.failure = new IllegalStateException("two");
        composite.add(one);
        composite.add(two);
        try {
            composite.dispose();
            throw new AssertionError("no error");
        } catch (CompositeException expected) {
            // Two wrapped errors show that the failure from the first item did not stop the
            // second.
            assertEquals(2, expected.size());
        }
        assertEquals(1, one.disposals);
        assertEquals(1, two.disposals);
    }
}
