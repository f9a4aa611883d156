/*
 * Backs the saved ringtone list with one SQLite table. Each call goes to that table whatever the
 * uri's path is. Each change notifies observers of the uri it was given, and query registers its
 * cursors on their uri. The helper is made in onCreate, and the table is created when the database
 * is first opened.
 */
package times.fun.animal.lib;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's own list of saved ringtones: the sounds that were enjoyed or saved by the editor.
 */
public class MyRingtone extends ContentProvider {
	public static final String AUTHORITY = "times.fun.animal.myringtone";
	/**
	 * The uri clients use; insert builds the uris it returns on it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/ringtones");
	private static final String TABLE = "ringtones";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "myringtone.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The column names match what RingdroidEditActivity writes and what
				// RingdroidSelectActivity reads for code 47, and _id is what the list's cursor
				// adapter needs.
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT,"
						+ " _data TEXT, mimetype TEXT, lastmod TEXT, artist TEXT, album TEXT, lyric TEXT, title TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		// Lets a cursor from here refresh when insert, update or delete notifies this uri.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.times.fun.animal.ringtone";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// e.g. row id 7 gives the content uri ending in /ringtones/7.
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The row count returned here is what RingdroidEditActivity checks to decide whether to
		// insert.
		int count = mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
