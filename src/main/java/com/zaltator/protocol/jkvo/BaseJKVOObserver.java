/*
 * A no-op JKVObserver base: subclasses registered with JKVObservable for keys or names override
 * only the callback they use.
 */
package com.zaltator.protocol.jkvo;

/** 空实现，按需覆盖其中一个方法。 */
public class BaseJKVOObserver implements JKVObserver {

    @Override
    public void observeValue(Object value, String key, String kvoName) {
    }

    @Override
    public void receivedNotification(String name, Object value) {
    }
}
