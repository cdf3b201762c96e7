/*
 * Stores one data blob per day and type in SQLite: one table per name in TYPES, keyed by
 * yyyy-MM-dd date text, plus RecordFlag holding a bitmask per day. insertOldSportInfo writes a
 * blob and sets the type's bit together, while insertTodaySportInfo writes only the blob. Callers
 * build keys with formatDateStr and read masks with the has...Data helpers. Every database method
 * is synchronized on the single shared instance.
 */
package com.zaltator.protocol.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 手表每天的运动数据（原始数据）按日期和类型保存：
 * 每种类型一张表 (date, data)，另有一张表记录每天已保存了哪些类型的历史数据。
 */
public class BHSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "CTFitSport.db";
    private static final int DATABASE_VERSION = 1;

    // 数据类型（表名）；TYPES[i] 在记录标识中占 1 << i 位
    private static final String[] TYPES = {"SportTotal", "SportWalk", "SportHeart", "SportSleep", "SportExercise"};
    /**
     * These bits must follow TYPES order, since flagOfType derives the same values from the index.
     */
    private static final byte FLAG_TOTAL = 1;
    private static final byte FLAG_WALK = 1 << 1;
    private static final byte FLAG_HEART = 1 << 2;
    private static final byte FLAG_SLEEP = 1 << 3;
    private static final byte FLAG_EXERCISE = 1 << 4;

    private static final String TABLE_FLAG = "RecordFlag";
    private static final String KEY_DATE = "date";
    private static final String KEY_DATA = "data";
    private static final String KEY_FLAG = "flag";

    private static BHSQLiteOpenHelper sInstance;

    private final Context mContext;

    private BHSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    public static synchronized BHSQLiteOpenHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The instance is tied to the application context; a different one replaces it with a new
        // helper.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new BHSQLiteOpenHelper(appContext);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String type : TYPES) {
            // date is the primary key, so each type holds at most one row per day.
            db.execSQL("CREATE TABLE " + type + " (" + KEY_DATE + " TEXT PRIMARY KEY, " + KEY_DATA + " BLOB)");
        }
        db.execSQL("CREATE TABLE " + TABLE_FLAG + " (" + KEY_DATE + " TEXT PRIMARY KEY, " + KEY_FLAG + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // 日期 yyyy-MM-dd
    public static String formatDateStr(long timeMillis) {
        // Uses the device's default time zone; the zero-padded pattern sorts as text in calendar
        // order.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timeMillis));
    }

    public static String formatDateStr(Date date) {
        return formatDateStr(date.getTime());
    }

    // month 从 1 开始
    public static String formatDateStr(int year, int month, int day) {
        // Zero-padding matches the pattern above, so month 3 and day 5 become "03" and "05" and
        // find the same rows.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    public static boolean hasTotalData(byte flag) {
        return (flag & FLAG_TOTAL) != 0;
    }

    public static boolean hasWalkData(byte flag) {
        return (flag & FLAG_WALK) != 0;
    }

    public static boolean hasHeartData(byte flag) {
        return (flag & FLAG_HEART) != 0;
    }

    public static boolean hasSleepData(byte flag) {
        return (flag & FLAG_SLEEP) != 0;
    }

    public static boolean hasExerciseData(byte flag) {
        return (flag & FLAG_EXERCISE) != 0;
    }

    /**
     * 当天已保存的历史数据类型，全部保存时为 31
     */
    public synchronized byte queryRecordFlag(String date) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_FLAG, new String[]{KEY_FLAG},
                KEY_DATE + " = ?", new String[]{date}, null, null, null)) {
            // A day with no row yields 0, which every has...Data helper reads as no data.
            return cursor.moveToFirst() ? (byte) cursor.getInt(0) : 0;
        }
    }

    @Nullable
    public synchronized byte[] readSportInfo(String date, String type) {
        try (Cursor cursor = getReadableDatabase().query(type, new String[]{KEY_DATA},
                KEY_DATE + " = ?", new String[]{date}, null, null, null)) {
            // null when the day has no row; type must name one of the tables, because an unknown
            // table makes the query throw.
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }

    /**
     * 保存今天的数据（今天的数据还会变化，不记入标识）
     */
    public synchronized void insertTodaySportInfo(String type, String date, byte[] data) {
        ContentValues values = new ContentValues();
        values.put(KEY_DATE, date);
        values.put(KEY_DATA, data);
        // REPLACE overwrites the day's row, so repeated saves of a changing day keep only the
        // latest blob.
        getWritableDatabase().insertWithOnConflict(type, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 保存历史数据，并在当天的标识中记下该类型
     */
    public synchronized void insertOldSportInfo(String type, String date, byte[] data) {
        SQLiteDatabase db = getWritableDatabase();
        // An exception before setTransactionSuccessful rolls back both the blob and the flag
        // write; the nested synchronized calls re-enter this helper's monitor.
        db.beginTransaction();
        try {
            insertTodaySportInfo(type, date, data);
            ContentValues values = new ContentValues();
            values.put(KEY_DATE, date);
            // OR keeps earlier bits: a day at 5 (total and heart) gaining SportSleep, bit 8,
            // becomes 13; a name outside TYPES adds 0.
            values.put(KEY_FLAG, queryRecordFlag(date) | flagOfType(type));
            db.insertWithOnConflict(TABLE_FLAG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 按日期列表查询，每个日期一项，没有数据的为 null；出错时返回 null
     */
    @Nullable
    public synchronized ArrayList<byte[]> querySportInfo(String type, ArrayList<String> dates) {
        // Entries line up with dates by position; any runtime exception discards partial results
        // and returns null.
        ArrayList<byte[]> list = new ArrayList<>();
        try {
            for (String date : dates) {
                list.add(readSportInfo(date, type));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * 查询一天的多个类型，每个类型一项，没有数据的为 null
     */
    @Nullable
    public synchronized ArrayList<byte[]> querySportInfoWithKeys(String[] types, String date) {
        // Same layout as querySportInfo, but one entry per type for a single day.
        ArrayList<byte[]> list = new ArrayList<>();
        try {
            for (String type : types) {
                list.add(readSportInfo(date, type));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * 某类型的全部数据，按日期排序
     */
    @Nullable
    public synchronized ArrayList<byte[]> queryAllRowsForKey(String type) {
        ArrayList<byte[]> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(type, new String[]{KEY_DATA},
                null, null, null, null, KEY_DATE + " ASC")) {
            while (cursor.moveToNext()) {
                list.add(cursor.getBlob(0));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * 删除全部运动数据
     */
    public synchronized void deleteTable() {
        // Only rows are deleted; the tables remain and need no recreating.
        SQLiteDatabase db = getWritableDatabase();
        for (String type : TYPES) {
            db.delete(type, null, null);
        }
        db.delete(TABLE_FLAG, null, null);
    }

    private static byte flagOfType(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) {
                // Index i gives bit 1 << i: SportSleep at index 3 gives 8, equal to FLAG_SLEEP.
                return (byte) (1 << i);
            }
        }
        return 0;
    }
}
