/*
 * Lazily creates one shared instance that holds a single K6Proxy built on the application context.
 */
package ce.com.cenewbluesdk.proxy;

import android.content.Context;

/**
 * SDK 入口：持有唯一的 K6 设备代理
 */
public class BleFactory {

    private static BleFactory instance;
    private final K6Proxy k6Proxy;

    private BleFactory(Context context) {
        k6Proxy = new K6Proxy(context.getApplicationContext());
    }

    public static synchronized BleFactory getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later calls return the same instance
            // whatever context they pass.
            instance = new BleFactory(context);
        }
        return instance;
    }

    /** 须先以 getInstance(Context) 创建 */
    public static synchronized BleFactory getInstance() {
        // Returns null until the context overload has run.
        return instance;
    }

    public K6Proxy getK6Proxy() {
        return k6Proxy;
    }
}
