/*
 * Checks the two channels of JKVObservable with a recording observer. Key observers receive
 * didSetKVO values tagged with a change name, and named notifications go only to the observers
 * registered under that name. The tests pin down that a repeated registration is heard once and is
 * undone by one removal. They also show that an observer may unregister itself inside its own
 * callback without stopping the others.
 */
package com.zaltator.protocol.jkvo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class JKVObservableTest {

    /**
     * Records each callback as a string so that a test can compare the exact content and order of
     * deliveries.
     */
    private static class Recorder extends BaseJKVOObserver {
        final List<String> events = new ArrayList<>();

        @Override
        public void observeValue(Object value, String key, String kvoName) {
            events.add(key + "=" + value + "@" + kvoName);
        }

        @Override
        public void receivedNotification(String name, Object value) {
            events.add(name + ":" + value);
        }
    }

    @Test
    public void observersHearOnlyTheirKeysWithTheDidChangeTag() {
        JKVObservable observable = new JKVObservable();
        Recorder userInfo = new Recorder();
        Recorder alarms = new Recorder();
        observable.addObserverForKey(userInfo, "UserInfo");
        // The second registration must neither double the event for 1 nor survive the single
        // removal below.
        observable.addObserverForKey(userInfo, "UserInfo");
        observable.addObserverForKey(alarms, "AlarmsInfo");

        observable.didSetKVO("UserInfo", 1);
        observable.removeObserver(userInfo, "UserInfo");
        observable.didSetKVO("UserInfo", 2);
        observable.didSetKVO("AlarmsInfo", 3);

        // The part after @ is the kvoName passed to observeValue; it is the same for both keys.
        assertEquals(List.of("UserInfo=1@com.davergame.util.jkvo.kvo.did.change"), userInfo.events);
        assertEquals(List.of("AlarmsInfo=3@com.davergame.util.jkvo.kvo.did.change"), alarms.events);
    }

    @Test
    public void notificationsGoToRegisteredNamesAndAnObserverMayLeaveWhileNotified() {
        final JKVObservable observable = new JKVObservable();
        final Recorder other = new Recorder();
        Recorder leaving = new Recorder() {
            @Override
            public void receivedNotification(String name, Object value) {
                super.receivedNotification(name, value);
                // Leaves during the post of "saving", while other is still due to hear that same
                // post.
                observable.unregisterNotificationWithName(this, name);
            }
        };
        observable.registerNotificationWithName(leaving, "saving");
        observable.registerNotificationWithName(other, "saving");
        observable.registerNotificationWithName(other, "removing");

        observable.postNotificationWithName("saving", "a");
        observable.postNotificationWithName("saving", "b");
        observable.postNotificationWithName("removing", null);

        // leaving heard only "a", so its removal took effect from the next post on; other heard
        // both posts and the null value sent under "removing".
        assertEquals(List.of("saving:a"), leaving.events);
        assertEquals(List.of("saving:a", "saving:b", "removing:null"), other.events);
    }
}
