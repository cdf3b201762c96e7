/*
 * Stores workout tracks in one SQLite table and maps them to and from AgpsTrack objects. Callers
 * insert a whole track, later patch its name or exercise totals, list all tracks in a light form
 * without point and heart-rate data, and load those heavy JSON-named columns for one track on
 * demand. Every row lookup keys on the track's startTime through whereStartTimeLike, so startTime
 * acts as the record's identity for update, query and delete. Each public method locks the helper
 * instance, opens the database and closes it in a finally block, so no connection stays open
 * between calls.
 */
package com.zaltator.app.features.agps.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.app.features.agps.data.AgpsTrack;
import com.zaltator.protocol.Logger;

import java.util.ArrayList;

public class AGpsSqlHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "CTFitAGps.db";
    /**
     * Raising this above the version stored on the device makes SQLiteOpenHelper call onUpgrade on
     * the next open; a fresh install goes to onCreate instead, whose column list already holds
     * every column.
     */
    private static final int DATABASE_VERSION = 2;

    // Database table
    private static final String TABLE_NAME = "AGpsTrack";

    // Table columns
    private static final String KEY_ID = "id";
    private static final String KEY_START_TIME = "startTime";
    private static final String KEY_END_TIME = "endTime";
    private static final String KEY_SPORT_TYPE = "sportType";
    private static final String KEY_DISTANCE = "distance";
    /**
     * Public so callers can pass it to updateAGpsTrackName as the column that receives the track
     * name.
     */
    public static final String KEY_NAME = "name";
    private static final String KEY_DESC = "description";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_TRACK_POINTS = "trackPoints";
    private static final String KEY_HEART_RATES = "heartRates";

    private static final String KEY_STEPS = "steps";
    private static final String KEY_CALORIES = "calories";
    private static final String KEY_MAX_SF = "maxSF";
    private static final String KEY_AVG_SF = "avgSF";
    private static final String KEY_MAX_HR = "maxHR";
    private static final String KEY_AVG_HR = "avgHR";
    /**
     * Listed in newColumns, so upgraded databases gain this column through addColumn while new
     * ones get it from the create statement.
     */
    private static final String KEY_SERIES = "series";

    // Database creating SQL query
    private static final String CREATE_TABLE_SPORT_DB = " ("
            + KEY_ID +                  " INTEGER PRIMARY KEY,"
            + KEY_START_TIME +          " INTEGER,"
            + KEY_END_TIME +            " INTEGER,"
            + KEY_SPORT_TYPE +          " INTEGER,"
            + KEY_DISTANCE +            " DOUBLE,"
            + KEY_NAME +                " TEXT,"
            + KEY_DESC +                " TEXT,"
            + KEY_SOURCE +              " TEXT,"
            + KEY_TRACK_POINTS +        " TEXT,"
            + KEY_STEPS +               " INTEGER,"
            + KEY_CALORIES +            " INTEGER,"
            + KEY_MAX_SF +              " INTEGER,"
            + KEY_AVG_SF +              " INTEGER,"
            + KEY_MAX_HR +              " INTEGER,"
            + KEY_AVG_HR +              " INTEGER,"
            + KEY_HEART_RATES +         " TEXT,"
            + KEY_SERIES +              " TEXT)";

    /**
     * Projection for listing: id, trackPoints and heartRates are left out, which is why
     * parseCursor must get fastList true for any cursor built from this array.
     */
    private static String[] fastListColumns = {KEY_START_TIME, KEY_END_TIME, KEY_SPORT_TYPE, KEY_DISTANCE,
                                               KEY_NAME, KEY_DESC, KEY_SOURCE,
                                               KEY_STEPS, KEY_CALORIES, KEY_AVG_SF, KEY_MAX_SF, KEY_AVG_HR, KEY_MAX_HR, KEY_SERIES };

    // 升级时新增的字段
    private String[] newColumns = new String[] {KEY_SERIES};

    private AGpsSqlHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Binds the helper to the fixed file name and version with the default cursor factory.
     */
    public AGpsSqlHelper(@Nullable Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The create statement already includes series, so a new install never needs the rebuild
        // in addColumn.
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the same rebuild whatever oldVersion and newVersion are, appending every name in
        // newColumns to the existing columns.
        addColumn(db, newColumns, TABLE_NAME);
    }

    private void createTable(SQLiteDatabase db) {
        // The table text starts with " (", so it is appended straight after the name, giving
        // CREATE TABLE if not exists AGpsTrack (id INTEGER PRIMARY KEY, ...); the if not exists
        // clause makes a repeat call do nothing.
        db.execSQL("CREATE TABLE if not exists " + TABLE_NAME + CREATE_TABLE_SPORT_DB);
    }

    // 为已有表添加列
    private void addColumn(SQLiteDatabase db, String[] newColumns, String tableName){
        // Rebuilds the table so existing rows survive the new columns: read the current column
        // order, rename the table aside, create the new table under the old name, copy rows
        // across, then drop the renamed one. The null and empty checks return before any schema
        // change.
        if (db == null || newColumns == null || newColumns.length < 1 || TextUtils.isEmpty(tableName)) {
            return;
        }

        // 查询数据库当前表列名
        Cursor dbCursor = db.rawQuery("select * from " + tableName, null);
        if (dbCursor == null) return;
        // Names come from the result shape of select *, so their order matches what select *
        // yields later in the copy step.
        String[] columnNames= dbCursor.getColumnNames();

        // 修改表名为一个过渡表
        String tempTableName = "_temp_" + tableName;
        String renameAlterSql = "alter table " + tableName + " rename to " + tempTableName;
        // The rename must follow the column read, which needs the original name, and precede the
        // create, so the new table can take that name.
        db.execSQL(renameAlterSql);

        if (columnNames.length < 1) return;

        // 创建新表
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("create table if not exists " + tableName + "(");
        for (int i=0; i < columnNames.length; i++) {
            if (i == 0) { // 第一列为主键列，自增
                // The first existing column, id in this schema, becomes integer primary key
                // autoincrement; every other column is declared by name only, with no type.
                stringBuffer.append(columnNames[i] + " integer primary key autoincrement,");
            } else {
                stringBuffer.append(columnNames[i] + ",");
            }
        }
        // Worked case: old columns id, startTime, ..., heartRates with newColumns {series} give
        // create table if not exists AGpsTrack(id integer primary key
        // autoincrement,startTime,...,heartRates,series).
        for (int i=0; i<newColumns.length; i++) {
            if (i == newColumns.length-1) {
                stringBuffer.append(newColumns[i] + ")");
            }else {
                stringBuffer.append(newColumns[i] + ",");
            }
        }
        db.execSQL(stringBuffer.toString());

        // 向新表导入过渡表
        StringBuffer intoValueBuffer = new StringBuffer();
        // select * returns the old columns in their original order and one ' ' literal is added
        // per new column, so positions line up with the new table; for {series} this builds insert
        // into AGpsTrack select *,' ' from _temp_AGpsTrack, setting series to a single space on
        // every copied row.
        intoValueBuffer.append("insert into " + tableName + " select *,");
        for (int i = 0; i < newColumns.length; i++) {
            if (i == newColumns.length - 1) {
                intoValueBuffer.append("' ' from " + tempTableName);
            } else {
                intoValueBuffer.append("' ',");
            }
        }
        db.execSQL(intoValueBuffer.toString());

        // 删除过渡表
        String dropString = "drop table " + tempTableName;
        // Dropping only after the copy keeps the rows until they exist in the new table.
        db.execSQL(dropString);

        dbCursor.close();
    }

    public void insertAGpsTrack(@NonNull AgpsTrack agpsTrack) {
        // Locking on the helper serialises the database methods of this instance, which matters
        // because each one closes the database when it finishes.
        synchronized (this) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.beginTransaction();
                // No id is supplied, so SQLite assigns one; SQLiteDatabase.insert reports failure
                // as -1 instead of throwing, and that value is only logged here.
                long row = db.insert(TABLE_NAME, null, newContentValues(agpsTrack));
                Logger.d("已插入新的Track记录: " + DateFormat.format("yyyy-MM-dd kk:mm:ss", agpsTrack.startTime) + "  row = " + row);
                db.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    public void updateAGpsTrackName(@NonNull AgpsTrack agpsTrack, String columnName) {
        // Writes agpsTrack.name into whichever column the caller names, usually KEY_NAME; a null
        // or empty column name returns before the database is opened.
        if (TextUtils.isEmpty(columnName)) return;

        synchronized (this) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues cvs = new ContentValues();
                cvs.put(columnName, agpsTrack.name);
                // Every row whose startTime matches is updated, so rows sharing a start time all
                // receive the same value.
                db.update(TABLE_NAME, cvs, whereStartTimeLike(agpsTrack.startTime), null);
                db.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    public void updateAGpsTrackExercise(@NonNull AgpsTrack agpsTrack) {
        synchronized (this) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues cvs = new ContentValues();
                // Overwrites the steps, calories, cadence and heart-rate figures and the
                // heart-rate string only; start time, name, source and track points keep their
                // stored values.
                cvs.put(KEY_STEPS, agpsTrack.steps);
                cvs.put(KEY_CALORIES, agpsTrack.calories);
                cvs.put(KEY_MAX_SF, agpsTrack.sfMax);
                cvs.put(KEY_AVG_SF, agpsTrack.sfAvg);
                cvs.put(KEY_MAX_HR, agpsTrack.heartRateMax);
                cvs.put(KEY_AVG_HR, agpsTrack.heartRateAvg);
                cvs.put(KEY_HEART_RATES, agpsTrack.heartRatesToJson());
                db.update(TABLE_NAME, cvs, whereStartTimeLike(agpsTrack.startTime), null);
                db.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    @Nullable
    public ArrayList<AgpsTrack> listAllAGpsTrack() {
        // Stays null, not an empty list, when the table has no rows or an IllegalStateException is
        // caught.
        ArrayList<AgpsTrack> agpsTrackList = null;

        synchronized (this) {
            SQLiteDatabase db = this.getReadableDatabase();
            try {
                db.beginTransaction();
                // Newest track first, ordered by startTime descending.
                Cursor c = db.query(TABLE_NAME, fastListColumns, null, null, null, null, KEY_START_TIME + " DESC", null);
                if (c.moveToFirst()) {
                    agpsTrackList = new ArrayList<>();
                    do {
                        // true because this cursor lacks the trackPoints and heartRates columns.
                        AgpsTrack agpsTrack = parseCursor(c, true);
                        agpsTrackList.add(agpsTrack);
                    } while (c.moveToNext());
                }
                c.close();
                db.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }

        return agpsTrackList;
    }

    // 仅查询指定运动的轨迹数据
    public void queryTrackPoints(@NonNull AgpsTrack agpsTrack) {
        // Fills the caller's object in place from the first matching row; when no row matches, the
        // object is left unchanged.
        synchronized (this) {
            SQLiteDatabase db = this.getReadableDatabase();
            try {
                db.beginTransaction();
                Cursor c = db.query(TABLE_NAME, new String[]{KEY_TRACK_POINTS}, whereStartTimeLike(agpsTrack.startTime), null, null, null, null, null);
                if (c.moveToFirst()) {
                    String trackPointsJson = c.getString(c.getColumnIndex(KEY_TRACK_POINTS));
                    agpsTrack.jsonToTrackPoints(trackPointsJson);
                }
                c.close();
                db.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Same pattern as queryTrackPoints, for the heartRates column.
     */
    public void queryHeartRates(@NonNull AgpsTrack agpsTrack) {
        synchronized (this) {
            SQLiteDatabase db = this.getReadableDatabase();
            try {
                db.beginTransaction();
                Cursor c = db.query(TABLE_NAME, new String[]{KEY_HEART_RATES}, whereStartTimeLike(agpsTrack.startTime), null, null, null, null, null);
                if (c.moveToFirst()) {
                    String heartRatesJson = c.getString(c.getColumnIndex(KEY_HEART_RATES));
                    agpsTrack.jsonToHeartRates(heartRatesJson);
                }
                c.close();
                db.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    public void queryPointsAndHrs(@NonNull AgpsTrack agpsTrack) {
        synchronized (this) {
            SQLiteDatabase db = this.getReadableDatabase();
            try {
                // Reads both string columns in one query; unlike the other reads it opens no
                // transaction and catches nothing, so any exception reaches the caller after the
                // database is closed.
                Cursor c = db.query(TABLE_NAME, new String[]{KEY_TRACK_POINTS, KEY_HEART_RATES}, whereStartTimeLike(agpsTrack.startTime), null, null, null, null, null);
                if (c.moveToFirst()) {
                    String trackPointsJson = c.getString(c.getColumnIndex(KEY_TRACK_POINTS));
                    agpsTrack.jsonToTrackPoints(trackPointsJson);
                    String heartRatesJson = c.getString(c.getColumnIndex(KEY_HEART_RATES));
                    agpsTrack.jsonToHeartRates(heartRatesJson);
                }
                c.close();
            } finally {
                db.close();
            }
        }
    }

    public boolean delete(AgpsTrack agpsTrack) {
        boolean isSuccessful = false;

        synchronized (this) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.beginTransaction();
                int count = db.delete(TABLE_NAME, whereStartTimeLike(agpsTrack.startTime), null);
                // Success means at least one row was removed; an unmatched start time or a caught
                // IllegalStateException returns false.
                if (count > 0) {
                    isSuccessful = true;
                }
                db.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }

        return isSuccessful;
    }

    private ContentValues newContentValues(AgpsTrack agpsTrack) {
        ContentValues values = new ContentValues();
        // ContentValues is keyed by column name, so this order need not match the table; track
        // points and heart rates are stored as the strings returned by trackPointsToJson and
        // heartRatesToJson.
        values.put(KEY_START_TIME, agpsTrack.startTime);
        values.put(KEY_END_TIME, agpsTrack.endTime);
        values.put(KEY_SPORT_TYPE, agpsTrack.sportType);
        values.put(KEY_DISTANCE, agpsTrack.distance);
        values.put(KEY_NAME, agpsTrack.name);
        values.put(KEY_DESC, agpsTrack.desc);
        values.put(KEY_SOURCE, agpsTrack.source);
        values.put(KEY_TRACK_POINTS, agpsTrack.trackPointsToJson());
        values.put(KEY_STEPS, agpsTrack.steps);
        values.put(KEY_CALORIES, agpsTrack.calories);
        values.put(KEY_MAX_SF, agpsTrack.sfMax);
        values.put(KEY_AVG_SF, agpsTrack.sfAvg);
        values.put(KEY_MAX_HR, agpsTrack.heartRateMax);
        values.put(KEY_AVG_HR, agpsTrack.heartRateAvg);
        values.put(KEY_SERIES, agpsTrack.series);
        values.put(KEY_HEART_RATES, agpsTrack.heartRatesToJson());
        return values;
    }

    private AgpsTrack parseCursor(Cursor c, boolean fastList) {
        // Each field is looked up by name through getColumnIndex, so cursor column order does not
        // matter, but every column read here must be in the cursor; fastList true skips the two
        // columns that fastListColumns omits.
        AgpsTrack agpsTrack = new AgpsTrack(0);
        agpsTrack.startTime = c.getLong(c.getColumnIndex(KEY_START_TIME));
        agpsTrack.endTime = c.getLong(c.getColumnIndex(KEY_END_TIME));
        agpsTrack.sportType = c.getInt(c.getColumnIndex(KEY_SPORT_TYPE));
        agpsTrack.distance = c.getDouble(c.getColumnIndex(KEY_DISTANCE));
        agpsTrack.name = c.getString(c.getColumnIndex(KEY_NAME));
        agpsTrack.desc = c.getString(c.getColumnIndex(KEY_DESC));
        agpsTrack.source = c.getString(c.getColumnIndex(KEY_SOURCE));
        agpsTrack.series = c.getString(c.getColumnIndex(KEY_SERIES));
        if (!fastList) {
            String trackPointsJson = c.getString(c.getColumnIndex(KEY_TRACK_POINTS));
            agpsTrack.jsonToTrackPoints(trackPointsJson);
            String heartRatesJson = c.getString(c.getColumnIndex(KEY_HEART_RATES));
            agpsTrack.jsonToHeartRates(heartRatesJson);
        }
        agpsTrack.steps = c.getInt(c.getColumnIndex(KEY_STEPS));
        agpsTrack.calories = c.getInt(c.getColumnIndex(KEY_CALORIES));
        agpsTrack.sfAvg = c.getInt(c.getColumnIndex(KEY_AVG_SF));
        agpsTrack.sfMax = c.getInt(c.getColumnIndex(KEY_MAX_SF));
        agpsTrack.heartRateAvg = c.getInt(c.getColumnIndex(KEY_AVG_HR));
        agpsTrack.heartRateMax = c.getInt(c.getColumnIndex(KEY_MAX_HR));
        return agpsTrack;
    }

    private String whereStartTimeLike(long startTime) {
        // Builds a LIKE filter with no wildcards, so it matches the number's text exactly:
        // startTime 1500 gives startTime like '1500'.
        return KEY_START_TIME + " like '" + startTime + "'";
    }

    public void clearTable() {
        synchronized (this) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                // Deletes every row but keeps the table and its schema; unlike the other methods,
                // any exception is caught here.
                String dropTableSql = "delete from " + TABLE_NAME;
                db.execSQL(dropTableSql);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                db.close();
            }
        }
    }
}
