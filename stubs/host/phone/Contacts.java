/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), not the real one: it keeps names by
 * number and answers the PhoneLookup filter query (content://com.android.contacts/phone_lookup/NUMBER).
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import java.util.HashMap;
import java.util.Map;

public class Contacts extends ContentProvider {

    public static final Map<String, String> NAMES = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String number = uri.getLastPathSegment();
        String[] columns = projection != null ? projection : new String[]{PhoneLookup._ID, PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Any URI but phone_lookup gives an empty cursor here, unlike the real contacts provider,
        // which also serves its other tables.
        if (uri.getPath().startsWith("/phone_lookup/") && NAMES.containsKey(number)) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals(PhoneLookup._ID)) row[i] = 1;
                else if (columns[i].equals(PhoneLookup.NUMBER)) row[i] = number;
                else if (columns[i].equals(PhoneLookup.DISPLAY_NAME)) row[i] = NAMES.get(number);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored; the real provider inserts the row.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
