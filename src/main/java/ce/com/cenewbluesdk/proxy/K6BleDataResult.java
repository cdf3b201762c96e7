/*
 * Single-method interface, so callers can pass a lambda.
 */
package ce.com.cenewbluesdk.proxy;

/**
 * 收到数据（或发送结果）时的回调
 */
public interface K6BleDataResult<T> {
    boolean bleDataResult(T data);
}
