package ce.com.cenewbluesdk.proxy;

/**
 * 设备数据接收：按 K6_Action.RCVD 的 key 注册监听，每个 key 一个监听（后注册的替换先注册的）
 */
public interface IK6AnalysiDevRcvDataManager {
    <T> void addBleDataResultListner(String key, K6BleDataResult<T> listener);
}
