/*
 * Routes parsed device data to listeners registered under string keys and delivers every callback
 * on the main thread. A handler first calls bind to map its data type to a key. createMessage then
 * looks that key up, and sendMeg posts the message to all listeners stored under it. Result and
 * OTA messages carry their key directly. A message whose key is null is dropped before it is
 * posted.
 */
package ce.com.cenewbluesdk.proxy;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 把解析好的数据送到按 key 注册的监听（在主线程回调）。
 * 接收处理器以数据类型创建消息，key 取自处理器注册时的 tag；发送结果以 key 直接创建消息。
 */
public class MessageSender implements IK6AnalysiDevRcvDataManager {

    private static final String TAG = "K6";

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 每个 key 可有多处监听（如 HomeFragment 对设备信息注册两处）；同一处再次注册则替换先前的 */
    private final Map<String, Map<Class<?>, K6BleDataResult<?>>> listeners = new ConcurrentHashMap<>();
    private final Map<Integer, String> keys = new ConcurrentHashMap<>();
    private String devVersion;

    public static class Message {
        final String key;
        final Object data;

        Message(String key, Object data) {
            this.key = key;
            this.data = data;
        }
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /** 数据类型 cmd 的消息送往 key */
    void bind(int cmd, String key) {
        if (key != null) {
            keys.put(cmd, key);
        }
    }

    @Override
    public <T> void addBleDataResultListner(String key, K6BleDataResult<T> listener) {
        listeners.computeIfAbsent(key, k -> Collections.synchronizedMap(new LinkedHashMap<>())).put(listener.getClass(), listener);
    }

    public Message createMessage(int cmd, Serializable data) {
        return createMessage(cmd, data, 0);
    }

    /** arg 是附加参数（如勿扰类型），数据本身已带上它 */
    public Message createMessage(int cmd, Serializable data, int arg) {
        // A cmd that was never bound gives a null key, which sendMeg then ignores.
        return new Message(keys.get(cmd), data);
    }

    public Message createMessage(String name, int state) {
        return new Message(name, state);
    }

    @SuppressWarnings("unchecked")
    public void sendMeg(final Message message) {
        if (message.key == null) {
            return;
        }
        handler.post(() -> {
            // The lookup happens when the post runs, so a listener added after sendMeg but before
            // then still receives the message.
            Map<Class<?>, K6BleDataResult<?>> registered = listeners.get(message.key);
            if (registered == null) {
                return;
            }
            List<K6BleDataResult<?>> each;
            // The values are copied under the map's own lock, so a callback that registers
            // listeners does not disturb the loop below.
            synchronized (registered) {
                each = new ArrayList<>(registered.values());
            }
            for (K6BleDataResult<?> listener : each) {
                ((K6BleDataResult<Object>) listener).bleDataResult(message.data);
            }
        });
    }

    public void receiveOtaInfo(byte[] buffer) {
        sendMeg(new Message("RCVD_OTA_INFO_k6", buffer));
    }

    public void receiveOtaStatus(byte[] buffer) {
        sendMeg(new Message("RCVD_OTA_PROGRESS_k6", buffer));
    }

    public void saveDevVersion(String version) {
        devVersion = version;
        log("devVersion=" + devVersion);
    }
}
