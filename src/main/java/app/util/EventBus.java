/*
 * Routes values to RxJava subjects grouped by an arbitrary tag: subscribe adds a fresh
 * PublishSubject under the tag, post pushes a value into every subject listed for that tag, and
 * unsubscribe removes one. A PublishSubject passes on only values posted after an observer
 * attaches, so earlier posts are not replayed.
 */
package app.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class EventBus {

    private ConcurrentHashMap<Object, List<Subject>> subscribers = new ConcurrentHashMap<>();

    private EventBus() {
    }

    /**
     * InstanceHolder is initialized on the first call, so the single bus is created lazily by
     * class loading.
     */
    public static EventBus getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * With no subjects for the tag, the value is simply dropped.
     */
    public void post(Object tag, Object result){
        List<Subject> list = subscribers.get(tag);
        if (list != null && !list.isEmpty()) {
            Iterator i = list.iterator();

            while(i.hasNext()) {
                Subject subscriber = (Subject)i.next();
                subscriber.onNext(result);
            }
        }
    }

    /**
     * Each call returns its own subject, and that same Observable must be handed to unsubscribe to
     * remove it.
     */
    public <T> Observable<T> subscribe(Object tag) {
        List<Subject> list = subscribers.get(tag);
        if (list == null) {
            list = new ArrayList<>();
            subscribers.put(tag, list);
        }

        PublishSubject<T> observable2 = PublishSubject.create();
        list.add(observable2);
        return observable2;
    }

    public void unsubscribe(Object tag, Observable subscriber) {
        List<Subject> list = subscribers.get(tag);
        if (list != null) {
            // Matching is by equals on the subject; the tag's entry is removed once its list is
            // empty, so a later subscribe starts a new list.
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
