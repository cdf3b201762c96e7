/*
 * Keeps two separate registries that map a string to an ordered list of observers. One holds
 * key-value observers, which get will-change and did-change callbacks. The other holds
 * notification receivers, which are called by name. Registering the same observer twice has no
 * effect. Removal deletes a list once it is empty, so each map holds only names that have at least
 * one observer. setKVOValue runs the will-change then did-change sequence for a key, and
 * postNotificationWithName fans a value out to the receivers of a name.
 */
package app.ralnovan.assistant.kvo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class KVObservable {

    /**
     * Each list keeps observers in registration order without duplicates, and this order is also
     * the order of the callbacks.
     */
    private final HashMap<String, ArrayList<KVObserver>> mObserverMap = new HashMap<>();
    private final HashMap<String, ArrayList<KVObserver>> mNotificationReceiverMap = new HashMap<>();

    public void addObserverForKey(KVObserver o, String key) {
        ArrayList<KVObserver> list = mObserverMap.get(key);
        if (list != null) {
            if (!list.contains(o)) {
                list.add(o);
            }
        } else {
            list = new ArrayList<>();
            list.add(o);
            mObserverMap.put(key, list);
        }
    }

    /**
     * Removes the observer under every key. Emptied keys are collected first and deleted after the
     * loop, because removing from the map while iterating its entrySet would throw
     * ConcurrentModificationException.
     */
    public void removeObserver(KVObserver o) {
        Set<Map.Entry<String, ArrayList<KVObserver>>> entries = mObserverMap.entrySet();

        final ArrayList<String> keys = new ArrayList<>();

        for (Map.Entry<String, ArrayList<KVObserver>> entry : entries) {
            entry.getValue().remove(o);
            if ((entry.getValue()).size() == 0) {
                keys.add(entry.getKey());
            }
        }
        for (String key : keys) {
            mObserverMap.remove(key);
        }
    }

    /**
     * An unknown key or an absent observer is a no-op. Only a list left empty causes its key to be
     * dropped.
     */
    public void removeObserver(KVObserver o, String key) {
        ArrayList<KVObserver> list = mObserverMap.get(key);
        String removeKey = null;
        if (list != null) {

            list.remove(o);
            if (list.size() == 0) {
                removeKey = key;
            }
        }

        if (removeKey != null) {
            // remove map item
            mObserverMap.remove(key);
        }
    }

    /**
     * Being public, this lets a caller fire did-change alone, without a preceding will-change.
     * When the key has no observers, nothing happens.
     */
    public void didSetKVO(String key, Object object) {
        ArrayList<KVObserver> list = mObserverMap.get(key);
        if (list == null) {
            return;
        }

        for (KVObserver o : list) {
            o.observeValue(object, key, KVObserver.KVO_DID_CHANGE);
        }
    }

    private void willSetKVO(String key, Object object) {
        ArrayList<KVObserver> list = mObserverMap.get(key);
        if (list == null) {
            return;
        }

        for (KVObserver o : list) {
            o.observeValue(object, key, KVObserver.KVO_WILL_CHANGE);
        }
    }

    /**
     * Observers first see the old value as will-change and then the new value as did-change.
     * Returning newValue lets a subclass assign the field in the same expression, e.g. name =
     * setKVOValue("name", name, "b").
     */
    protected Object setKVOValue(String key, Object oldValue, Object newValue) {
        willSetKVO(key, oldValue);
        didSetKVO(key, newValue);
        return newValue;
    }

    /**
     * Deduplication works as in addObserverForKey but in a separate map, so a key observer for "x"
     * does not receive notifications named "x".
     */
    public void registerNotificationWithName(KVObserver o, String name) {
        ArrayList<KVObserver> list = mNotificationReceiverMap.get(name);
        if (list == null) {
            list = new ArrayList<>();
            list.add(o);
            mNotificationReceiverMap.put(name, list);
        } else {
            if (!list.contains(o)) {
                list.add(o);
            }
        }
    }

    public void unregisterNotificationWithName(KVObserver o, String name) {
        ArrayList<KVObserver> list = mNotificationReceiverMap.get(name);

        String removeKey = null;
        if (list != null) {

            list.remove(o);
            if (list.size() == 0) {
                removeKey = name;
            }
        }

        if (removeKey != null) {
            mNotificationReceiverMap.remove(name);
        }
    }

    /**
     * Receivers are called in registration order, each with the same object. An unknown name does
     * nothing.
     */
    public void postNotificationWithName(String name, Object object) {
        ArrayList<KVObserver> list = mNotificationReceiverMap.get(name);
        if (list == null) {
            return;
        }

        for (KVObserver o : list) {
            o.receivedNotification(name, object);
        }
    }
}
