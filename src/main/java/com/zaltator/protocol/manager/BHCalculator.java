/*
 * Converts the watch's distance unit to kilometres and turns an amount into a fraction of its
 * goal. Goals come from the BH user info or from the K6 setting data. Each rate method divides in
 * float and returns 0 when its goal source is absent or its goal is not positive.
 */
package com.zaltator.protocol.manager;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHUserInfo;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.setting.ReceiveSettingData;

/**
 * 距离换算与目标完成率。BH 手表的目标在用户信息里（BHDataManager），
 * K6 手表的目标在 ReceiveSettingData 里（S_DataManager；卡路里目标单位为卡，即千卡 × 1000）。
 * 完成率 >= 1 表示达到目标；目标为 0 时完成率为 0。
 */
public class BHCalculator {

    /** 手环距离（单位 10 米）-> 千米 */
    public static float transformDistance(int distance) {
        // Float division keeps the fraction, so 581 becomes 5.81 km; integer division would give
        // 5.
        return distance / 100.0f;
    }

    public static float calcStepCompletionRate(int steps) {
        BHUserInfo userInfo = bhUserInfo();
        // The cast comes before the division: 8300 / 10000 would otherwise truncate to 0. It gives
        // 0.83, and 12000 steps give 1.2, since rates are not capped at 1.
        return userInfo == null || userInfo.stepsGoal <= 0 ? 0 : (float) steps / userInfo.stepsGoal;
    }

    public static float S_calcStepCompletionRate(int steps) {
        ReceiveSettingData setting = S_DataManager.getInstance().getRecSettingData();
        return setting == null || setting.goalSteps <= 0 ? 0 : (float) steps / setting.goalSteps;
    }

    /** @param calories 千卡 */
    public static float calcCalorieCompletionRate(int calories) {
        BHUserInfo userInfo = bhUserInfo();
        return userInfo == null || userInfo.caloriesGoal <= 0 ? 0 : (float) calories / userInfo.caloriesGoal;
    }

    /** @param calories 千卡 */
    public static float S_calcCalorieCompletionRate(int calories) {
        ReceiveSettingData setting = S_DataManager.getInstance().getRecSettingData();
        // The setting holds calories in cal, so integer division by 1000 gives kcal, as in 300000
        // → 300, and 150 kcal → 0.5. A goal under 1000 cal truncates to 0 and yields a rate of 0.
        int goal = setting == null ? 0 : setting.goalCalorie / 1000;
        return goal <= 0 ? 0 : (float) calories / goal;
    }

    /** 达标天数 / 天数 */
    public static float calcSportCompletionRate(int reachedDays, int days) {
        return days <= 0 ? 0 : (float) reachedDays / days;
    }

    private static BHUserInfo bhUserInfo() {
        BHDataManager dataManager = BHDataManager.getInstance();
        // A null extension gives null, which each caller treats as having no goal.
        return dataManager.userInfoExtension == null ? null : dataManager.userInfoExtension.getUserInfo();
    }
}
