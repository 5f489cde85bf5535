// Stand-in for the device's calendar provider (CalendarContract), which is part of the host, not
// of this app: an in-memory table per path (calendars, events) that answers the inserts, queries,
// updates and deletes that the app's calendar helpers make. Registered for the calendar authority
// by the Robolectric host (tests and the launcher).
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CalendarProvider extends ContentProvider {
    private final Map<String, Map<Long, ContentValues>> mTables = new HashMap<String, Map<Long, ContentValues>>();
    private long mNextId = 1;

    private Map<Long, ContentValues> table(Uri uri) {
        String name = uri.getPathSegments().get(0);
        Map<Long, ContentValues> table = mTables.get(name);
        if (table == null) {
            table = new LinkedHashMap<Long, ContentValues>();
            mTables.put(name, table);
        }
        return table;
    }

    /** The rows that a uri names: one row for .../table/id, else the whole table. */
    private List<Long> ids(Uri uri) {
        List<Long> ids = new ArrayList<Long>();
        if (uri.getPathSegments().size() > 1) {
            long id = ContentUris.parseId(uri);
            if (table(uri).containsKey(id)) {
                ids.add(id);
            }
        } else {
            ids.addAll(table(uri).keySet());
        }
        return ids;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = mNextId++;
        ContentValues row = new ContentValues(values);
        row.put("_id", id);
        table(uri).put(id, row);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (long id : ids(uri)) {
            ContentValues row = table(uri).get(id);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<Long> ids = ids(uri);
        for (long id : ids) {
            table(uri).get(id).putAll(values);
        }
        return ids.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Long> ids = ids(uri);
        for (long id : ids) {
            table(uri).remove(id);
        }
        return ids.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
