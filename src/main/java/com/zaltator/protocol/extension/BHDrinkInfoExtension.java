/*
 * Wraps the band's drink-reminder settings record and persists it as Base64 text under one
 * preferences key. Saving stores what getDataBytes produces, and loading feeds those bytes back
 * through parseWithBytes. Copies and comparisons go through the wrapped record, so a clone taken
 * before editing can be compared with the edited wrapper to see whether settings changed.
 */
package com.zaltator.protocol.extension;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltator.protocol.data.BHDrinkInfo;

/** 喝水提醒等设置（手环 0x8D/0x0D），保存在配置文件中。 */
public class BHDrinkInfoExtension implements Cloneable {

    private static final String SHP_NAME_DRINKINFO = "DrinkInfo";
    private static final String DRINKINFO_KEY_BYTES = "BYTES";

    private BHDrinkInfo mDrinkInfo;

    public BHDrinkInfoExtension(BHDrinkInfo drinkInfo) {
        mDrinkInfo = drinkInfo;
    }

    public BHDrinkInfo getDrinkInfo() {
        return mDrinkInfo;
    }

    @Override
    public BHDrinkInfoExtension clone() {
        BHDrinkInfoExtension clone = null;
        try {
            clone = (BHDrinkInfoExtension) super.clone();
            // A deep copy: without cloning the record, both wrappers would share it, and editing
            // one would make equals report them unchanged.
            clone.mDrinkInfo = this.mDrinkInfo.clone();
        } catch (CloneNotSupportedException e) {
            // On failure the exception is printed and null is returned.
            System.out.println(e.toString());
        }
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BHDrinkInfoExtension)) {
            return false;
        }
        return mDrinkInfo.equals(((BHDrinkInfoExtension) o).mDrinkInfo);
    }

    @Override
    public int hashCode() {
        // Built from the record's serialized bytes, so two wrappers whose records produce the same
        // bytes hash alike.
        return java.util.Arrays.hashCode(mDrinkInfo.getDataBytes());
    }

    public void resumeFromPreference(Context context) {
        SharedPreferences shp = context.getSharedPreferences(SHP_NAME_DRINKINFO, Context.MODE_PRIVATE);
        String str = shp.getString(DRINKINFO_KEY_BYTES, null);
        // With nothing saved, the record keeps its current values.
        if (!TextUtils.isEmpty(str)) {
            mDrinkInfo.parseWithBytes(Base64.decode(str.getBytes(), Base64.DEFAULT));
        }
    }

    public void saveToPreference(Context context) {
        SharedPreferences shp = context.getSharedPreferences(SHP_NAME_DRINKINFO, Context.MODE_PRIVATE);
        shp.edit().putString(DRINKINFO_KEY_BYTES,
                Base64.encodeToString(mDrinkInfo.getDataBytes(), Base64.DEFAULT)).apply();
    }

    public void clearCache(Context context) {
        SharedPreferences shp = context.getSharedPreferences(SHP_NAME_DRINKINFO, Context.MODE_PRIVATE);
        shp.edit().remove(DRINKINFO_KEY_BYTES).apply();
    }

    public void updateWithModel(BHDrinkInfo model) {
        if (model != null) {
            // Copies through bytes, so the record object callers already hold stays the same one.
            // A null model changes nothing.
            mDrinkInfo.parseWithBytes(model.getDataBytes());
        }
    }

    public boolean isDrinkEnabled() {
        return mDrinkInfo.drinkEnable == 1;
    }

    public void setDrinkEnabled(boolean enabled) {
        // Stored as a byte flag. isDrinkEnabled treats only 1 as on, so any other value read from
        // the band counts as off.
        mDrinkInfo.drinkEnable = (byte) (enabled ? 1 : 0);
    }

    /** 日期显示顺序：true 为月/日（monthdayorder 0），false 为日/月 */
    public boolean isDate() {
        return mDrinkInfo.monthdayorder == 0;
    }

    public boolean isMale() {
        // Only userGender 0 gives true; any other value gives false.
        return mDrinkInfo.userGender == 0;
    }
}
