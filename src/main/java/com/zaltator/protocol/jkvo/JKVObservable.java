/*
 * Keeps two independent registries of observers: one for per-key value changes and one for named
 * notifications. Both use the same add, remove and copy helpers over a map from key or name to an
 * observer list. Each map is its own lock. Dispatch takes a snapshot of the list under that lock
 * and then calls the observers with no lock held. Because of this, a callback may register or
 * unregister observers, even itself, without disturbing the loop in progress.
 */
package com.zaltator.protocol.jkvo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 键值观察（按键通知）与按名称的通知。
 * 做法同 app.ralnovan.assistant.kvo.KVObservable，但：通知的变化标识是 JKVObserver.KVO_DID_CHANGE
 * （KVObservable 的观察者表是私有的，子类无法换标识）；数据来自蓝牙线程，所以加锁并遍历副本，
 * 观察者在回调里注销自己也不会出错。
 */
public class JKVObservable {

    /**
     * Key -> observers for didSetKVO. Guarded by synchronizing on the map itself.
     */
    private final HashMap<String, ArrayList<JKVObserver>> mObserverMap = new HashMap<>();
    /**
     * Name -> observers for postNotificationWithName. It has its own lock, so key traffic and
     * notification traffic never block each other.
     */
    private final HashMap<String, ArrayList<JKVObserver>> mNotificationReceiverMap = new HashMap<>();

    public void addObserverForKey(JKVObserver o, String key) {
        add(mObserverMap, o, key);
    }

    public void removeObserver(JKVObserver o, String key) {
        remove(mObserverMap, o, key);
    }

    public void didSetKVO(String key, Object value) {
        // Iterates a snapshot, so an observer removed during this loop still gets this one call,
        // and one added during the loop waits for the next didSetKVO.
        for (JKVObserver o : copy(mObserverMap, key)) {
            o.observeValue(value, key, JKVObserver.KVO_DID_CHANGE);
        }
    }

    public void registerNotificationWithName(JKVObserver o, String name) {
        add(mNotificationReceiverMap, o, name);
    }

    public void unregisterNotificationWithName(JKVObserver o, String name) {
        remove(mNotificationReceiverMap, o, name);
    }

    public void postNotificationWithName(String name, Object value) {
        for (JKVObserver o : copy(mNotificationReceiverMap, name)) {
            o.receivedNotification(name, value);
        }
    }

    /**
     * Registering the same observer twice for one key is ignored (contains check), so a repeated
     * add never causes a double callback.
     */
    private void add(HashMap<String, ArrayList<JKVObserver>> map, JKVObserver o, String key) {
        synchronized (map) {
            ArrayList<JKVObserver> list = map.get(key);
            if (list == null) {
                list = new ArrayList<>();
                map.put(key, list);
            }
            if (!list.contains(o)) {
                list.add(o);
            }
        }
    }

    /**
     * Removing an unknown observer or key does nothing. When the last observer of a key goes, the
     * key's entry is dropped so the map does not keep empty lists.
     */
    private void remove(HashMap<String, ArrayList<JKVObserver>> map, JKVObserver o, String key) {
        synchronized (map) {
            ArrayList<JKVObserver> list = map.get(key);
            if (list != null) {
                list.remove(o);
                if (list.isEmpty()) {
                    map.remove(key);
                }
            }
        }
    }

    /**
     * Returns a fresh list even when nothing is registered, so callers can loop without a null
     * check, and later changes to the map never reach the returned list.
     */
    private List<JKVObserver> copy(HashMap<String, ArrayList<JKVObserver>> map, String key) {
        synchronized (map) {
            ArrayList<JKVObserver> list = map.get(key);
            return list == null ? new ArrayList<JKVObserver>() : new ArrayList<>(list);
        }
    }
}
