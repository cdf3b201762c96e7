// Stand-in for LitePal's org.litepal.crud.LitePalSupport, not the real library: the base of a row class, stored in
// the table made from its fields (see org.litepal.Tables). As in LitePal, update and updateAll write only the fields
// whose values differ from a new row's, plus those named by setToDefault.
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.Tables;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LitePalSupport {

    private final Set<String> fieldsToSetToDefault = new HashSet<>();

    // the id of the row this object was saved as or read from; 0 while it is a new object
    private long baseObjId;

    /**
     * A new object: inserts the row with all its fields and sets its "id" field, if it has one. One saved before or
     * read from the table: writes all its fields to that row.
     */
    public boolean save() {
        if (baseObjId > 0) {
            return Tables.open(getClass()).update(Tables.name(getClass()), Tables.values(this, false, null),
                    "id = ?", new String[]{String.valueOf(baseObjId)}) == 1;
        }
        long id = Tables.open(getClass()).insert(Tables.name(getClass()), null, Tables.values(this, false, null));
        if (id != -1) {
            Tables.setId(this, id);
            baseObjId = id;
        }
        return id != -1;
    }

    /** The row this object was read from (set by Tables when it reads rows). */
    public void assignBaseObjId(long id) {
        baseObjId = id;
    }

    /** Writes the changed fields to the row with this id; returns how many rows changed. */
    public int update(long id) {
        return update("id = ?", new String[]{String.valueOf(id)});
    }

    /** Writes the changed fields to every row of the table; returns how many rows changed. */
    public int updateAll() {
        return update(null, null);
    }

    /** Makes update/updateAll write this field's new-row value too. */
    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName.toLowerCase(Locale.ROOT));
    }

    private int update(String where, String[] args) {
        ContentValues values = Tables.values(this, true, fieldsToSetToDefault);
        if (values.size() == 0) {
            return 0;
        }
        return Tables.open(getClass()).update(Tables.name(getClass()), values, where, args);
    }
}
