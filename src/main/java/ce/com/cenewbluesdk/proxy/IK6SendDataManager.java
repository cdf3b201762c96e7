/*
 * Declares the commands the app can send to the device, implemented by K6Proxy; each call reports
 * its outcome to the listener added under that command's K6_Action.SEND_R key.
 */
package ce.com.cenewbluesdk.proxy;

import ce.com.cenewbluesdk.entity.k6.K6_CESyncTime;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_DRINK_ALARM;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_FIND_PHONE_OR_DEVICE;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_HAND_RISE_SWITCH;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_HEART_AUTO_SWITCH;
import ce.com.cenewbluesdk.entity.k6.K6_NoDisturb;
import ce.com.cenewbluesdk.entity.k6.K6_SEND_APP_SPORT_STRUCT;
import ce.com.cenewbluesdk.entity.k6.K6_SendAlarmInfoStruct;
import ce.com.cenewbluesdk.entity.k6.K6_SendGoal;
import ce.com.cenewbluesdk.entity.k6.K6_SendUserInfo;
import ce.com.cenewbluesdk.entity.k6.K6_SittingRemind;
import ce.com.cenewbluesdk.entity.k6.K6_UnitSettingStruct;

import java.util.ArrayList;

/**
 * 发送数据到设备。发送结果按 K6_Action.SEND_R 的 key 回调：1 成功，0 失败
 */
public interface IK6SendDataManager {

    /**
     * Listeners are keyed by string; K6Proxy delivers a send result under the key of the command
     * that produced it, including an immediate failure when not connected.
     */
    void addSendDataResultListner(String key, K6BleDataResult<Integer> listener);

    /**
     * Sent as a one-byte payload.
     */
    void sendDevicePairFinish(byte state);

    /** 请求设备回传它的各项设置 */
    void sendGetMixInfo();

    /** 允许/禁止设备上传记录数据（运动、睡眠、心率） */
    void setEnableGsDataTrans(boolean enable);

    void sendTime(K6_CESyncTime time);

    void sendUserInfo(K6_SendUserInfo userInfo);

    void sendLanguageSetting();

    /**
     * Time is in milliseconds; K6Proxy sends whole seconds and cuts title and content to 60 UTF-8
     * bytes each.
     */
    void sendMessage_notice(long time, String title, String content, byte type);

    void sendDeviceRestart();

    void sendGoal(K6_SendGoal goal);

    /**
     * The whole list goes out in one packet, one 20-byte record per alarm.
     */
    void sendAlarmInfo(ArrayList<K6_SendAlarmInfoStruct> alarms);

    void sendUnitSetting(K6_UnitSettingStruct unit);

    void sendSittingRemind(K6_SittingRemind sittingRemind);

    /**
     * onOff and the list size are each sent as one byte, so only their low 8 bits count.
     */
    void sendNoDisturb(ArrayList<K6_NoDisturb> list, int onOff);

    void sendPhotoSwitch(boolean onOff);

    void sendK6_DATA_TYPE_DRINK_ALARM(K6_DATA_TYPE_DRINK_ALARM alarm);

    void sendK6_DATA_TYPE_HAND_RISE_SWITCH(K6_DATA_TYPE_HAND_RISE_SWITCH handRise);

    void sendK6_DATA_TYPE_HEART_AUTO_SWITCH(K6_DATA_TYPE_HEART_AUTO_SWITCH heartAuto);

    void sendK6_SEND_DATA_TYPE_FIND_PHONE(K6_DATA_TYPE_FIND_PHONE_OR_DEVICE find);

    void sendAppSport(K6_SEND_APP_SPORT_STRUCT appSport);

    /** 启动OTA：固件的字节数及其所属的代码、客户、硬件、界面版本号 */
    void sendStartOta(int fileSize, int codeId, int customerId, int hardwareId, int pictureId);

    /** OTA数据：固件中从offset起的一段 */
    void sendOtaData(int offset, byte[] chunk);

    /** 通话状态：0 结束 */
    void sendCall();

    /**
     * K6Proxy binds no result key to this call, so its outcome is not reported.
     */
    void sendCall(int state);
}
