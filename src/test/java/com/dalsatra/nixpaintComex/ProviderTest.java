/*
 * Drives the app's content provider through the activity's ContentResolver on the swatch and
 * library list URIs. It checks the returned URIs, affected-row counts, query counts and change
 * notifications, and that an unknown list or a bare authority is refused with null, 0 or -1. The
 * swatch counts assume the list is empty when each test starts, since three inserts then count as
 * three rows.
 */
package com.dalsatra.nixpaintComex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.dalsatra.nixpaintComex.util.ProviderUris;

import org.junit.Test;

/** The content provider: insert, bulkInsert, query, update and delete on both lists. */
public class ProviderTest extends AppTest {

    /**
     * Every swatch row has the same brand and colour; only customer and room vary, so update and
     * delete can select rows by customer or by id.
     */
    private static ContentValues swatch(String customer, String room) {
        ContentValues values = new ContentValues();
        values.put("brand_name", "Terra Color");
        values.put("color_name", "Soft Teal");
        values.put("customer_name", customer);
        values.put("room_name", room);
        return values;
    }

    /**
     * Returns the query's row count and closes the cursor through try-with-resources. A null
     * cursor would end the test with a NullPointerException here.
     */
    private int count(ContentResolver resolver, Uri uri, String selection, String... args) {
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void insertsQueriesUpdatesAndDeletes() throws Exception {
        start();
        ContentResolver resolver = activity.getContentResolver();
        // A one-element array lets the anonymous observer change a counter captured from this
        // method. The observer is registered for descendants, so notifications on row URIs count
        // as well.
        int[] changes = {0};
        resolver.registerContentObserver(ProviderUris.swatchesListUri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        Uri inserted = resolver.insert(ProviderUris.swatchesListUri, swatch("Ana", "Kitchen"));
        long id = ContentUris.parseId(inserted);
        // Removing "/" plus the id must leave the list URI, meaning the new id is appended as the
        // last path segment; id 1 gives the list URI followed by "/1".
        assertEquals(ProviderUris.swatchesListUri.toString(), inserted.toString().replace("/" + id, ""));
        assertEquals(1, changes[0]);
        resolver.bulkInsert(ProviderUris.swatchesListUri, new ContentValues[]{swatch("Ben", "Office"), swatch("Ben", "Hall")});
        assertEquals(3, count(resolver, ProviderUris.swatchesListUri, null));
        // Inserting two rows in one bulkInsert call raises the counter by one, not two.
        assertEquals(2, changes[0]);

        ContentValues rename = new ContentValues();
        rename.put("customer_name", "Bea");
        // update returns the number of rows changed; both rows for the one customer are renamed.
        assertEquals(2, resolver.update(ProviderUris.swatchesListUri, rename, "customer_name = ?", new String[]{"Ben"}));
        assertEquals(2, count(resolver, ProviderUris.swatchesListUri, "customer_name = ?", "Bea"));
        assertEquals(3, changes[0]);

        assertEquals(1, resolver.delete(ProviderUris.swatchesListUri, "_id = ?", new String[]{String.valueOf(id)}));
        assertEquals(4, changes[0]);
        assertEquals(2, count(resolver, ProviderUris.swatchesListUri, null));
        // The library list holds 105 rows, 35 of them for one brand, and the swatch edits above do
        // not touch it.
        assertEquals(105, count(resolver, ProviderUris.libraryListUri, null));
        assertEquals(35, count(resolver, ProviderUris.libraryListUri, "brand_name = ?", "Terra Color"));
    }

    @Test
    public void badTablesAreRefused() throws Exception {
        start();
        ContentResolver resolver = activity.getContentResolver();
        Uri unknown = Uri.parse("content://com.dalsatra.nixpaintComex/no_such_list");
        // For a path the provider does not know, insert gives null and update and delete change
        // nothing. bulkInsert on the authority with no path gives -1 even with an empty array.
        assertNull(resolver.insert(unknown, swatch("Ana", "Kitchen")));
        assertEquals(0, resolver.update(unknown, swatch("Ana", "Kitchen"), null, null));
        assertEquals(0, resolver.delete(unknown, null, null));
        assertEquals(-1, resolver.bulkInsert(Uri.parse("content://com.dalsatra.nixpaintComex"), new ContentValues[0]));
    }
}
