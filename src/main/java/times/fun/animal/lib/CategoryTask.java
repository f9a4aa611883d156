/*
 * Builds three static lists from MediaStore on a background thread. Artists and albums each get a
 * row with their count of music tracks, and only if that count is above zero. Folders get the
 * number of music files whose path falls in them. bReady is cleared when a run starts and set when
 * it finishes, and CategoryActivity reads the lists directly when bReady is already true.
 * Otherwise it reads them after onPostExecute calls CT_OnEnd. Listener callbacks run on the UI
 * thread: CT_OnBegin before the work starts, and CT_OnEnd after it.
 */
package times.fun.animal.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryTask extends AsyncTask<Context, Integer, Long> 
{
	private Listener mListener = null;
	/**
	 * False before any run and while a run is in progress. It becomes true at the end of
	 * doInBackground, even when the queries returned null cursors.
	 */
	public static boolean bReady = false;
	/**
	 * Each run assigns new list instances, so a reader still holding an old reference keeps seeing
	 * the old data.
	 */
	public static ArrayList<HashMap<String,Object>> mArtistsList;
	public static ArrayList<HashMap<String,Object>> mAlbumsList;
	public static ArrayList<HashMap<String,Object>> mFoldersList;
	
	public interface Listener
	{
		public void CT_OnBegin();
		public void CT_OnCategoryReady();
		public void CT_OnEnd(boolean bError);
	}
	
	public CategoryTask(Listener listener) 
	{
		mListener = listener;
	}
	
	@Override
	protected Long doInBackground(Context... params) 
	{
		Log.i("CategoryTask", "starting........");
		// The Context is used only to reach the content resolver.
		Context mContext = params[0];
		bReady = false;
		mArtistsList = new ArrayList<HashMap<String,Object>>();
		
		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Audio.Artists.ARTIST + " != ''");
		String[] colsArtist = new String[] {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS};
		String sortOrder = MediaStore.Audio.Artists.ARTIST_KEY;
		String whereclause = where.toString();
		Cursor artistsList = mContext.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, colsArtist, whereclause, null, sortOrder);
		if (artistsList != null) {
			if (artistsList.getCount() > 0) {
				artistsList.moveToFirst();
				while (!artistsList.isAfterLast()) {
					// count the music tracks of this artist
					StringBuilder artistWhere = new StringBuilder();
					artistWhere.append(MediaStore.Audio.Media.TITLE + " != ''");
					artistWhere.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
					// sqlEscapeString wraps the name in quotes and doubles any embedded quote, so
					// a name such as it's becomes 'it''s' and the clause stays valid.
					artistWhere.append(" AND " + MediaStore.Audio.Media.ARTIST + "=" + DatabaseUtils.sqlEscapeString(artistsList.getString(artistsList.getColumnIndex(MediaStore.Audio.Artists.ARTIST))));
					
					String[] cols = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};
					Cursor cur = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, artistWhere.toString(), null, null);
					if (cur != null) {
						if (cur.getCount() > 0) {
							 
							// The count is stored as an Integer here; folder counts start out as a
							// String.
							HashMap<String,Object> row = new HashMap<String,Object>();
							row.put(MediaStore.Audio.Artists.ARTIST, artistsList.getString(artistsList.getColumnIndex(MediaStore.Audio.Artists.ARTIST)));
							row.put("count", cur.getCount());
							mArtistsList.add(row);
						}
						cur.close();
					}
					artistsList.moveToNext();
				}
			}
			
			artistsList.close();
		}
		
		if (artistsList != null) artistsList.close();
		 
		mAlbumsList = new ArrayList<HashMap<String,Object>>();
		StringBuilder albumWhere = new StringBuilder();
		albumWhere.append(MediaStore.Audio.Albums.ALBUM + " != ''");
		String[] colsAlbum = new String[] {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.NUMBER_OF_SONGS};
		sortOrder = MediaStore.Audio.Albums.ALBUM_KEY;
		whereclause = albumWhere.toString();
		Cursor albumsList = mContext.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, colsAlbum, whereclause, null, sortOrder);
		if (albumsList != null) {
			if (albumsList.getCount() > 0) {
				albumsList.moveToFirst();
				while (!albumsList.isAfterLast()) {
					// count the music tracks of this album
					StringBuilder albumWhere2 = new StringBuilder();
					albumWhere2.append(MediaStore.Audio.Media.TITLE + " != ''");
					albumWhere2.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
					// The album _ID is appended unquoted because it is a numeric key.
					albumWhere2.append(" AND " + MediaStore.Audio.Media.ALBUM_ID + "=" + albumsList.getString(albumsList.getColumnIndex(MediaStore.Audio.Albums._ID)));
					
					String[] cols = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};
					Cursor cur = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, albumWhere2.toString(), null, null);
					if (cur != null) {
						if (cur.getCount() > 0) {
							HashMap<String,Object> row = new HashMap<String,Object>();
							row.put(MediaStore.Audio.Albums.ALBUM, albumsList.getString(albumsList.getColumnIndex(MediaStore.Audio.Albums.ALBUM)));
							row.put("count", cur.getCount());
							mAlbumsList.add(row);
						}
						cur.close();
					}
					albumsList.moveToNext();
				}
			}
			
			albumsList.close();
		}
		if (albumsList != null) albumsList.close();

		// A single query over all music files. Each file's directory is its path up to the last
		// slash, so /sdcard/music/a.mp3 is counted under /sdcard/music.
		mFoldersList = new ArrayList<HashMap<String,Object>>();
		StringBuilder where2 = new StringBuilder();
		where2.append(MediaStore.Audio.Media.TITLE + " != ''");
		where2.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
		String[] cols = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA};
		whereclause = where2.toString();
		Cursor cur = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, whereclause, null, null);
		if (cur != null && cur.getCount() > 0) {
			int colData = -1;
			String data, directory;
			
			for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				boolean newrec = true;
				colData = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
				data = cur.getString(colData);
				directory = data.substring(0, data.lastIndexOf("/"));
				
				// Linear search over the folders found so far, so the cost grows with the number
				// of files times the number of folders.
				for (HashMap<String,Object> record : mFoldersList)
				{
					if(record.get("directory").equals(directory))
					{
						// Counts start as the String "1" and become Integers once incremented, and
						// parsing toString handles both forms: "1" becomes 2, then 3. The display
						// shows either form through textRepresentation.
						record.put("count", Integer.parseInt(record.get("count").toString())+1);

						newrec = false;
						break;
					}
				}
				if(newrec == true)
				{
					HashMap<String,Object> row = new HashMap<String,Object>();
					row.put("directory", directory);
					row.put("count", "1");
					mFoldersList.add(row);
				}
			}
		}
		if (cur != null) cur.close(); 
		 
		 
		bReady = true;

		// Always returns 1, so the listener's CT_OnEnd receives false.
		return 1L;
	}

	protected void onPreExecute() {
		if (mListener != null)
		{
			mListener.CT_OnBegin();
		}
	}
	
	protected void onProgressUpdate(Integer... progress) {
		if (mListener != null)
		{
		}
	}

	protected void onPostExecute(Long result) {
		if (mListener != null)
		{
			// The error flag is true only when the result is something other than 1.
			mListener.CT_OnEnd(result != 1L);
		}
	}

	protected void onCancelled() {
		// With the listener cleared, later callbacks reach no activity.
		mListener = null;
	}

}
