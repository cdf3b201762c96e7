/*
 * Wraps a BHUserInfo record so it can be saved to and loaded from the "UserInfo" shared
 * preferences, and so its packed settings can be read and changed. Saving writes each field under
 * its own key plus a Base64 copy of the record's byte form. Loading reads those keys first and
 * then, if the byte copy exists, parses it into the record. The unitSet byte holds flag bits and a
 * language nibble, the reminder fields hold small codes, and the black array holds drink-reminder
 * settings at fixed indexes. S_Tools.is_S_OR_Z decides which keys are stored, where imperial mode
 * is read from, and which CSV variant applies.
 */
package com.zaltator.protocol.extension;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltator.protocol.data.BHUserInfo;
import com.zaltator.protocol.manager.BHLanguageHelper;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.setting.ReceiveSettingData;
import com.zaltator.protocol.util.ImperialUtils;

public class BHUserInfoExtension implements Cloneable {

    /**
     * Name of the private preferences store that every load, save, clear and remove call opens.
     */
    private static final String SHP_NAME_USERINFO = "UserInfo";
    /**
     * Per-field preference keys; BYTES holds the Base64 text of getDataBytes(). Changing any of
     * these strings leaves values saved under the old key unreadable.
     */
    private static final String USERINFO_KEY_USERNAME = "USERNAME";
    private static final String USERINFO_KEY_GENDER = "GENDER";
    private static final String USERINFO_KEY_HEIGHT = "HEIGHT";
    private static final String USERINFO_KEY_BIRTHDAY = "BIRTHDAY";
    private static final String USERINFO_KEY_SLEEPGOAL = "SLEEPGOAL";
    private static final String USERINFO_KEY_LEFT_OR_REIGHTHAND = "LEFT_OR_REIGHTHAND";
    private static final String USERINFO_KEY_AGE = "AGE";
    private static final String USERINFO_KEY_WEIGHT = "WEIGHT";
    private static final String USERINFO_KEY_PROTRAITPATH = "PROTRAITPATH";
    private static final String USERINFO_KEY_BYTES = "BYTES";
    /**
     * Bit layout of unitSet: the high nibble holds the display language, bit 3 the resting-heart
     * (static calorie) flag, bit 2 Fahrenheit, bit 1 imperial and bit 0 the 12-hour clock. For
     * example, 0x13 means language nibble 0x10 with imperial and 12-hour on.
     */
    public static final byte UNITSET_MASK_LANGUAGE = (byte) 0xF0;
    private static final byte UNITSET_MASK_LANGUAGE_ZH = (byte) 0x10;
    private static final byte UNITSET_MASK_RESTINGHEART = (byte) 0x08;
    private static final byte UNITSET_MASK_FAHRENHEIT = (byte) (0x01 << 2);
    private static final byte UNITSET_MASK_IMPERIAL = (byte) (0x01 << 1);
    private static final byte UNITSET_MASK_12HOURS = (byte) (0x01 << 0);
    private static final String DEFAULT_NAME = "abc123";
    /**
     * Fallback used by both readers when the birthday key is absent.
     */
    private static final long DEFAULT_BIRTHDAY = 1483117500 * 1L;
    private static byte RING_DEFAULT = 0x21;

    /**
     * Starts true, and only resumeFromPreference sets it again, to true on both of its branches.
     */
    private boolean mNeedsSyncing = true;
    /**
     * The record that every getter and setter reads or changes in place; only clone assigns it
     * after construction.
     */
    private BHUserInfo mUserInfo;

    public BHUserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public BHUserInfoExtension clone() {
        BHUserInfoExtension clone = null;
        try{
            // super.clone() copies fields shallowly and would leave the record field pointing at
            // the same object, so it is overwritten with mUserInfo.clone().
            clone = (BHUserInfoExtension)super.clone();
            clone.mUserInfo = this.mUserInfo.clone();
        }catch(CloneNotSupportedException e){
            // On CloneNotSupportedException the error is printed and null is returned, so callers
            // must handle a null copy.
            System.out.println(e.toString());
        }
        return clone;
    }

    /**
     * Keeps the caller's reference without copying, so changes made here appear in the caller's
     * object and the other way round.
     */
    public BHUserInfoExtension(BHUserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public boolean isNeedsSyncing() {
        return mNeedsSyncing;
    }

    public void resumeFromPreference(Context context) {

        SharedPreferences shp = context.getSharedPreferences(SHP_NAME_USERINFO, Context.MODE_PRIVATE);

        // Each key falls back to a fixed default when absent, so a fresh install gives gender 0,
        // height 170, sleep goal 7 and a null portrait path.
        mUserInfo.userName = shp.getString(USERINFO_KEY_USERNAME, DEFAULT_NAME);
        mUserInfo.userGender = shp.getInt(USERINFO_KEY_GENDER, 0);
        mUserInfo.height = shp.getInt(USERINFO_KEY_HEIGHT, 170);
        mUserInfo.birthday = shp.getLong(USERINFO_KEY_BIRTHDAY, DEFAULT_BIRTHDAY);
        mUserInfo.sleepGoal = shp.getInt(USERINFO_KEY_SLEEPGOAL, 7);
        mUserInfo.portraitPath = shp.getString(USERINFO_KEY_PROTRAITPATH, null);

        // Hand, age and weight have their own keys only when is_S_OR_Z is false; otherwise those
        // fields keep whatever the record already holds.
        if (!S_Tools.is_S_OR_Z) {
            mUserInfo.usedHand = shp.getInt(USERINFO_KEY_LEFT_OR_REIGHTHAND, 0);
            mUserInfo.age = shp.getInt(USERINFO_KEY_AGE, 22);
            mUserInfo.weight = shp.getInt(USERINFO_KEY_WEIGHT, 65);
        }

        // The byte block is parsed last, so any field parseWithBytes sets overrides the value read
        // from its own key above. A missing or empty string, as left by clearCache, skips the
        // parse.
        String str = shp.getString(USERINFO_KEY_BYTES, null);
        if (!TextUtils.isEmpty(str)) {
            byte[] bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
            mUserInfo.parseWithBytes(bytes);
            mNeedsSyncing = true;
        } else {
            mNeedsSyncing = true;
        }
    }

    /**
     * Builds a new record from the same keys and defaults as resumeFromPreference, without
     * touching mUserInfo or the sync flag; keep the two methods' keys and defaults in step.
     */
    public static BHUserInfo readFromPreference(Context context) {
        SharedPreferences shp = context.getSharedPreferences(SHP_NAME_USERINFO, Context.MODE_PRIVATE);

        BHUserInfo info = new BHUserInfo();
        info.userName = shp.getString(USERINFO_KEY_USERNAME, DEFAULT_NAME);
        info.userGender = shp.getInt(USERINFO_KEY_GENDER, 0);
        info.height = shp.getInt(USERINFO_KEY_HEIGHT, 170);
        info.birthday = shp.getLong(USERINFO_KEY_BIRTHDAY, DEFAULT_BIRTHDAY);
        info.sleepGoal = shp.getInt(USERINFO_KEY_SLEEPGOAL, 7);
        info.portraitPath = shp.getString(USERINFO_KEY_PROTRAITPATH, null);

        if (!S_Tools.is_S_OR_Z) {
            info.usedHand = shp.getInt(USERINFO_KEY_LEFT_OR_REIGHTHAND, 0);
            info.age = shp.getInt(USERINFO_KEY_AGE, 22);
            info.weight = shp.getInt(USERINFO_KEY_WEIGHT, 65);
        }

        String str = shp.getString(USERINFO_KEY_BYTES, null);
        if (!TextUtils.isEmpty(str)) {
            byte[] bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
            info.parseWithBytes(bytes);
        }
        return info;
    }

    /**
     * Writes the separate keys and then the Base64 text of getDataBytes(); the same is_S_OR_Z test
     * as in loading decides whether hand, age and weight are written.
     */
    public void saveToPreference(Context context) {
        SharedPreferences shp = context.getSharedPreferences(SHP_NAME_USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();

        editor.putString(USERINFO_KEY_USERNAME, mUserInfo.userName);
        editor.putInt(USERINFO_KEY_GENDER, mUserInfo.userGender);
        editor.putInt(USERINFO_KEY_HEIGHT, mUserInfo.height);

        editor.putLong(USERINFO_KEY_BIRTHDAY, mUserInfo.birthday);
        editor.putInt(USERINFO_KEY_SLEEPGOAL, mUserInfo.sleepGoal);
        editor.putString(USERINFO_KEY_PROTRAITPATH, mUserInfo.portraitPath);

        if (!S_Tools.is_S_OR_Z) {
            editor.putInt(USERINFO_KEY_LEFT_OR_REIGHTHAND, mUserInfo.usedHand);
            editor.putInt(USERINFO_KEY_AGE, mUserInfo.age);
            editor.putInt(USERINFO_KEY_WEIGHT, mUserInfo.weight);
        }

        String str = Base64.encodeToString(mUserInfo.getDataBytes(), Base64.DEFAULT);
        editor.putString(USERINFO_KEY_BYTES, str);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read made right after sees the new values.
        editor.apply();
    }

    public void clearCache(Context context) {
        SharedPreferences shp = context.getSharedPreferences(SHP_NAME_USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();

        // Putting null for a key removes it, so only the byte block is dropped; the separate keys
        // remain, and later loads fall back to them.
        editor.putString(USERINFO_KEY_BYTES, null);
        editor.apply();
    }

    /**
     * Copies a model into the wrapped record; a null model leaves the record unchanged.
     */
    public void updateWithModel(BHUserInfo model) {

        if (model != null) {
            // The byte form is applied first, so the direct assignments below win wherever both
            // set the same field.
            mUserInfo.parseWithBytes(model.getDataBytes());

            mUserInfo.userName = model.userName;
            mUserInfo.userGender = model.userGender;
            mUserInfo.birthday = model.birthday;
            mUserInfo.portraitPath = model.portraitPath;

            mUserInfo.height = model.height;
            mUserInfo.sleepGoal = model.sleepGoal;

            // usedHand and age are copied whatever is_S_OR_Z holds, while weight is not assigned
            // directly here.
            mUserInfo.usedHand = model.usedHand;
            mUserInfo.age = model.age;
        }
    }

    public boolean is12HourSystem() {
        // Masking and then comparing with the mask tests this one bit; the other unitSet bits do
        // not affect the result.
        return (mUserInfo.unitSet & UNITSET_MASK_12HOURS) == UNITSET_MASK_12HOURS;
    }

    public void set12HourSystemEnabled(boolean enabled) {

        // OR with the mask sets only this bit, and AND with the inverted mask clears only this
        // bit, leaving the language nibble and the other flags as they were.
        if (enabled) {
            mUserInfo.unitSet |= UNITSET_MASK_12HOURS;
        } else {
            mUserInfo.unitSet &= ~UNITSET_MASK_12HOURS;
        }
    }

    public boolean isImperial() {
        // The imperial bit in unitSet is checked only when is_S_OR_Z is true; otherwise the answer
        // comes from S_DataManager, and setImperialEnabled does not change what this returns.
        if(S_Tools.is_S_OR_Z){
            return (mUserInfo.unitSet & UNITSET_MASK_IMPERIAL) == UNITSET_MASK_IMPERIAL;
        }else {
            return S_DataManager.getInstance().isImperial();
        }
    }

    public void setImperialEnabled(boolean enabled) {

        if (enabled) {
            mUserInfo.unitSet |= UNITSET_MASK_IMPERIAL;
        } else {
            mUserInfo.unitSet &= ~(UNITSET_MASK_IMPERIAL);
        }
    }

    public boolean isFahrenheit() {
        return (mUserInfo.unitSet & UNITSET_MASK_FAHRENHEIT) == UNITSET_MASK_FAHRENHEIT;
    }

    public void setFahrenheitEnabled(boolean enabled) {

        if (enabled) {
            mUserInfo.unitSet |= UNITSET_MASK_FAHRENHEIT;
        } else {
            mUserInfo.unitSet &= ~(UNITSET_MASK_FAHRENHEIT);
        }
    }

    public boolean isCalcStaticCalorie() {
        // Reads bit 3, the bit named UNITSET_MASK_RESTINGHEART.
        return (mUserInfo.unitSet & UNITSET_MASK_RESTINGHEART) == UNITSET_MASK_RESTINGHEART;
    }

    public void setStaticCalorieEnabled(boolean enabled) {

        if (enabled) {
            mUserInfo.unitSet |= UNITSET_MASK_RESTINGHEART;
        } else {
            mUserInfo.unitSet &= ~(UNITSET_MASK_RESTINGHEART);
        }
    }

    /**
     * Copies the app's language mask into the high nibble of unitSet and returns whether it
     * differed, so the caller knows whether the record changed.
     */
    public boolean setDisplayLanguage() {
        boolean needsChanged = false;
        byte appLanMask = BHLanguageHelper.getAppLanMask();

        // The cast brings the int result of & back to a byte before it is compared with the byte
        // mask.
        if (appLanMask != (byte) (mUserInfo.unitSet & UNITSET_MASK_LANGUAGE)) {
            needsChanged = true;
        }
        // Example: unitSet 0x13 with app mask 0x20 differs, so unitSet becomes 0x03 and then 0x23,
        // and true is returned.
        if (needsChanged) {
            // keep the low unit bits, replace the language bits
            mUserInfo.unitSet &= 0x0F;
            mUserInfo.unitSet |= appLanMask;
        }
        return needsChanged;
    }

    public boolean isCallRemindEnabled() {
        // Only the exact value 1 counts as enabled, matching the 1 or 0 that the setter stores.
        return mUserInfo.callRemindSet == 1;
    }

    public void setCallRemindEnabled(boolean callen) {
        mUserInfo.callRemindSet = (byte) ((callen) ? 1 : 0);
    }

    public boolean isMessageRemindEnabled() {
        return mUserInfo.messageRemindSet == 1;
    }

    public void setMessageRemindEnabled(boolean messageen) {
        mUserInfo.messageRemindSet = (byte) ((messageen) ? 1 : 0);
    }


    public boolean isHighHeartRemindEnabled() {
        // heartRemindSet is a code, not a set of flags: 0 means off, 1 high alarm only, 2 high and
        // low alarms, so high is on for both 1 and 2.
        return mUserInfo.heartRemindSet == 1 || mUserInfo.heartRemindSet == 2;
    }

    public boolean isLowHeartRemindEnabled() {
        return mUserInfo.heartRemindSet == 2;
    }


    public void setHeartRemindEnabled(boolean highHeartEn, boolean lowHeartEn) {
        // Low alone cannot be stored: (false, true) maps to 2, the same as (true, true), so
        // isHighHeartRemindEnabled then returns true.
        if (!highHeartEn && !lowHeartEn) {
            mUserInfo.heartRemindSet = 0;
        } else if (highHeartEn && !lowHeartEn) {
            mUserInfo.heartRemindSet = 1;
        } else {
            mUserInfo.heartRemindSet = 2;
        }
    }

    public boolean isSedentaryRemindEnabled() {
        return mUserInfo.sedentaryRemindSet == 1;
    }

    public void setSedentaryRemindEnabled(boolean seden) {
        mUserInfo.sedentaryRemindSet = (byte) ((seden) ? 1 : 0);
    }


    public boolean isRestingHeartMonitorEnabled() {
        return mUserInfo.restingHeartSet == 1;
    }

    public void setRestingHeartMonitorEnabled(boolean monitoren) {
        mUserInfo.restingHeartSet = (byte) ((monitoren) ? 1 : 0);
    }

    public boolean isRollToLightEnabled() {
        return mUserInfo.rollToLightSet == 1;
    }

    public void setRollToLightEnabled(boolean rollen) {
        mUserInfo.rollToLightSet = (byte) ((rollen) ? 1 : 0);
    }

    public boolean isDrinkRemindEnable() {
        // Drink-reminder settings live in the black array: index 2 is the enable flag, 3 the start
        // hour, 4 the end hour and 5 the interval. The length check makes sure index 5 exists; a
        // null or shorter array reads as disabled.
        return mUserInfo.black != null && mUserInfo.black.length > 5 && mUserInfo.black[2] == 1;
    }

    public void setDrinkRemindEnable(boolean drinken) {
        // With a null or too-short array, this setter and the ones below do nothing, and the value
        // is not kept.
        if (mUserInfo.black != null && mUserInfo.black.length > 5) {
            mUserInfo.black[2] = (byte) (drinken ? 1 : 0);
        }
    }

    public int drinkStartHour() {
        if (mUserInfo.black != null && mUserInfo.black.length > 5) {
            // The byte is sign-extended, so a stored value above 127 comes back negative; with no
            // usable array the getter returns 0.
            return mUserInfo.black[3];
        }
        return 0;
    }

    public void setDrinkStartHour(int startHour) {
        if (mUserInfo.black != null && mUserInfo.black.length > 5) {
            // The int is narrowed to a byte, keeping only its low 8 bits.
            mUserInfo.black[3] = (byte) startHour;
        }
    }

    public int drinkEndHour() {
        if (mUserInfo.black != null && mUserInfo.black.length > 5) {
            return mUserInfo.black[4];
        }
        return 0;
    }

    public void setDrinkEndHour(int endHour) {
        if (mUserInfo.black != null && mUserInfo.black.length > 5) {
            mUserInfo.black[4] = (byte) endHour;
        }
    }

    public int drinkInterval() {
        if (mUserInfo.black != null && mUserInfo.black.length > 5) {
            return mUserInfo.black[5];
        }
        return 0;
    }

    public void setDrinkInterval(int interval) {
        if (mUserInfo.black != null && mUserInfo.black.length > 5) {
            mUserInfo.black[5] = (byte) interval;
        }
    }


    public boolean isMale() {
        // Gender code 0 counts as male; any other code returns false.
        return mUserInfo.userGender == 0;
    }

    public boolean isUserHand() {
        // True only for hand code 0, which is also the default resumeFromPreference uses.
        return mUserInfo.usedHand == 0;
    }

    public int[] getHeightImperial() {
        return ImperialUtils.centimeter_to_FootAndInch(mUserInfo.height);
    }


    public int getWeightImperial() {
        return ImperialUtils.kg_to_lb(mUserInfo.weight);
    }


    public int[] getWalkStrideImperial() {
        return ImperialUtils.centimeter_to_FootAndInch(mUserInfo.walkStride);
    }

    public int[] getRunStrideImperial() {
        return ImperialUtils.centimeter_to_FootAndInch(mUserInfo.runStride);
    }

    public int getDistanceGoalImperial() {
        return ImperialUtils.kilometer_to_mile(mUserInfo.distanceGoal);
    }

    public int getDistanceGoalInKm() {
        // distanceGoal holds ten times the returned value, and the product is truncated, so 55
        // gives 5.5 and returns 5.
        return (int) (mUserInfo.distanceGoal * 0.1f);
    }

    public void setDistanceGoal(int kvalue) {
        // Reverses the getter: 5 becomes 5 / 0.1 = 50, which reads back as 5.
        mUserInfo.distanceGoal = (int) (kvalue / 0.1);
    }

    /**
     * Builds one "name,value" line per field, using only the wrapped record; byte fields print as
     * signed decimals. Each black byte adds a "blankN" line, so the line count depends on that
     * array's length.
     */
    public String  getCsvValues() {
        StringBuilder sb = new StringBuilder();
        sb.append("userName,").append(mUserInfo.userName).append("\n");
        sb.append("userGender,").append(mUserInfo.userGender).append("\n");
        sb.append("height,").append(mUserInfo.height).append("\n");
        sb.append("portrait,").append(mUserInfo.portraitPath).append("\n");
        sb.append("unitSet,").append(mUserInfo.unitSet).append("\n");
        sb.append("weight,").append(mUserInfo.weight).append("\n");
        sb.append("walkStride,").append(mUserInfo.walkStride).append("\n");
        sb.append("runStride,").append(mUserInfo.runStride).append("\n");
        sb.append("stepsGoal,").append(mUserInfo.stepsGoal).append("\n");
        sb.append("caloriesGoal,").append(mUserInfo.caloriesGoal).append("\n");
        sb.append("distanceGoal,").append(mUserInfo.distanceGoal).append("\n");
        sb.append("incomingReminderEnable,").append(mUserInfo.callRemindSet).append("\n");
        sb.append("incomingReminderStart,").append(mUserInfo.callRemindStartHour).append("\n");
        sb.append("incomingReminderEnd,").append(mUserInfo.callRemindEndHour).append("\n");
        sb.append("incomingReminderRing,").append(mUserInfo.callRemindRing).append("\n");
        sb.append("notificationReminderEnable,").append(mUserInfo.messageRemindSet).append("\n");
        sb.append("notificationReminderStart,").append(mUserInfo.messageRemindStartHour).append("\n");
        sb.append("notificationReminderEnd,").append(mUserInfo.messageRemindEndHour).append("\n");
        sb.append("notificationReminderRing,").append(mUserInfo.messageRemindRing).append("\n");
        sb.append("restingHrEnable,").append(mUserInfo.restingHeartSet).append("\n");
        sb.append("restingHrStart,").append(mUserInfo.restingHeartStartHour).append("\n");
        sb.append("restingHrEnd,").append(mUserInfo.restingHeartEndHour).append("\n");
        sb.append("hrAlarmEnable,").append(mUserInfo.heartRemindSet).append("\n");
        sb.append("highHrAlarm,").append(mUserInfo.highHeartAlarm).append("\n");
        sb.append("lowHrAlarm,").append(mUserInfo.lowHeartAlarm).append("\n");
        sb.append("hrAlarmRing,").append(mUserInfo.heartRemindRing).append("\n");
        sb.append("sedentaryEnable,").append(mUserInfo.sedentaryRemindSet).append("\n");
        sb.append("sedentaryStart,").append(mUserInfo.sedentaryRemindStartHour).append("\n");
        sb.append("sedentaryEnd,").append(mUserInfo.sedentaryRemindEndHour).append("\n");
        sb.append("sedentaryRing,").append(mUserInfo.sedentaryRemindRing).append("\n");
        sb.append("rollEnable,").append(mUserInfo.rollToLightSet).append("\n");
        sb.append("rollStart,").append(mUserInfo.rollToLightStartHour).append("\n");
        sb.append("rollEnd,").append(mUserInfo.rollToLightEndHour).append("\n");
        sb.append("watchSelect,").append(mUserInfo.watchSelect).append("\n");
        sb.append("batteryLevel,").append(mUserInfo.batterLevel).append("\n");
        sb.append("userAge,").append(mUserInfo.userAge).append("\n");
        if (mUserInfo.black != null) {
            for (int i = 0; i < mUserInfo.black.length; i++) {
                sb.append("blank").append(i).append(",").append(mUserInfo.black[i]).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Mixes two sources: name, gender, height, portrait, weight and age come from the record,
     * while the unit, time format, goals and reminder times come from the S_DataManager setting
     * data. The column names differ from getCsvValues.
     */
    public String  S_getCsvValues() {
        ReceiveSettingData recSettingData = S_DataManager.getInstance().getRecSettingData();
        StringBuilder sb = new StringBuilder();
        sb.append("userName,").append(mUserInfo.userName).append("\n");
        sb.append("userGender,").append(mUserInfo.userGender).append("\n");
        sb.append("height,").append(mUserInfo.height).append("\n");
        sb.append("portrait,").append(mUserInfo.portraitPath).append("\n");
        sb.append("unitSet,").append(recSettingData.metricSystem).append("\n");
        sb.append("weight,").append(mUserInfo.weight).append("\n");
        sb.append("timeFormat,").append(recSettingData.timeFormat).append("\n");
        sb.append("stepsGoal,").append(recSettingData.goalSteps).append("\n");
        // goalCalorie is divided by 1000 before printing, so this column does not show the stored
        // number as is.
        sb.append("caloriesGoal,").append(recSettingData.goalCalorie / 1000).append("\n");
        sb.append("targetWarn,").append(recSettingData.targetWarn).append("\n");
        sb.append("sedentaryEnable,").append(recSettingData.sedentarySwitch).append("\n");
        sb.append("sedentaryStart,").append((recSettingData.sedentaryStartHour)).append("\n");
        sb.append("sedentaryStartMin,").append(recSettingData.sedentaryStartMinues).append("\n");
        sb.append("sedentaryEnd,").append((recSettingData.sedentaryEndHour)).append("\n");
        sb.append("sedentaryEndMin,").append(recSettingData.sedentaryEndMinues).append("\n");
        sb.append("sedentaryOption,").append((recSettingData.sedentaryAaronLi)).append("\n");
        sb.append("drinkEnable,").append(recSettingData.drinkSwitch).append("\n");
        sb.append("drinkStart,").append(recSettingData.drinkStartHour).append("\n");
        sb.append("drinkStartMin,").append(recSettingData.drinkStartMinues).append("\n");
        sb.append("drinkEnd,").append((recSettingData.drinkEndHour)).append("\n");
        sb.append("drinkEndMin,").append(recSettingData.drinkEndMinues).append("\n");
        sb.append("drinkInterval,").append(recSettingData.drinkInterval).append("\n");
        sb.append("raiseWakeSwitch,").append(recSettingData.raiseWakeSwitch).append("\n");
        sb.append("raiseWakeStartHour,").append(recSettingData.raiseWakeStartHour).append("\n");
        sb.append("raiseWakeStartMin,").append(recSettingData.raiseWakeStartMinues).append("\n");
        sb.append("raiseWakeEndHour,").append(recSettingData.raiseWakeEndHour).append("\n");
        sb.append("raiseWakeEndMin,").append(recSettingData.raiseWakeEndMinues).append("\n");
        sb.append("heartDetectionSwitch,").append(recSettingData.heartDetectionSwitch).append("\n");
        sb.append("notDisturbSwitch,").append(recSettingData.notDisturbSwitch).append("\n");
        sb.append("notDisturbStartHour,").append((recSettingData.notDisturbStartHour)).append("\n");
        sb.append("notDisturbStartMin,").append(recSettingData.notDisturbStartMinues).append("\n");
        sb.append("notDisturbEndHour,").append((recSettingData.notDisturbEndHour)).append("\n");
        sb.append("notDisturbEndMin,").append(recSettingData.notDisturbEndMinues).append("\n");
        sb.append("userAge,").append(mUserInfo.age).append("\n");
        return sb.toString();
    }

    /**
     * Deletes the stored keys. The byte block is removed only when is_S_OR_Z is true, and hand,
     * age and weight only when it is false, so a later load may still parse a leftover byte block.
     */
    public void removeFromPreference(Context context) {
        SharedPreferences shp = context.getSharedPreferences(SHP_NAME_USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();

        editor.remove(USERINFO_KEY_USERNAME);
        editor.remove(USERINFO_KEY_GENDER);
        editor.remove(USERINFO_KEY_HEIGHT);
        editor.remove(USERINFO_KEY_BIRTHDAY);
        editor.remove(USERINFO_KEY_SLEEPGOAL);
        editor.remove(USERINFO_KEY_PROTRAITPATH);

        if (!S_Tools.is_S_OR_Z) {
            editor.remove(USERINFO_KEY_LEFT_OR_REIGHTHAND);
            editor.remove(USERINFO_KEY_AGE);
            editor.remove(USERINFO_KEY_WEIGHT);
        } else {
            editor.remove(USERINFO_KEY_BYTES);
        }
        editor.apply();
    }
}
