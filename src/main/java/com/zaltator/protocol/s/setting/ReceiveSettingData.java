/*
 * LitePal-stored snapshot of the device settings, each held as an int. It covers step and calorie
 * goals, the drink, do-not-disturb, raise-to-wake and sedentary reminders, and the time, distance,
 * temperature and weight units. Each reminder has a switch and a start and end hour and minute.
 */
package com.zaltator.protocol.s.setting;

import org.litepal.crud.LitePalSupport;

/**
 * Every field defaults to 0 until it is assigned, so an unsaved or fresh record reads as all zero.
 */
public class ReceiveSettingData extends LitePalSupport {
    //目标步数
    public int goalSteps;
    //目标卡路里
    public int goalCalorie;
    //度量衡变换
    public int metricSystem;
    //喝提醒
    public int drinkSwitch;
    /**
     * Hours and minutes are stored as given; no range check is made here.
     */
    public int drinkInterval;
    public int drinkStartHour;
    public int drinkStartMinues;
    public int drinkEndHour;
    public int drinkEndMinues;

    // 勿扰
    public int notDisturbSwitch;
    public int notDisturbStartHour;
    public int notDisturbStartMinues;
    public int notDisturbEndHour;
    public int notDisturbEndMinues;

    //抬腕亮屏
    public int raiseWakeSwitch;
    public int raiseWakeStartHour;
    public int raiseWakeStartMinues;
    public int raiseWakeEndHour;
    public int raiseWakeEndMinues;

    //久坐不动
    public int sedentaryAaronLi;
    public int sedentarySwitch;
    public int sedentaryRepeat;
    public int sedentaryStartHour;
    public int sedentaryStartMinues;
    public int sedentaryEndHour;
    public int sedentaryEndMinues;

    //目标达成提醒
    public int targetWarn;
    //12/24小时
    public int timeFormat;
    //公英
    public int distanceUnit;
    //摄氏或华氏
    public int TUnit;
    //千克或磅
    public int weightUnit;
    //心率测量开关
    public int heartDetectionSwitch;

}
