/*
 * Exposes InteriorDatabaseHelper's database as a ContentProvider in which the last path segment of
 * each URI names the table to use. onCreate gets the shared helper once, and every operation then
 * takes the database from it and runs the matching SQLiteDatabase call. Writes notify observers of
 * the URI. Single delete, insert and update calls log exceptions instead of throwing them and
 * return 0 or null.
 */
package com.dalsatra.nixpaintComex.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class DatabaseProvider extends ContentProvider {

	private static final String TAG = DatabaseProvider.class.getCanonicalName();
	InteriorDatabaseHelper dbHelper;
	Context context;

	@Override
	public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
		// A URI with no path segments gives a null table and the method returns -1 without
		// touching the database.
		String table = uri.getLastPathSegment();

		if (table == null) {
			return -1;
		}

		SQLiteDatabase db = dbHelper.getDatabase();
		db.beginTransaction();
		int inserted = 0;

		for (ContentValues values : valuesArray) {
			// Only rows where insert does not return -1 are counted, so passing three values where
			// one fails returns 2.
			if (db.insert(table, null, values) != -1) {
				inserted++;
			}
		}

		// All rows are committed together in one transaction, and observers are notified once for
		// the whole batch.
		db.setTransactionSuccessful();
		db.endTransaction();
		context.getContentResolver().notifyChange(uri, null);

		return inserted;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getDatabase();
		String table = uri.getLastPathSegment();
		int count = 0;

		try {
			count = db.delete(table, selection, selectionArgs);
			context.getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return count;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME types are declared for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getDatabase();
		String table = uri.getLastPathSegment();
		long id = -1;

		try {
			id = db.insert(table, null, values);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		// On success the new row id is appended to the caller's URI; for example, id 7 gives that
		// URI followed by "/7".
		if (id != -1) {
			context.getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, id);
		}

		return null;
	}

	@Override
	public boolean onCreate() {
		context = getContext();
		dbHelper = InteriorDatabaseHelper.getInstance(context);

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getDatabase();
		// The query runs as DISTINCT, so duplicate rows in the projection are merged, and the
		// cursor is registered to refresh on changes to the URI.
		Cursor c = db.query(true, uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder, null);
		c.setNotificationUri(context.getContentResolver(), uri);

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getDatabase();
		String table = uri.getLastPathSegment();
		int count = 0;

		try {
			count = db.update(table, values, selection, selectionArgs);
			context.getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return count;
	}

}
