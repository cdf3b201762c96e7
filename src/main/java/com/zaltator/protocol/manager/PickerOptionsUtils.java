/*
 * Builds the string arrays that back numeric picker wheels, where each inner array of the returned
 * String[][] is one picker column. Most columns come from createNumberOptions, which counts
 * inclusively from a start to an end by a fixed step. Several builders take a unit flag: 0 picks
 * the metric range and any other value picks the imperial one.
 */
package com.zaltator.protocol.manager;

import android.content.Context;

import com.zaltator.protocol.core.BHTimeSystem;

import java.util.ArrayList;

/**
 * 选择器选项工具类
 */

public class PickerOptionsUtils {
    
    /**
     * 创建数值选项数组
     * @param start 起始值
     * @param end 结束值
     * @param step 步长
     * @return 选项数组
     */
    public static String[] createNumberOptions(int start, int end, int step) {
        // The end is included only when start plus a whole number of steps lands on it; for (1,
        // 10, 4) the result is "1", "5", "9". An end below start gives an empty array, and step
        // must be positive for the loop to finish.
        ArrayList<String> options = new ArrayList<>();
        for (int i = start; i <= end; i += step) {
            options.add(Integer.toString(i));
        }
        return options.toArray(new String[options.size()]);
    }
    
    /**
     * 创建时间系统选项数组
     * @return 时间系统选项数组
     */
    public static String[][] createHourSystemOptionsArray() {
        // One column with two fixed entries, "12" then "24".
        return new String[][]{new String[]{"12", "24"}};
    }
    
    /**
     * 创建身高选项数组
     * @param heightUnits 身高单位 (0: 厘米, 1: 英尺英寸)
     * @return 身高选项数组
     */
    public static String[][] createHeightOptionsArray(int heightUnits) {
        // The metric branch gives two columns: 80 to 240 (161 entries) and a 0–9 column. The other
        // branch gives feet 3–7 and inches 0–11.
        if (heightUnits == 0) {
            final String height_cm[] = createNumberOptions(80, 240, 1);
            final String height_cm_p[] = createNumberOptions(0, 9, 1);
            return new String[][]{height_cm, height_cm_p};
        } else {
            final String height_foot[] = createNumberOptions(3, 7, 1);
            final String height_inch[] = createNumberOptions(0, 11, 1);
            return new String[][]{height_foot, height_inch};
        }
    }
    
    /**
     * 创建身高选项数组（带单位类型）
     * @param heightUnits 身高单位 (0: 厘米, 1: 英寸)
     * @return 身高选项数组
     */
    public static String[][] createHeightOptionsArrayWithUnitType(int heightUnits) {
        if (heightUnits == 0) {
            final String height_cm[] = createNumberOptions(80, 240, 1);
            return new String[][]{height_cm};
        } else {
            // The top value is 240 cm converted: 240 / 2.54 ≈ 94.49, which rounds to 94, so the
            // column runs "1" to "94". Math.round on a double returns a long, hence the int cast.
            final String height_inch[] = createNumberOptions(1, (int) Math.round(240 / 2.54), 1);
            return new String[][]{height_inch};
        }
    }
    
    /**
     * 创建体重选项数组
     * @param weightUnits 体重单位 (0: 公斤, 1: 磅)
     * @return 体重选项数组
     */
    public static String[][] createWeightOptionsArray(int weightUnits) {
        if (weightUnits == 0) {
            // Steps of 10 give 10 kilogram entries (40, 50 … 130) or 21 pound entries (80 … 280),
            // each paired with a 0–9 column.
            final String weight_kg[] = createNumberOptions(40, 130, 10);
            final String weight_kg_p[] = createNumberOptions(0, 9, 1);
            return new String[][]{weight_kg, weight_kg_p};
        } else {
            final String weight_lb[] = createNumberOptions(80, 280, 10);
            final String weight_lb_p[] = createNumberOptions(0, 9, 1);
            return new String[][]{weight_lb, weight_lb_p};
        }
    }
    
    /**
     * 创建体重选项数组（带单位类型）
     * @param weightUnits 体重单位 (0: 公斤, 1: 磅)
     * @return 体重选项数组
     */
    public static String[][] createWeightOptionsArrayWithUnitType(int weightUnits) {
        if (weightUnits == 0) {
            // By ones, 30 to 240 kg gives 211 entries; the pound branch, 65 to 530, gives 466.
            final String weight_kg[] = createNumberOptions(30, 240, 1);
            return new String[][]{weight_kg};
        } else {
            final String weight_lb[] = createNumberOptions(65, 530, 1);
            return new String[][]{weight_lb};
        }
    }
    
    /**
     * 创建距离选项数组（带单位类型）
     * @param distanceUnits 距离单位 (0: 公里, 1: 英里)
     * @return 距离选项数组
     */
    public static String[][] createDistanceOptionsArrayWithUnitType(int distanceUnits) {
        if (distanceUnits == 0) {
            // 0–26 km gives 27 entries, 0–15 miles gives 16.
            final String walking_km[] = createNumberOptions(0, 26, 1);
            return new String[][]{walking_km};
        } else {
            final String walking_mi[] = createNumberOptions(0, 15, 1);
            return new String[][]{walking_mi};
        }
    }
    
    /**
     * 创建步行步幅选项数组（带单位类型）
     * @param heightUnits 身高单位 (0: 厘米, 1: 英尺英寸)
     * @return 步行步幅选项数组
     */
    public static String[][] createWalkingStrideOptionsArrayWithUnitType(int heightUnits) {
        if (heightUnits == 0) {
            // 30 to 130 by 10 gives 11 entries plus a 0–9 column; the imperial branch uses feet
            // 1–4 and inches 0–11.
            final String walking_cm[] = createNumberOptions(30, 130, 10);
            final String walking_cm_p[] = createNumberOptions(0, 9, 1);
            return new String[][]{walking_cm, walking_cm_p};
        } else {
            final String walking_ft[] = createNumberOptions(1, 4, 1);
            final String walking_in[] = createNumberOptions(0, 11, 1);
            return new String[][]{walking_ft, walking_in};
        }
    }
    
    /**
     * 创建跑步步幅选项数组（带单位类型）
     * @param heightUnits 身高单位 (0: 厘米, 1: 英尺英寸)
     * @return 跑步步幅选项数组
     */
    public static String[][] createRunningStrideOptionsArrayWithUnitType(int heightUnits) {
        if (heightUnits == 0) {
            // 30 to 160 by 10 gives 14 entries; the imperial feet column goes one higher than the
            // walking stride's, to 5.
            final String running_cm[] = createNumberOptions(30, 160, 10);
            final String running_cm_p[] = createNumberOptions(0, 9, 1);
            return new String[][]{running_cm, running_cm_p};
        } else {
            final String running_ft[] = createNumberOptions(1, 5, 1);
            final String running_in[] = createNumberOptions(0, 11, 1);
            return new String[][]{running_ft, running_in};
        }
    }
    
    /**
     * 创建跑步步幅单选项数组
     * @param heightUnits 身高单位 (0: 厘米, 1: 英寸)
     * @return 跑步步幅单选项数组
     */
    public static String[][] createRunningStrideRadio(int heightUnits) {
        if (heightUnits == 0) {
            // One column by ones: 30–170 gives 141 entries, and 1–67 in the other branch gives 67.
            final String running_cm[] = createNumberOptions(30, 170, 1);
            return new String[][]{running_cm};
        } else {
            final String running_ft[] = createNumberOptions(1, 67, 1);
            return new String[][]{running_ft};
        }
    }
    
    /**
     * 创建步数目标选项数组
     * @return 步数目标选项数组
     */
    public static String[][] createStepsGoalOptionsArray() {
        // (30000 − 3000) / 500 + 1 = 55 entries.
        final String steps_goal[] = createNumberOptions(3000, 30000, 500);
        return new String[][]{steps_goal};
    }
    
    /**
     * 创建卡路里目标选项数组
     * @return 卡路里目标选项数组
     */
    public static String[][] createCalorieGoalOptionsArray() {
        // 300 to 1700 by 100 gives 15 entries.
        final String calorie_goal[] = createNumberOptions(300, 1700, 100);
        return new String[][]{calorie_goal};
    }
    
    /**
     * 创建距离目标选项数组
     * @return 距离目标选项数组
     */
    public static String[][] createDistanceGoalOptionsArray() {
        final String distance_goal[] = createNumberOptions(1, 25, 1);
        return new String[][]{distance_goal};
    }
    
    /**
     * 创建睡眠目标选项数组
     * @return 睡眠目标选项数组
     */
    public static String[][] createSleepGoalOptionsArray() {
        final String sleep_goal[] = createNumberOptions(4, 12, 1);
        return new String[][]{sleep_goal};
    }
    
    /**
     * 创建久坐选项数组
     * @return 久坐选项数组
     */
    public static String[][] createSedentaryOptionsArray() {
        ArrayList<String> list = new ArrayList<>();
        // "0" goes first as its own entry, followed by 30 to 120 in steps of 5 (19 values), for 20
        // entries; values 1–29 cannot be chosen.
        list.add(Integer.toString(0));
        for (int i = 30; i <= 120; i += 5) {
            list.add(Integer.toString(i));
        }
        String[] mins = new String[list.size()];
        list.toArray(mins);
        return new String[][]{mins};
    }
    
    /**
     * 创建通知持续时间选项数组
     * @param is12HourFormat 是否为12小时制
     * @return 通知持续时间选项数组
     */
    public static String[][] createNotifyDurationOptionsArray(boolean is12HourFormat) {
        // The result's column count depends on the mode. In 12-hour mode there are four columns in
        // from/to order: the BHTimeSystem.getAmPmStrings() entries, hours 1–12, then the same pair
        // again. In 24-hour mode there are two columns of 0–23.
        if (is12HourFormat) {
            String[] fromAMPM = BHTimeSystem.getAmPmStrings();
            final String from12Hours[] = createNumberOptions(1, 12, 1);
            String[] toAMPM = BHTimeSystem.getAmPmStrings();
            final String to12Hours[] = createNumberOptions(1, 12, 1);
            return new String[][]{fromAMPM, from12Hours, toAMPM, to12Hours};
        } else {
            final String notify_h[] = createNumberOptions(0, 23, 1);
            final String notify_h_t[] = createNumberOptions(0, 23, 1);
            return new String[][]{notify_h, notify_h_t};
        }
    }
    
    /**
     * 创建心率高警报选项数组
     * @return 心率高警报选项数组
     */
    public static String[][] createHeartHighAlarmOptions() {
        // 100–200 by 5 gives 21 entries.
        final String[] highHearts = createNumberOptions(100, 200, 5);
        return new String[][]{highHearts};
    }
    
    /**
     * 创建血压低张力选项数组
     * @return 血压低张力选项数组
     */
    public static String[][] createBloodLowTensionOptions() {
        // By ones, 50–100 gives 51 entries here and 80–160 gives 81 in the high-pressure builder
        // below.
        final String[] ll = createNumberOptions(50, 100, 1);
        return new String[][]{ll};
    }
    
    /**
     * 创建血压高压选项数组
     * @return 血压高压选项数组
     */
    public static String[][] createBloodHighPressureOptions() {
        final String[] hh = createNumberOptions(80, 160, 1);
        return new String[][]{hh};
    }
    
    /**
     * 创建心率低警报选项数组
     * @return 心率低警报选项数组
     */
    public static String[][] createHeartLowAlarmOptions() {
        // 60–100 by 5 gives 9 entries; its top value, 100, is also the lowest high-alarm option.
        final String[] llHearts = createNumberOptions(60, 100, 5);
        return new String[][]{llHearts};
    }
    
    /**
     * 创建响铃振动类型选项数组
     * @param context 上下文
     * @return 响铃振动类型选项数组
     */
    public static String[][] createRingVibrationTypeOptions(Context context) {
        final String[] options = createNumberOptions(0, 7, 1);
        return new String[][]{options};
    }
    
    /**
     * 创建响铃重复次数选项数组
     * @return 响铃重复次数选项数组
     */
    public static String[][] createRingRepeatCountOptions() {
        // 0–31 gives 32 entries.
        final String[] repeatOptions = createNumberOptions(0, 31, 1);
        return new String[][]{repeatOptions};
    }
        
    /**
     * 创建喝水间隔选项数组
     * @return 喝水间隔选项数组
     */
    public static String[][] createDrinkIntervalOptions() {
        // 10–120 by 10 gives 12 entries.
        final String intervals[] = createNumberOptions(10, 120, 10);
        return new String[][]{intervals};
    }
}
