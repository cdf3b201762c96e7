package ce.com.cenewbluesdk.entity.k6;

/**
 * Codes run 1 to 16 with no gaps and each is distinct; MIX_SPORT_BREATHE keeps 1 though
 * deprecated, so no new type should reuse that number.
 */
public interface K6_MixSportType {
    // @desc 呼吸训练
    @Deprecated
    public static final int MIX_SPORT_BREATHE = 1;
    // @desc 站立骑行
    public static final int MIX_SPORT_CYCLING = 2;
    // @desc 室内骑行
    public static final int MIX_SPORT_CYCLING_INDOOR = 3;
    // @desc 跑步机
    public static final int MIX_SPORT_RUNNING_MACHINE = 4;
    // @desc 跑步
    public static final int MIX_SPORT_RUN = 5;
    // @desc 游泳
    public static final int MIX_SPORT_SWIM = 6;
    // @desc 健走
    public static final int MIX_SPORT_WALK = 7;
    // @desc 力量训练
    public static final int MIX_SPORT_WEIGHT = 8;
    // @desc 瑜伽
    public static final int MIX_SPORT_YOGA = 9;

    public static final int MIX_SPORT_BADMINTON = 10;// 羽毛球

    public static final int MIX_SPORT_BASKETBALL = 11;// 篮球

    public static final int MIX_SPORT_SKIP = 12;// 跳绳

    public static final int MIX_SPORT_FREE_EXERCISE = 13;// 自由运动

    public static final int MIX_SPORT_FOOTBALL = 14;// 足球

    public static final int MIX_SPORT_CLIMBING = 15;// 登山

    public static final int MIX_SPORT_PINGPONG = 16;// 乒乓球
}
