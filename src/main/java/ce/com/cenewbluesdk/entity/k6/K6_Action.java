/*
 * Declares string keys split into SEND_R for outgoing commands and RCVD for incoming data, plus a
 * few int codes: SEND_R holds send results 1 and 0, and RCVD holds connection states 0, 1 and 2.
 * There are no methods or instance state. Many values end in '_k6' and several differ in case or
 * wording from their constant names, so matching code should compare against the constants rather
 * than rebuild the text from a name.
 */
package ce.com.cenewbluesdk.entity.k6;

public class K6_Action {

    /**
     * Every member is a static final field, so nothing here needs an instance.
     */
    public static class SEND_R
    {
        public static final String  SEND_DEV_GOAL  = "SEND_DEV_GOAL_k6";//设置目标数据到设备
        public static final String SEND_DEV_UNITSET ="SEND_DEV_UNITSET_k6";//发送公制，英制信息到设
        // 备
        public static final String SEND_USER_INFO = "SEND_USER_INFO_k6";//发送用户信息到设备：性别，
        // 体重等
        public static final String SEND_MUSIC_CONTROLL_SET = "SEND_MUSIC_CONTROLL_SET_k6";//设置音乐控
        // 制信息，是否支持控制音乐
        public static final String SEND_FORGET_DISTURB = "SEND_FORGET_DISTURB_k6";//设置防打扰模式信
        // 息到设备
        public static final String SEND_RESTART_SET = "SEND_RESTART_SET_k6";//重启手环
        public static final String SEND_TIME = "SEND_TIME_k6";//发送时间到设备
        public static final String SEND_START_OTA="SEND_START_OTA_k6";//发送数据到设备，以启动ota
        public static final String SEND_OTA_DATA = "SEND_OTA_DATA_k6";//发送ota 升级数据到设备
        public static final String SEND_PAIR_FINISH = "SEND_PAIR_FINISH_k6";//配对成功后必须发送给手环的数据
        public static final String SEND_SET_PHOTO_SWITCH = "SEND_SET_PHOTO_SWITCH_k6";//设置拍照开关
        public static final String SEND_SET_DATA_SWITCH = "SEND_SET_DATA_SWITCH_k6";//设置发送数据的类型
        public static final String SEND_WEATHER_STRUCT = "SEND_WEATHER_STRUCT_k6";//发送天气信息到设备
        public static final String SEND_MESSAGE_NOTICE = "SEND_MESSAGE_NOTICE_k6";//发送来电、通讯录、短信、邮件或消息推送数据
        public static final String SEND_MIX_INFO = "SEND_MIX_INFO_k6";//发送单位制，时间格式，语言到手环
        public static final String SEND_ALARM = "SEND_ALARM_k6";//设置闹钟信息到设备
        public static final String SEND_WATCH_FACE_AND_NOTIFICATION_SET = "SEND_WATCH_FACE_AND_NOTIFICATION_SET_k6";//推送设置
        public static final String SEND_SITTING_REMIND = "SEND_SITTING_REMIND_k6";//发送久坐提醒信息到设备
        public static final int DATA_SEND_SUCCESS  = 1;//设备准备完成，发送的信息成功
        public static final int DATA_SEND_FAIL = 0;
        /**
         * This value and every SEND_R value after it lack the '_k6' suffix, so each of those
         * strings equals its constant's name.
         */
        public static final String SEND_APP_SPORT_STRUCT = "SEND_APP_SPORT_STRUCT";
        /**
         * The receive-side key is RCVD_K6_DATA_TYPE_HAND_RISE_SWITCH, with a K6_ segment this send
         * key lacks, so the two names do not mirror each other.
         */
        public static final String SEND_DATA_TYPE_HAND_RISE_SWITCH="SEND_DATA_TYPE_HAND_RISE_SWITCH";//设置手腕抬起到屏幕亮开关
        public static final String SEND_K6_DATA_TYPE_HEART_AUTO_SWITCH="SEND_K6_DATA_TYPE_HEART_AUTO_SWITCH";//评估自动测心率开关设置
        public static final String SEND_K6_DATA_TYPE_DRINK_ALARM="SEND_K6_DATA_TYPE_DRINK_ALARM";
        /**
         * Uses a REQUEST_ prefix instead of SEND_, so a search for SEND_ keys misses it.
         */
        public static final String REQUEST_SEND_ASYN_INFO="REQUEST_SEND_ASYN_INFO";
        public static final String SEND_DATA_TYPE_FIND_PHONE="SEND_DATA_TYPE_FIND_PHONE";
        public static final String SEND_K6_DATA_TYPE_LANGUAGE_SETTING = "SEND_K6_DATA_TYPE_LANGUAGE_SETTING";//设置语言
        public static final String SEND_K6_DATA_TYPE_REAL_ECG = "SEND_K6_DATA_TYPE_REAL_ECG";//启动或停止心电测试
        public static final String SEND_K6_DATA_TYPE_REAL_BP = "SEND_K6_DATA_TYPE_REAL_BP";//启动或停止血压测试
        public static final String SEND_K6_DATA_TYPE_REAL_O2 = "SEND_K6_DATA_TYPE_REAL_O2";//启动或停止血氧测试
        /**
         * Its value differs from SEND_START_OTA's 'SEND_START_OTA_k6', so a match on one key never
         * matches the other.
         */
        public static final String SEND_START_OTA_FORCE = "SEND_START_OTA_FORCE";

        public static final String SEND_TYPE_TARGET_ALARM = "SEND_TYPE_TARGET_ALARM";

    }
    /**
     * Same layout as SEND_R: only static final fields, mixing string keys with the BLUE_* int
     * states.
     */
    public static class RCVD
    {
        public static final String RCVD_SPORT_DATA="RCVD_SPORT_DATA_k6";//短时运动数据（步数，卡路里，距离）
        /**
         * The value is mixed case ('RCVD_Sport_Heart_k6'); String equality is case-sensitive, so
         * the upper-case constant name typed as text would not match.
         */
        public static final String RCVD_SPORT_HEART = "RCVD_Sport_Heart_k6";//运动心跳数据
        public static final String RCVD_SLEEP_DATA= "RCVD_SLEEP_DATA_k6";//睡眠数据
        /**
         * 蓝牙连接状态
         */
        public static final String RCVD_BLUE_CONNECT_STATE_CHANGE="RCVD_BLUE_CONNECT_STATE_CHANGE";
        /**
         * The value ('RCVD_devInfo_k6') differs in case and wording from the constant name, and so
         * do the values of the three keys after it.
         */
        public static final String RCVD_DEVINFO = "RCVD_devInfo_k6";//接收设备基本信息
        public static final String RCVD_PAIR_FINISH = "RCVD_dealPairFinish_k6";//接收手环配对完成请求
        public static final String RCVD_PHONE_CONTROL = "RCVD_dealPhoneControl_k6";//设备拍照信息请求
        public static final String RCVD_DAILY_HEART = "RCVD_Daily_Heart_k6";//接收日常心跳值
        public static final String RCVD_SPORT_HEART_FOR_SHOW="RCVD_SPORT_HEART_FOR_SHOW";
        public static final String  RCVD_BATTERY="RCVD_battery_k6"; //电池电量等信息
        public static final String RCVD_ALARM = "RCVD_ALARM_k6";//已经设置的闹钟相关信息（闹钟序号
        // ，闹钟 开关，重复天数）
        public static final String  RCVD_DEV_UNITSET = "RCVD_DEV_UNITSET_k6"; //设备单位值，单位制：0
        // ：公制，1：英制
        public static final String  RCVD_MUSIC_CONTROL = "RCVD_MUSIC_CONTROL_k6"; //播放音乐的时候，上一
        // 首，下一首以及音量增加减少的信息
        public static final String  RCVD_NO_DISTURB = "RCVD_NO_DISTURB_k6"; //接收防打扰模式的信息
        public static final String RCVD_TAKE_PHOTOS = "RCVD_TAKE_PHOTOS_k6";//收到拍照命令
        public static final String RCVD_MIX_SPORT_DATA = "RCVD_MIX_SPORT_DATA_k6";
        public static final String RCVD_OTA_PROGRESS="RCVD_OTA_PROGRESS_k6";//接收ota 升级进度信息
        /**
         * Its mixed-case value differs from the all-upper-case
         * SEND_WATCH_FACE_AND_NOTIFICATION_SET value, so send and receive keys cannot be derived
         * from each other by swapping the prefix.
         */
        public static final String RCVD_WATCH_FACE_AND_NOTIFICATION_SET = "RCVD_Watch_Face_And_Notification_Set_k6";//收到设备端通知消息设置，包括显示推送界面、推送来电信息、短信信息、邮件信息、消息消息、更换名片界面
        public static final String RCVD_SITTING_REMIND= "RCVD_SITTING_REMIND_k6";//收到设备传回的久坐提醒信息
        public static final String RCVD_OTA_INFO= "RCVD_OTA_INFO_k6";
        /**
         * Connection states are ints 0, 1 and 2, unlike the string keys around them; 1 here means
         * connected, while SEND_R's DATA_SEND_SUCCESS is also 1, so an int alone does not show
         * which set it belongs to.
         */
        public static final int  BLUE_DISCONNECT = 0;//蓝牙断开连接
        public static final int  BLUE_CONNECTED  = 1;//蓝牙连接成功
        public static final int  BLUE_CONNECTING= 2;//正在连接中...
        /**
         * From this key on, RCVD values drop the '_k6' suffix, with RCVD_FIND_PHONE the only
         * exception.
         */
        public static final String RCVD_APP_SPORT= "RCVD_APP_SPORT";//APP运动模式
        public static final String RCVD_DATA_TYPE_DEV_SYNC="RCVD_DATA_TYPE_DEV_SYNC";
        public static final String RCVD_K6_DATA_TYPE_HAND_RISE_SWITCH="RCVD_K6_DATA_TYPE_HAND_RISE_SWITCH";//设置手腕抬起到屏幕亮开关
        public static final String RCVD_K6_DATA_TYPE_HEART_AUTO_SWITCH="RCVD_K6_DATA_TYPE_HEART_AUTO_SWITCH";//评估自动测心率开关设置
        public static final String RCVD_K6_DATA_TYPE_DRINK_ALARM="RCVD_K6_DATA_TYPE_DRINK_ALARM";//喝水提醒

        public static final String RCVD_TIME_TYPE="RCVD_TIME_TYPE";//设备时间日夜制

        /**
         * Keeps the '_k6' suffix, while the outgoing SEND_DATA_TYPE_FIND_PHONE value has none.
         */
        public static final String RCVD_FIND_PHONE = "RCVD_FIND_PHONE_k6";//找手机命令

        /**
         * This key and the next two use RCVD_DATA_TYPE_REAL_*, without the K6_ segment found in
         * the SEND_K6_DATA_TYPE_REAL_* keys.
         */
        public static final String RCVD_DATA_TYPE_REAL_ECG = "RCVD_DATA_TYPE_REAL_ECG";//心电实时测量数据

        public static final String RCVD_DATA_TYPE_REAL_BP = "RCVD_DATA_TYPE_REAL_BP";//血压实时测量数据

        public static final String RCVD_DATA_TYPE_REAL_O2 = "RCVD_DATA_TYPE_REAL_O2";//血氧实时测量数据

        public static final String RCVD_TYPE_TARGET_ALARM="RCVD_TYPE_TARGET_ALARM";
    }
}
