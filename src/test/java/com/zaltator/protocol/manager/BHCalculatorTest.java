/*
 * Checks BHCalculator's rates against goals placed where each watch family keeps them. BH goals
 * sit in a BHUserInfoExtension installed on the BHDataManager singleton; K6 goals sit in a
 * ReceiveSettingData row saved through LitePal. The distance conversion and the days-reached rate
 * are checked on their own.
 */
package com.zaltator.protocol.manager;

import static org.junit.Assert.assertEquals;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHUserInfo;
import com.zaltator.protocol.extension.BHUserInfoExtension;
import com.zaltator.protocol.s.setting.ReceiveSettingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BHCalculatorTest {

    @Test
    public void goalsComeFromEachWatchFamilysOwnSettings() {
        // BH: the goals of the user info that the watch keeps (read from it when it connects)
        BHUserInfo userInfo = new BHUserInfo();
        // Goals set on userInfo after it is installed are still read, since the calculator reads
        // the installed object each time it is called.
        BHDataManager.getInstance().userInfoExtension = new BHUserInfoExtension(userInfo);
        userInfo.stepsGoal = 10000;
        userInfo.caloriesGoal = 400;
        assertEquals(1.2f, BHCalculator.calcStepCompletionRate(12000), 1e-4);
        assertEquals(0.83f, BHCalculator.calcStepCompletionRate(8300), 1e-4);
        // 332 / 400 gives 0.83.
        assertEquals(0.83f, BHCalculator.calcCalorieCompletionRate(332), 1e-4);

        // K6: the goals that the watch reported, calories kept in cal
        LitePal.deleteAll(ReceiveSettingData.class);
        // The table was emptied just before, so this saved row is the only setting row.
        ReceiveSettingData setting = new ReceiveSettingData();
        setting.goalSteps = 8000;
        // 300000 cal is a 300 kcal goal, and 150 / 300 gives 0.5.
        setting.goalCalorie = 300000;
        setting.save();
        assertEquals(0.5f, BHCalculator.S_calcStepCompletionRate(4000), 1e-4);
        assertEquals(0.5f, BHCalculator.S_calcCalorieCompletionRate(150), 1e-4);

        // no goal: no completion
        userInfo.stepsGoal = 0;
        // A zero goal yields 0 rather than an infinite rate.
        assertEquals(0f, BHCalculator.calcStepCompletionRate(5000), 1e-4);
    }

    @Test
    public void watchDistanceIsInTensOfMetres() {
        assertEquals(5.81f, BHCalculator.transformDistance(581), 1e-4);
        assertEquals(0.75f, BHCalculator.calcSportCompletionRate(3, 4), 1e-4);
        // Zero days yields 0 instead of dividing by zero.
        assertEquals(0f, BHCalculator.calcSportCompletionRate(3, 0), 1e-4);
    }
}
