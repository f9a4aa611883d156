/*
 * Stand-in for Android's media store, which Robolectric lacks: a ContentProvider for authority
 * "media" on SQLite. It keeps the external audio media; artists and albums are derived from them,
 * and genres and playlists have members that a run can insert.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class MediaProvider extends ContentProvider {
	private static final int AUDIO = 1, AUDIO_ID = 2, ARTISTS = 3, ALBUMS = 4, GENRES = 5, GENRE_MEMBERS = 6,
			PLAYLISTS = 7, PLAYLIST_MEMBERS = 8;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// The volume segment matches any name, and every volume shares the same tables, unlike
		// Android, which keeps internal and external volumes apart.
		MATCHER.addURI("media", "*/audio/media", AUDIO);
		MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
		MATCHER.addURI("media", "*/audio/artists", ARTISTS);
		MATCHER.addURI("media", "*/audio/albums", ALBUMS);
		MATCHER.addURI("media", "*/audio/genres", GENRES);
		MATCHER.addURI("media", "*/audio/genres/#/members", GENRE_MEMBERS);
		MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
		MATCHER.addURI("media", "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
	}
	/** what each kind of uri reads, and the table its inserts go to */
	private static final String[] READ = { null, "audio", "audio", "artist_info", "album_info", "genres",
			"genre_members", "playlists", "playlist_members" };
	private static final String[] WRITE = { null, "audio", "audio", null, null, "genres", "genre_map", "playlists",
			"playlist_map" };

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// Unnamed, the database lives in memory and starts empty on each run, unlike the phone's
		// media store, which persists.
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
						+ " mime_type TEXT, _size INTEGER, duration INTEGER, artist TEXT, album TEXT, artist_id INTEGER,"
						+ " album_id INTEGER, is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
						+ " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)");
				db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE)");
				// The key columns hold the plain name here, whereas Android's artist_key and
				// album_key are derived collation keys.
				db.execSQL("CREATE VIEW artist_info AS SELECT artists._id AS _id, artists.artist AS artist,"
						+ " artists.artist AS artist_key, COUNT(audio._id) AS number_of_tracks"
						+ " FROM artists JOIN audio ON audio.artist_id = artists._id GROUP BY artists._id");
				db.execSQL("CREATE VIEW album_info AS SELECT albums._id AS _id, albums.album AS album,"
						+ " albums.album AS album_key, COUNT(audio._id) AS numsongs"
						+ " FROM albums JOIN audio ON audio.album_id = albums._id GROUP BY albums._id");
				db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
				db.execSQL("CREATE TABLE genre_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, genre_id INTEGER, audio_id INTEGER)");
				db.execSQL("CREATE VIEW genre_members AS SELECT audio.*, genre_map.genre_id AS genre_id,"
						+ " genre_map.audio_id AS audio_id FROM genre_map JOIN audio ON audio._id = genre_map.audio_id");
				db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
				db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
						+ " audio_id INTEGER, play_order INTEGER)");
				db.execSQL("CREATE VIEW playlist_members AS SELECT audio.*, playlist_map.playlist_id AS playlist_id,"
						+ " playlist_map.audio_id AS audio_id, playlist_map.play_order AS play_order"
						+ " FROM playlist_map JOIN audio ON audio._id = playlist_map.audio_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	private static int match(Uri uri) {
		int code = MATCHER.match(uri);
		if (code == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("unknown uri " + uri);
		}
		return code;
	}

	/** the condition the uri itself sets (a row id, or the genre or playlist of members) */
	private static String uriWhere(int code) {
		return code == AUDIO_ID ? "_id=?" : code == GENRE_MEMBERS ? "genre_id=?" : code == PLAYLIST_MEMBERS
				? "playlist_id=?" : null;
	}

	private static String uriArg(Uri uri, int code) {
		return code == AUDIO_ID ? uri.getLastPathSegment() : uri.getPathSegments().get(3);
	}

	private static String where(int code, String selection) {
		String own = uriWhere(code);
		if (own == null) {
			return selection;
		}
		return selection == null || selection.length() == 0 ? own : own + " AND (" + selection + ")";
	}

	private static String[] args(Uri uri, int code, String[] selectionArgs) {
		if (uriWhere(code) == null) {
			return selectionArgs;
		}
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] all = new String[count + 1];
		all[0] = uriArg(uri, code);
		for (int i = 0; i < count; i++) {
			all[i + 1] = selectionArgs[i];
		}
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int code = match(uri);
		return db.query(READ[code], projection, where(code, selection), args(uri, code, selectionArgs), null,
				null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// Artists, albums, genres and playlists all get the audio directory type here, whereas
		// Android gives each its own type.
		if (match(uri) != AUDIO_ID) {
			return "vnd.android.cursor.dir/audio";
		}
		Cursor c = query(uri, new String[] { "mime_type" }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = match(uri);
		values = new ContentValues(values);
		if (code == GENRE_MEMBERS) {
			values.put("genre_id", uriArg(uri, code));
		} else if (code == PLAYLIST_MEMBERS) {
			values.put("playlist_id", uriArg(uri, code));
		}
		linkArtistAndAlbum(values);
		// No change is reported to content observers here, unlike Android's provider.
		return ContentUris.withAppendedId(uri, db.insertOrThrow(WRITE[code], null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int code = match(uri);
		values = new ContentValues(values);
		linkArtistAndAlbum(values);
		return db.update(WRITE[code], values, where(code, selection), args(uri, code, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = match(uri);
		return db.delete(WRITE[code], where(code, selection), args(uri, code, selectionArgs));
	}

	/** gives a media row the ids of its artist and album, adding them where they are new */
	private void linkArtistAndAlbum(ContentValues values) {
		if (values.getAsString("artist") != null) {
			values.put("artist_id", idOf("artists", "artist", values.getAsString("artist")));
		}
		if (values.getAsString("album") != null) {
			values.put("album_id", idOf("albums", "album", values.getAsString("album")));
		}
	}

	private long idOf(String table, String column, String name) {
		ContentValues row = new ContentValues();
		row.put(column, name);
		db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_IGNORE);
		Cursor c = db.query(table, new String[] { "_id" }, column + "=?", new String[] { name }, null, null, null);
		try {
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}
}
