package times.fun.animal.list;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Adds sound files to the media store as ringtones, alarms or notifications, and removes them.
 */
public class Ringtone {
	private static final Uri MEDIA_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

	public static Uri insertRingtone(ContentResolver resolver, String path, String name) {
		return insert(resolver, path, name, MediaStore.Audio.Media.IS_RINGTONE);
	}

	public static Uri insertAlarm(ContentResolver resolver, String path, String name) {
		return insert(resolver, path, name, MediaStore.Audio.Media.IS_ALARM);
	}

	public static Uri insertNotification(ContentResolver resolver, String path, String name) {
		return insert(resolver, path, name, MediaStore.Audio.Media.IS_NOTIFICATION);
	}

	/** Removes the media-store row of path and the file itself. */
	public static void deleteRingtone(ContentResolver resolver, String name, String path) {
		resolver.delete(MEDIA_URI, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
		new File(path).delete();
	}

	/**
	 * Flags the row that path already has, or adds one for it, and returns its uri.
	 */
	private static Uri insert(ContentResolver resolver, String path, String name, String flag) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, name);
		values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(flag, true);

		String[] args = new String[] { path };
		Cursor c = resolver.query(MEDIA_URI, new String[] { MediaStore.Audio.Media._ID },
				MediaStore.MediaColumns.DATA + "=?", args, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					resolver.update(MEDIA_URI, values, MediaStore.MediaColumns.DATA + "=?", args);
					return ContentUris.withAppendedId(MEDIA_URI, c.getLong(0));
				}
			} finally {
				c.close();
			}
		}
		return resolver.insert(MEDIA_URI, values);
	}
}
