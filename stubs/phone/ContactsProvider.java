/*
 * Stand-in for Android's contacts, which Robolectric lacks: a ContentProvider for
 * ContactsContract.AUTHORITY on SQLite, with the contact columns the app reads and the custom
 * ringtone it writes.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// Unnamed, the database lives in memory and starts empty on each run, unlike the phone's
		// contacts, which persist.
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
						+ " custom_ringtone TEXT, starred INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	/** contacts/ID narrows the selection to that contact */
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		String own = "_id=" + ContentUris.parseId(uri);
		return selection == null ? own : own + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("contacts", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// A single contact's uri also gets the directory type here, where Android gives
		// vnd.android.cursor.item/contact.
		return "vnd.android.cursor.dir/contact";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insertOrThrow("contacts", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("contacts", values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("contacts", where(uri, selection), selectionArgs);
	}
}
