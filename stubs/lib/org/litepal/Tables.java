// Stand-in for LitePal's table handling, not the real library: one SQLite database behind all LitePal rows, with a
// table per row class (named as the class) whose columns are made from the class's fields by reflection. A field
// named "id" is the table's primary key.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;
import org.litepal.exceptions.LitePalSupportException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens one database per application context and, on the first use of a row class, creates that
 * class's table from its fields and those of its superclasses up to LitePalSupport, caching the
 * fields by lower-case column name in sColumns. values turns a row's fields into ContentValues,
 * with booleans stored as 0 or 1. read fills new rows from a cursor by matching column names, and
 * setId writes a generated id back. setId and read look up sColumns without opening, so open must
 * have run for that class first.
 */
public final class Tables {

    private static final String DATABASE_NAME = "litepal.db";

    private static Context sContext;
    private static SQLiteDatabase sDatabase;
    // field (incl. "id") by lower-case column name, per row class whose table is made
    private static final Map<Class<?>, Map<String, Field>> sColumns = new ConcurrentHashMap<>();

    private Tables() {
    }

    /** The database, with the table of the row class made if it is not there yet. */
    public static synchronized SQLiteDatabase open(Class<?> rowClass) {
        Context context = LitePalApplication.getContext();
        if (context == null) {
            throw new LitePalSupportException("no LitePalApplication", null);
        }
        if (sDatabase == null || sContext != context) {
            sDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            sContext = context;
            sColumns.clear();
        }
        if (!sColumns.containsKey(rowClass)) {
            Map<String, Field> columns = new HashMap<>();
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name(rowClass))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Class<?> c = rowClass; c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    String type = sqlType(field.getType());
                    if (type == null || (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0
                            || field.isSynthetic()) {
                        continue;
                    }
                    String column = field.getName().toLowerCase(Locale.ROOT);
                    field.setAccessible(true);
                    // A repeated lower-case name adds no second column, and neither does id, which
                    // the CREATE already declares; put still replaces the field mapped to that
                    // name.
                    if (columns.put(column, field) == null && !column.equals("id")) {
                        sql.append(", ").append(column).append(' ').append(type);
                    }
                }
            }
            sDatabase.execSQL(sql.append(')').toString());
            sColumns.put(rowClass, columns);
        }
        return sDatabase;
    }

    public static String name(Class<?> rowClass) {
        return rowClass.getSimpleName();
    }

    /**
     * The row's column values: all of them, or (changedOnly) those that differ from a new row's and those named in
     * toDefault (given their new-row value). The id is never among them.
     */
    public static ContentValues values(Object row, boolean changedOnly, Collection<String> toDefault) {
        open(row.getClass());
        ContentValues values = new ContentValues();
        try {
            Object fresh = changedOnly ? create(row.getClass()) : null;
            for (Map.Entry<String, Field> column : sColumns.get(row.getClass()).entrySet()) {
                String key = column.getKey();
                Field field = column.getValue();
                Object value = field.get(row);
                if (key.equals("id")) {
                    continue;
                }
                if (changedOnly && Objects.deepEquals(value, field.get(fresh))) {
                    if (!toDefault.contains(key)) {
                        continue;
                    }
                    value = field.get(fresh);
                }
                if (value == null) {
                    values.putNull(key);
                } else if (value instanceof Boolean) {
                    values.put(key, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(key, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(key, ((Number) value).longValue());
                } else if (value instanceof byte[]) {
                    values.put(key, (byte[]) value);
                } else {
                    values.put(key, value.toString());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new LitePalSupportException("cannot read " + row.getClass().getName(), e);
        }
        return values;
    }

    /** Sets the row's "id" field, if it has one. */
    public static void setId(Object row, long id) {
        Field field = sColumns.get(row.getClass()).get("id");
        try {
            if (field != null) {
                set(field, row, id);
            }
        } catch (IllegalAccessException e) {
            throw new LitePalSupportException("cannot set id of " + row.getClass().getName(), e);
        }
    }

    /** The cursor's rows as new objects of the row class. */
    public static <T> List<T> read(Class<T> rowClass, Cursor cursor) {
        Map<String, Field> columns = sColumns.get(rowClass);
        List<T> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                T row = create(rowClass);
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Field field = columns.get(cursor.getColumnName(i).toLowerCase(Locale.ROOT));
                    if (field == null || cursor.isNull(i)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(row, cursor.getString(i));
                    } else if (type == byte[].class) {
                        field.set(row, cursor.getBlob(i));
                    } else if (type == float.class || type == Float.class) {
                        field.set(row, cursor.getFloat(i));
                    } else if (type == double.class || type == Double.class) {
                        field.set(row, cursor.getDouble(i));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(row, cursor.getLong(i) != 0);
                    } else {
                        set(field, row, cursor.getLong(i));
                    }
                }
                // The id column is also passed to assignBaseObjId, even when the row class has no
                // id field.
                int id = cursor.getColumnIndex("id");
                if (id >= 0 && row instanceof LitePalSupport) {
                    ((LitePalSupport) row).assignBaseObjId(cursor.getLong(id));
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new LitePalSupportException("cannot make " + rowClass.getName(), e);
        }
        return rows;
    }

    private static void set(Field field, Object row, long value) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(row, (int) value);
        } else if (type == short.class || type == Short.class) {
            field.set(row, (short) value);
        } else if (type == byte.class || type == Byte.class) {
            field.set(row, (byte) value);
        } else {
            field.set(row, value);
        }
    }

    private static <T> T create(Class<T> rowClass) throws ReflectiveOperationException {
        Constructor<T> constructor = rowClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == byte[].class) {
            return "BLOB";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        } else if (type.isPrimitive() || type == Integer.class || type == Long.class || type == Short.class
                || type == Byte.class || type == Boolean.class) {
            // A char field gets no column type, so it is left out of the table.
            return type == char.class ? null : "INTEGER";
        }
        return null;
    }
}
