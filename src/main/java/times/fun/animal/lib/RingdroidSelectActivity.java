/*
 * Shows one category's songs. onCreate picks a content uri and filter from the category code and
 * row extras, and binds title and artist to the list. onListItemClick either plays the file in
 * place or opens the editor on its path, as the default_action setting says. One MediaPlayer and
 * mPlayingPosition track which row is playing, so a second tap on that row stops it and a tap on
 * another row switches to it.
 */
package times.fun.animal.lib;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.io.IOException;

import times.fun.animal.R;
import times.fun.animal.RingdroidEditActivity;

/**
 * The songs of one category: 40 all music, 41 an artist, 42 an album, 43 a genre, 44 a folder,
 * 45 a playlist, 47 the app's own saved ringtones. A tap edits or plays the song, as the library
 * settings say.
 */
public class RingdroidSelectActivity extends ListActivity {
	/** the file PreferenceSettingActivity keeps its settings in, and the key of the default action */
	public static final String PREFERENCES = "times.fun.animal.setting.preferences";
	/**
	 * When the setting is missing the action is "edit"; only "play" plays in place.
	 */
	public static final String DEFAULT_ACTION = "default_action";

	private MediaPlayer mPlayer;
	/**
	 * -1 means no row is playing; stop resets it.
	 */
	private int mPlayingPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_select);

		Bundle extras = getIntent().getExtras();
		// Defaults to 40, all music, when the extra is absent.
		int code = extras.getInt("bundle_category_code", 40);
		// rowId is the genre or playlist id for codes 43 and 45; rowTitle is the artist, album or
		// folder path for 41, 42 and 44.
		int rowId = extras.getInt("bundle_row_id", 0);
		String rowTitle = extras.getString("bundle_row_title");
		if (rowTitle != null && rowTitle.length() > 0) {
			setTitle(rowTitle);
		}

		// The same music filter as CategoryTask, so a category's count matches its list.
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Keeps rows with a non-empty title that are flagged as music.
		String where = MediaStore.Audio.Media.TITLE + " != '' AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
		String[] args = null;
		String sortOrder = MediaStore.Audio.Media.TITLE;
		if (code == 41) {
			where += " AND " + MediaStore.Audio.Media.ARTIST + "=?";
			args = new String[] { rowTitle };
		} else if (code == 42) {
			where += " AND " + MediaStore.Audio.Media.ALBUM + "=?";
			args = new String[] { rowTitle };
		} else if (code == 43) {
			// Genre and playlist members come from their own uris, so the music filter is dropped
			// for them.
			uri = MediaStore.Audio.Genres.Members.getContentUri("external", rowId);
			where = null;
		} else if (code == 44) {
			// the files directly in the folder, not those of its subfolders
			where += " AND " + MediaStore.Audio.Media.DATA + " GLOB ? AND " + MediaStore.Audio.Media.DATA + " NOT GLOB ?";
			// * also matches slashes, so the second pattern does the excluding; e.g. for
			// /sdcard/Music, a.mp3 directly inside is kept and x/b.mp3 is dropped.
			args = new String[] { rowTitle + "/*", rowTitle + "/*/*" };
		} else if (code == 45) {
			uri = MediaStore.Audio.Playlists.Members.getContentUri("external", rowId);
			where = null;
			sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
		} else if (code == 47) {
			// The app's own table has _id, title, artist and _data columns, so the same projection
			// works there.
			uri = MyRingtone.CONTENT_URI;
			where = null;
		}
		// DATA is needed by the tap handler even though only title and artist are shown.
		String[] cols = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA };
		Cursor cursor = managedQuery(uri, cols, where, args, sortOrder);
		setListAdapter(new SimpleCursorAdapter(this, R.layout.media_select_row, cursor, new String[] {
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST }, new int[] { R.id.row_title, R.id.row_artist }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter's item is its cursor, moved to this row.
		Cursor c = (Cursor) getListAdapter().getItem(position);
		String path = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
		String action = getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(DEFAULT_ACTION, "edit");
		if ("play".equals(action)) {
			play(position, path);
			return;
		}
		// The path becomes the intent data that RingdroidEditActivity opens as a file.
		Intent intent = new Intent("android.intent.action.EDIT", Uri.parse(path));
		intent.putExtra("was_get_content_intent", false);
		intent.setClass(this, RingdroidEditActivity.class);
		startActivity(intent);
	}

	/** plays the file; a second tap on the row that plays stops it */
	private void play(int position, String path) {
		// Read before stop, which clears both mPlayer and mPlayingPosition.
		boolean playing = mPlayer != null && mPlayingPosition == position;
		stop();
		if (playing) {
			return;
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
			// Set only after start succeeds, so a failed play leaves no row marked as playing.
			mPlayingPosition = position;
		} catch (IOException e) {
			stop();
			Toast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPlayingPosition = -1;
	}

	@Override
	protected void onDestroy() {
		// Releases any playing player together with the activity.
		stop();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.settings_menu_item, 0, R.string.menu_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.settings_menu_item) {
			startActivity(new Intent(this, PreferenceSettingActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
