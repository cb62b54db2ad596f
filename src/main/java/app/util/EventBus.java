package app.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EventBus {

    private ConcurrentHashMap<Object, List<s7.b_2>> subscribers = new ConcurrentHashMap<>();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void post(Object tag, Object result){
        List<s7.b_2> list = subscribers.get(tag);
        if (list != null && !list.isEmpty()) {
            Iterator i = list.iterator();

            while(i.hasNext()) {
                s7.b_2 subscriber = (s7.b_2)i.next();
                subscriber.e(result);
            }
        }
    }

    public <T> f7.a_2<T> subscribe(Object tag) {
        List<s7.b_2> list = subscribers.get(tag);
        if (list == null) {
            list = new ArrayList<>();
            subscribers.put(tag, list);
        }

        s7.a_2<T> observable2 = s7.a_2.j();
        list.add(observable2);
        return observable2;
    }

    public void unsubscribe(Object tag, f7.a_2 subscriber) {
        List<s7.b_2> list = subscribers.get(tag);
        if (list != null) {
            list.remove(subscriber);
            if (list.isEmpty()) {
                subscribers.remove(tag);
            }
        }
    }

    private static class InstanceHolder {
        private static EventBus INSTANCE = new EventBus();
    }
}
