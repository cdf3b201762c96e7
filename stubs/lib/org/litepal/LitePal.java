// Stand-in for LitePal's org.litepal.LitePal, not the real library: the static entry to the row tables (queries and
// deletes), with only the calls this app makes.
package org.litepal;

import java.util.Arrays;
import java.util.List;

public class LitePal {

    public static FluentQuery select(String... columns) {
        return new FluentQuery().select(columns);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> List<T> findAll(Class<T> rowClass) {
        return new FluentQuery().find(rowClass);
    }

    public static <T> T findFirst(Class<T> rowClass) {
        return new FluentQuery().findFirst(rowClass);
    }

    /** Deletes the rows matching conditions (SQL condition, then the values of its '?'), or all rows; returns how many. */
    public static int deleteAll(Class<?> rowClass, String... conditions) {
        return Tables.open(rowClass).delete(Tables.name(rowClass),
                conditions.length > 0 ? conditions[0] : null,
                conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null);
    }
}
