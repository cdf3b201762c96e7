package com.zaltator.protocol.jkvo;

import app.ralnovan.assistant.kvo.KVObserver;

/**
 * 键值观察者。与 app.ralnovan.assistant.kvo.KVObserver 同一接口（方法相同），
 * 只是 JKVObservable 通知时带的是下面这个变化标识。
 */
public interface JKVObserver extends KVObserver {

    String KVO_DID_CHANGE = "com.davergame.util.jkvo.kvo.did.change";
}
