/*
 * Holds the scan-filter entries set for one target, with a version, and answers name-based lookups
 * against them. isMatched, getDeviceType and findDfuMatching each walk searchFilter in order and
 * act on the first entry whose matching string is a prefix of the Bluetooth name, so list order
 * decides the winner when prefixes overlap. isDfuMatched instead checks for a DFU_ name and writes
 * the result into the shared static ProtocolUtils.dfu_name. Instances move between components as
 * Parcelable and are saved or loaded as JSON with Gson.
 */
package com.zaltator.protocol.scanner;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltator.protocol.ProtocolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class BHFilterTargetItem implements Parcelable {

    public int version;
    public String target;
    public List<BHFilterItem> searchFilter;

    public BHFilterTargetItem() {

    }

    /**
     * Reads target, version and list in exactly the order writeToParcel writes them; changing one
     * order alone would misassign the values.
     */
    protected BHFilterTargetItem(Parcel in) {
        target = in.readString();
        version = in.readInt();
        searchFilter = in.createTypedArrayList(BHFilterItem.CREATOR);
    }

    public static final Creator<BHFilterTargetItem> CREATOR = new Creator<BHFilterTargetItem>() {
        @Override
        public BHFilterTargetItem createFromParcel(Parcel in) {
            return new BHFilterTargetItem(in);
        }

        @Override
        public BHFilterTargetItem[] newArray(int size) {
            return new BHFilterTargetItem[size];
        }
    };

    /**
     * Returns false for a null or empty name or an empty list. For example, with matching "K6" the
     * name "K6_1234" matches but "XK6" does not.
     */
    public boolean isMatched(String name) {
        if (name == null || name.length() == 0) return false;
        if (searchFilter == null || searchFilter.size() == 0) return false;
        for (BHFilterItem item : searchFilter) {
            if (name.startsWith(item.matching)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for any name starting with DFU_ once searchFilter has at least one entry, and
     * decides on the first iteration. For "DFU_ABC" the remainder "ABC" has no underscore and
     * becomes dfu_name. For "DFU_A_B" the remainder "A_B" contains one, so the first entry's
     * dfuMatching is used instead.
     */
    public boolean isDfuMatched(String name) {
        if (name == null || name.length() == 0) return false;
        if (searchFilter == null || searchFilter.size() == 0) return false;
        for (BHFilterItem item : searchFilter) {
            if (name.startsWith("DFU_")) {
                String temp = name.substring(name.indexOf("_") + 1);
                if (temp.contains("_")) {
                    ProtocolUtils.dfu_name = item.dfuMatching;
                } else {
                    ProtocolUtils.dfu_name = temp;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Same prefix walk as isMatched; it returns the first matching entry's deviceType, or null
     * when none matches.
     */
    public String getDeviceType(String name) {
        if (name == null || name.length() == 0) return null;
        if (searchFilter == null || searchFilter.size() == 0) return null;
        for (BHFilterItem item : searchFilter) {
            if (name.startsWith(item.matching)) {
                return item.deviceType;
            }
        }
        return null;
    }


    /**
     * 根据蓝牙名称或取DFUMatching
     */
    public String findDfuMatching(String name) {
        // TextUtils.isEmpty covers both a null and an empty name.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (searchFilter == null || searchFilter.size() == 0) return null;
        for (BHFilterItem item : searchFilter) {
            if (name.startsWith(item.matching)) {
                return item.dfuMatching;
            }
        }
        return null;
    }


    /**
     * Gson writes the instance fields version, target and searchFilter. toString returns the same
     * text, so logging an instance prints JSON.
     */
    public String toJson() {
        // 使用Gson来格式化model为json字符串
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    /**
     * On JsonParseException the stack trace is printed and null is returned, so callers must
     * handle a null result.
     */
    public static BHFilterTargetItem fromJson(@NonNull String str) {
        Gson gson = new Gson();
        BHFilterTargetItem targetModel = null;
        try {
            targetModel = gson.fromJson(str, new TypeToken<BHFilterTargetItem>() {
            }.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return targetModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(target);
        dest.writeInt(version);
        dest.writeTypedList(searchFilter);
    }
}
