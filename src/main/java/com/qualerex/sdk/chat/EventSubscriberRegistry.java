/*
 * Holds subscribers of any type under increasing integer ids, and guards the map and the counter
 * with one ReentrantLock. addSubscription returns the id to pass to removeSubscription, and
 * getSubscribers returns a new list with the newest subscriber first.
 */
package com.qualerex.sdk.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class EventSubscriberRegistry<T> {

    private Map<Number, T> subscribers = new HashMap<>();
    private ReentrantLock lock = new ReentrantLock();

    private int subscriberSequence;

    public List<T> getSubscribers() {
        lock.lock();
        List<T> list = new ArrayList<>();

        // Walks ids from the latest down to 1 and skips removed ids and null subscribers.
        for (int i = subscriberSequence; i >= 1; i--) {
            T listener = subscribers.get(i);
            if (listener != null) {
                list.add(listener);
            }
        }
        lock.unlock();
        return list;
    }

    public int addSubscription(T subscriber) {
        lock.lock();
        subscriberSequence++;
        subscribers.put(subscriberSequence, subscriber);
        // Read under the lock; after unlock another thread may already have taken the next id.
        int subscriptionId = subscriberSequence;
        lock.unlock();
        return subscriptionId;
    }

    public void removeSubscription(int subscriptionId) {
        lock.lock();
        subscribers.remove(subscriptionId);
        lock.unlock();
    }

    public void clear() {
        lock.lock();
        subscribers = new HashMap<>();
        // After clear, ids start again at 1, so an id given out before clear can equal one given
        // to a later subscriber.
        subscriberSequence = 0;
        lock.unlock();
    }
}
