/*
 * Callback contract used by KVObservable for key changes, tagged with one of these constants, and
 * for named notifications.
 */
package app.ralnovan.assistant.kvo;

public interface KVObserver {
    String KVO_DID_CHANGE = "app.ralnovan.assistant.kvo.did_change";
    String KVO_WILL_CHANGE = "app.ralnovan.assistant.kvo.will_change";

    void observeValue(Object object, String key, String changeType);

    void receivedNotification(String name, Object object);
}
