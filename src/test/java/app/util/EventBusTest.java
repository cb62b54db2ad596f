/*
 * Delivery on the shared EventBus is keyed by tag: a post reaches only observables subscribed
 * under that tag, and one passed to unsubscribe gets nothing further.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import org.junit.Test;

public class EventBusTest {

    @Test
    public void postReachesTheSubscribersOfItsTagUntilTheyUnsubscribe() {
        EventBus bus = EventBus.getInstance();
        List<Object> first = new ArrayList<>();
        List<Object> second = new ArrayList<>();
        List<Object> other = new ArrayList<>();
        Observable<Object> a = bus.subscribe("tab");
        a.subscribe(first::add);
        Observable<Object> b = bus.subscribe("tab");
        b.subscribe(second::add);
        bus.<Object>subscribe("bbs").subscribe(other::add);

        bus.post("tab", true);
        bus.unsubscribe("tab", a);
        // With a removed, "49" reaches only b, so first keeps just the earlier true and the "bbs"
        // list stays empty.
        bus.post("tab", "49");

        assertEquals(List.of(true), first);
        assertEquals(List.of(true, "49"), second);
        assertEquals(List.of(), other);
    }
}
