// Stand-in for LitePal's org.litepal.FluentQuery, not the real library: a query of a row class's table, built by
// select/where/order/limit/offset and run by find/findFirst.
package org.litepal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

/**
 * Stores the parts of a SELECT and builds the SQL only in find: the table comes from Tables.open,
 * the where values bind to its '?', and an offset without a limit gets LIMIT -1, which SQLite
 * reads as no limit.
 */
public class FluentQuery {

    private String[] mColumns;
    private String[] mConditions;
    private String mOrderBy;
    private Integer mLimit;
    private Integer mOffset;

    FluentQuery select(String... columns) {
        mColumns = columns;
        return this;
    }

    /** conditions[0] is the SQL condition, the rest are the values of its '?'. */
    public FluentQuery where(String... conditions) {
        mConditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        mOrderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        mLimit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        mOffset = value;
        return this;
    }

    public <T> List<T> find(Class<T> rowClass) {
        SQLiteDatabase db = Tables.open(rowClass);
        StringBuilder sql = new StringBuilder("SELECT ")
                .append(mColumns == null ? "*" : "id, " + String.join(", ", mColumns))
                .append(" FROM ").append(Tables.name(rowClass));
        String[] args = null;
        if (mConditions != null && mConditions.length > 0) {
            sql.append(" WHERE ").append(mConditions[0]);
            args = Arrays.copyOfRange(mConditions, 1, mConditions.length);
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit != null || mOffset != null) {
            sql.append(" LIMIT ").append(mLimit == null ? -1 : mLimit);
            if (mOffset != null) {
                sql.append(" OFFSET ").append(mOffset);
            }
        }
        try (Cursor cursor = db.rawQuery(sql.toString(), args)) {
            return Tables.read(rowClass, cursor);
        }
    }

    public <T> T findFirst(Class<T> rowClass) {
        mLimit = 1;
        List<T> rows = find(rowClass);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
