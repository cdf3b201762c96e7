/*
 * Keeps seven heart-rate and blood-oxygen readings and seven blood-pressure readings as fixed
 * lists of 8-byte items. It moves them between a little-endian byte form, Base64 text in
 * SharedPreferences, and equality checks. parseWithBytes and getDataBytes both walk the heart list
 * first and then the blood list, so the byte form is 112 bytes and round-trips. The database
 * methods read HeartReatInfo and BloodInfo rows through LitePal, apart from the in-memory lists.
 */
package com.zaltator.protocol.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.zaltator.protocol.ProtocolUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class BHInstantMeasureBloodInfo extends BaseSportInfo {

    /**
     * This is an inner, non-static class, so each item needs an enclosing instance, as the
     * constructor provides. HeartItem and BloodItem share one 8-byte layout: a 2-byte year, month,
     * day, hour, minute and two value bytes.
     */
    public class HeartItem {
        public short year;
        public byte month;
        public byte day;
        public byte hour;
        public byte minute;
        /** 心率 */
        public byte heartRate;
        /** 血氧 */
        public byte bloodS0;

        /**
         * Consumes exactly 8 bytes from the caller's buffer, using whatever byte order the caller
         * set on it.
         */
        public void parseWithBuffer(ByteBuffer buf) {
            this.year = buf.getShort();
            this.month = buf.get();
            this.day = buf.get();
            this.hour = buf.get();
            this.minute = buf.get();
            this.heartRate = buf.get();
            this.bloodS0 = buf.get();
        }

        public void getBytes(@NonNull ByteBuffer buf) {
            buf.putShort(this.year);
            buf.put(this.month);
            buf.put(this.day);
            buf.put(this.hour);
            buf.put(this.minute);
            buf.put(this.heartRate);
            buf.put(this.bloodS0);
        }
    }

    public class BloodItem {
        public short year;
        public byte month;
        public byte day;
        public byte hour;
        public byte minute;
        /** 收缩压，高血压 */
        public byte bloodMax;
        /** 舒张压，低血压 */
        public byte bloodMin;

        public void parseWithBuffer(ByteBuffer buf) {
            this.year = buf.getShort();
            this.month = buf.get();
            this.day = buf.get();
            this.hour = buf.get();
            this.minute = buf.get();
            this.bloodMax = buf.get();
            this.bloodMin = buf.get();
        }

        public void getBytes(@NonNull ByteBuffer buf) {
            buf.putShort(this.year);
            buf.put(this.month);
            buf.put(this.day);
            buf.put(this.hour);
            buf.put(this.minute);
            buf.put(this.bloodMax);
            buf.put(this.bloodMin);
        }
    }

    /**
     * Number of items in each list; at 8 bytes per item the serialized form is 7 × 8 × 2 = 112
     * bytes.
     */
    public static final int BLOOD_COUNT_MAX = 7;
    public ArrayList<HeartItem> heartItems = new ArrayList<>();
    public ArrayList<BloodItem> bloodItems = new ArrayList<>();

    private static final String SHP_NAME_INSTANT_MEASURINFO = "BHInstantMeasureBloodInfo";
    private static final String SHP_KEY_INSTANTMEASURE_BYTES = "measureBytes";

    /**
     * Pre-fills both lists with zeroed items so that parseWithBytes has slots to overwrite;
     * parsing never adds or removes items.
     */
    public BHInstantMeasureBloodInfo() {
        for (int i = 0; i < BLOOD_COUNT_MAX; i++) {
            HeartItem item = new HeartItem();
            this.heartItems.add(item);

            BloodItem blood = new BloodItem();
            this.bloodItems.add(blood);
        }
    }

    /**
     * A null array leaves every item unchanged. A record shorter than 112 bytes stops at the
     * underflow, which is only printed. The item being read is left partly updated and the later
     * ones are untouched.
     */
    @Override
    public void parseWithBytes(byte[] data) {
        if (data == null) {
            return;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        try {
            int count = this.heartItems.size();
            int i = 0;
            for (i = 0; i < count; i++) {
                this.heartItems.get(i).parseWithBuffer(byteBuffer);
            }

            count = this.bloodItems.size();
            for (i = 0; i < count; i++) {
                this.bloodItems.get(i).parseWithBuffer(byteBuffer);
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
        ((Buffer) byteBuffer).clear();
    }

    /**
     * 返回原始数据
     */
    public byte[] getDataBytes() {
        // 128 bytes leave room for at most 16 items in total, so adding items to the public lists
        // beyond that overflows the buffer.
        ByteBuffer byteBuffer = ByteBuffer.allocate(128);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        int count = this.heartItems.size();
        int i = 0;
        for (i = 0; i < count; i++) {
            this.heartItems.get(i).getBytes(byteBuffer);
        }

        count = this.bloodItems.size();
        for (i = 0; i < count; i++) {
            this.bloodItems.get(i).getBytes(byteBuffer);
        }

        ((Buffer) byteBuffer).flip();
        // After the flip the limit equals the bytes written, so the copy is exactly 112 bytes for
        // the default lists.
        byte[] data = new byte[byteBuffer.limit()];
        byteBuffer.get(data);

        ((Buffer) byteBuffer).clear();
        return data;
    }

    /**
     * Compares the two serialized byte forms with ProtocolUtils.equals rather than the item
     * objects.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BHInstantMeasureBloodInfo)) {
            return false;
        }
        BHInstantMeasureBloodInfo other = (BHInstantMeasureBloodInfo)obj;
        return ProtocolUtils.equals(this.getDataBytes(), other.getDataBytes());
    }

    /*------------------------------------------- To Preference -----------------------------------------------*/
    public void saveToPreference(Context context) {
        // Stores the serialized bytes as Base64 text under one key; apply() commits the edit
        // asynchronously.
        SharedPreferences sp = context.getSharedPreferences(SHP_NAME_INSTANT_MEASURINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        byte[] data = this.getDataBytes();
        String value = Base64.encodeToString(data, Base64.DEFAULT);
        editor.putString(SHP_KEY_INSTANTMEASURE_BYTES, value);

        editor.apply();
    }

    public static BHInstantMeasureBloodInfo resumeFromPreference(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SHP_NAME_INSTANT_MEASURINFO, Context.MODE_PRIVATE);

        BHInstantMeasureBloodInfo info = new BHInstantMeasureBloodInfo();
        String value = sp.getString(SHP_KEY_INSTANTMEASURE_BYTES, null);
        // With no stored value, the fresh instance keeps its seven zeroed items of each kind.
        if (!TextUtils.isEmpty(value)) {
            byte[] data = Base64.decode(value, Base64.DEFAULT);
            info.parseWithBytes(data);
        }
        return info;
    }

    public void removeFromPreference(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SHP_NAME_INSTANT_MEASURINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.remove(SHP_KEY_INSTANTMEASURE_BYTES);
        editor.apply();
    }

    /*------------------------------------------- To database -----------------------------------------------*/
    public List<HeartReatInfo> getHeartReats() {
        List<HeartReatInfo> list = null;

        // The row with the highest id decides the window. With no rows, or a highest id up to 300,
        // the first 300 rows by id are returned. Otherwise the offset is that id minus 300, so a
        // highest id of 450 skips 150 rows and, if ids run from 1 without gaps, returns ids 151 to
        // 450.
        HeartReatInfo info = LitePal.order("id desc").findFirst(HeartReatInfo.class);

        if (info == null) {
            list = LitePal.order("id asc").limit(300).find(HeartReatInfo.class);
        } else if (info.id <= 300) {
            list = LitePal.order("id asc").limit(300).find(HeartReatInfo.class);
        } else {
            list = LitePal.order("id asc").limit(300).offset(info.id - 300).find(HeartReatInfo.class);
        }
        return list;
    }

    /**
     * Applies the same 300-row window rule as getHeartReats to BloodInfo rows.
     */
    public List<BloodInfo> getBloods() {
        List<BloodInfo> list = null;

        BloodInfo info = LitePal.order("id desc").findFirst(BloodInfo.class);

        if (info == null) {
            list = LitePal.order("id asc").limit(300).find(BloodInfo.class);
        } else if (info.id <= 300) {
            list = LitePal.order("id asc").limit(300).find(BloodInfo.class);
        } else {

            list = LitePal.order("id asc").limit(300).offset(info.id - 300).find(BloodInfo.class);
        }
        return list;
    }

    /**
     * Formats the newest HeartReatInfo row as month-day hour:minute, padding only the minute, e.g.
     * 3-7 9:05. It needs at least one stored row; with none, the field access throws
     * NullPointerException.
     */
    public String getHeatRateDate() {
        HeartReatInfo info = LitePal.order("id desc").findFirst(HeartReatInfo.class);
        String heartRateDate = info.month + "-" + info.day + " " + info.hour + ":" + (info.minute<10 ? ("0"+info.minute) : (info.minute+""));

        return heartRateDate;
    }

    /**
     * Same format and precondition as getHeatRateDate, applied to the newest BloodInfo row.
     */
    public String getBloodDate() {
        BloodInfo info = LitePal.order("id desc").findFirst(BloodInfo.class);
        String bloodDate = info.month + "-" + info.day + " " + info.hour + ":" + (info.minute<10 ? ("0"+info.minute) : (info.minute+""));

        return bloodDate;
    }
}
