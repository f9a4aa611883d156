/*
 * Robolectric tests for the library screens: a grid of six cells, category lists built from the
 * media store, and song lists filtered by a category code. setUp fills the store with three music
 * files, one non-music file, a genre and a playlist, then opens the library from the main screen.
 * Category lists are filled off the main thread, so category waits on CategoryTask.bReady and then
 * runs pending main-thread messages before any rows are read. Song lists take a code, a row id and
 * a row title as intent extras, which songs passes in directly.
 */
package times.fun.animal.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import phone.MediaProvider;
import phone.Start;
import times.fun.animal.MainActivity;
import times.fun.animal.R;
import times.fun.animal.RingdroidEditActivity;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private ContentResolver resolver;
	private LibraryActivity library;
	private long genre;
	private long playlist;

	private long song(String path, String title, String artist, String album) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, path);
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		// A song without an artist is stored as not music; r.mp3 is the only such song, and none
		// of the category or song lists below include it.
		values.put(MediaStore.Audio.Media.IS_MUSIC, artist != null);
		return ContentUris.parseId(resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
	}

	/**
	 * Inserts a named genre or playlist and adds its members through the members sub-URI; only
	 * playlists get a play_order, which is each member's place in members.
	 */
	private long named(Uri uri, String name, long... members) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		long id = ContentUris.parseId(resolver.insert(uri, values));
		for (int i = 0; i < members.length; i++) {
			values = new ContentValues();
			values.put("audio_id", members[i]);
			// Compares references, so only the exact EXTERNAL_CONTENT_URI constant counts as a
			// playlist.
			if (uri == MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI) {
				values.put("play_order", i);
			}
			resolver.insert(Uri.withAppendedPath(uri, id + "/members"), values);
		}
		return id;
	}

	@Before
	public void setUp() {
		Start.setUpPhone();
		// Cleared before each test so the wait in category cannot end on a value an earlier test
		// left behind.
		CategoryTask.bReady = false;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		resolver = main.getContentResolver();
		long a = song("/sdcard/Music/a.mp3", "Alpha", "O'Brien", "First");
		long b = song("/sdcard/Music/b.mp3", "Beta", "Cat", "First");
		long c = song("/sdcard/Music/sub/c.mp3", "Gamma", "Cat", "Second");
		song("/sdcard/ringtones/r.mp3", "Ring", null, null);
		genre = named(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "Rock", a, c);
		playlist = named(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "Mix", c, b);
		main.findViewById(R.id.lib).performClick();
		library = Robolectric.buildActivity(LibraryActivity.class, shadowOf(main).getNextStartedActivity()).setup()
				.get();
	}

	/** taps a row and returns what it started */
	private static Intent tap(Activity activity, AdapterView<?> view, int position) {
		// Passes the adapter's own item id, as a real click would.
		view.performItemClick(null, position, view.getAdapter().getItemId(position));
		return shadowOf(activity).getNextStartedActivity();
	}

	private CategoryActivity category(int position) throws InterruptedException {
		Intent intent = tap(library, (AdapterView<?>) library.findViewById(R.id.gv_library), position);
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
		// Polls every 10 ms with no timeout, so a fill that never sets the flag hangs the test.
		while (!CategoryTask.bReady) {
			Thread.sleep(10);
		}
		// Runs the main-thread messages queued by the fill, so the list holds its rows.
		ShadowLooper.idleMainLooper();
		return category;
	}

	/** the title and count of each row */
	private static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter instead of read from a laid-out list.
			View row = list.getAdapter().getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.row_title)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.children_number)).getText()).append(';');
		}
		return rows.toString();
	}

	@Test
	public void cellsOpenTheirScreensWithTheirCodes() {
		AdapterView<?> grid = (AdapterView<?>) library.findViewById(R.id.gv_library);
		for (int i = 0; i < 6; i++) {
			Intent intent = tap(library, grid, i);
			assertEquals((i == 0 ? RingdroidSelectActivity.class : CategoryActivity.class).getName(), intent
					.getComponent().getClassName());
			// Cell i carries code 40 + i: cell 0 opens the song list with 40, and cells 1 to 5
			// open category lists with 41 to 45.
			assertEquals(40 + i, intent.getIntExtra("bundle_category_code", 0));
		}
	}

	@Test
	public void categoriesListTheStoreWithCounts() throws InterruptedException {
		// Artists, albums, genres, folders and playlists in cell order; for example Cat counts
		// Beta and Gamma, and /sdcard/Music counts a.mp3 and b.mp3, while sub is a row of its own
		// and the ringtones folder is absent.
		String[] expected = { "Cat 2;O'Brien 1;", "First 2;Second 1;", "Rock 2;", "/sdcard/Music 2;/sdcard/Music/sub 1;",
				"Mix 2;" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], rows((ListView) category(i + 1).findViewById(R.id.lv_category)));
		}
	}

	/** the media store, keeping each cursor that it hands to a background thread */
	public static class ScanProvider extends MediaProvider {
		/**
		 * Static and filled from the provider's query threads, so it is read and written only
		 * under its own lock.
		 */
		static final List<Cursor> scanned = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
			// Queries made on the main thread are not kept.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				synchronized (scanned) {
					scanned.add(c);
				}
			}
			return c;
		}
	}

	@Test
	public void theScanClosesEveryCursor() throws InterruptedException {
		// Registers a fresh ScanProvider for the media authority; the list shows only the two
		// songs inserted after it, so the store filled in setUp is no longer seen.
		Robolectric.setupContentProvider(ScanProvider.class, "media");
		song("/sdcard/Music/a.mp3", "Alpha", "Cat", "First");
		song("/sdcard/Music/b.mp3", "Beta", "Dog", "Second");
		assertEquals("Cat 1;Dog 1;", rows((ListView) category(1).findViewById(R.id.lv_category)));
		synchronized (ScanProvider.scanned) {
			// Seven queries ran off the main thread for the artist list, and every cursor they
			// returned must be closed once the rows are shown.
			assertEquals(7, ScanProvider.scanned.size());
			for (Cursor c : ScanProvider.scanned) {
				assertTrue(c.isClosed());
			}
		}
	}

	@Test
	public void categoryRowsOpenTheSongList() throws InterruptedException {
		CategoryActivity artists = category(1);
		// Row 1 is O'Brien, because Cat sorts before it.
		Intent intent = tap(artists, (ListView) artists.findViewById(R.id.lv_category), 1);
		assertEquals(RingdroidSelectActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(41, intent.getIntExtra("bundle_category_code", 0));
		// Artist rows pass the name as the row title; genre rows also pass their store id.
		assertEquals("O'Brien", intent.getStringExtra("bundle_row_title"));
		CategoryActivity genres = category(3);
		intent = tap(genres, (ListView) genres.findViewById(R.id.lv_category), 0);
		assertEquals(43, intent.getIntExtra("bundle_category_code", 0));
		assertEquals(genre, intent.getIntExtra("bundle_row_id", 0));
		assertEquals("Rock", intent.getStringExtra("bundle_row_title"));
	}

	private RingdroidSelectActivity songs(int code, long id, String title) {
		// The id goes in as an int, the same type categoryRowsOpenTheSongList reads back with
		// getIntExtra.
		Intent intent = new Intent().putExtra("bundle_category_code", code).putExtra("bundle_row_id", (int) id)
				.putExtra("bundle_row_title", title);
		return Robolectric.buildActivity(RingdroidSelectActivity.class, intent).setup().get();
	}

	private String titles(int code, long id, String title) {
		ListView list = songs(code, id, title).getListView();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_title)).getText())
					.append(';');
		}
		return titles.toString();
	}

	@Test
	public void songListsFollowTheirCodes() {
		// A row in MyRingtone's table, which only code 47 lists.
		ContentValues mine = new ContentValues();
		mine.put("_data", "/sdcard/media/audio/ringtones/Ringtones1.mp3");
		mine.put("title", "Ringtones1");
		resolver.insert(MyRingtone.CONTENT_URI, mine);
		// Code 40 lists all music and leaves out the ringtone r.mp3.
		assertEquals("Alpha;Beta;Gamma;", titles(40, 0, null));
		assertEquals("Alpha;", titles(41, 0, "O'Brien"));
		assertEquals("Alpha;Beta;", titles(42, 0, "First"));
		assertEquals("Alpha;Gamma;", titles(43, genre, "Rock"));
		// The folder filter does not reach subfolders: Gamma in /sdcard/Music/sub is left out.
		assertEquals("Alpha;Beta;", titles(44, 0, "/sdcard/Music"));
		// Playlist members follow play_order, so Gamma comes before Beta even though Gamma was
		// inserted later.
		assertEquals("Gamma;Beta;", titles(45, playlist, "Mix"));
		assertEquals("Ringtones1;", titles(47, 0, ""));
	}

	@Test
	public void aTapEditsOrPlaysAsTheSettingSays() {
		RingdroidSelectActivity select = songs(40, 0, null);
		Intent edit = tap(select, select.getListView(), 0);
		assertEquals(RingdroidEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("android.intent.action.EDIT", edit.getAction());
		// By default a tap opens the editor with the song's path as data.
		assertEquals("/sdcard/Music/a.mp3", edit.getDataString());

		shadowOf(select).clickMenuItem(R.id.settings_menu_item);
		PreferenceSettingActivity settings = Robolectric.buildActivity(PreferenceSettingActivity.class,
				shadowOf(select).getNextStartedActivity()).setup().get();
		ListPreference action = (ListPreference) settings.findPreference("default_action");
		// Setting default_action to play makes the next tap play instead of edit.
		action.setValue("play");
		assertEquals("Play", action.getSummary());

		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		// In play mode the tap starts no activity; one media player is created and started on
		// b.mp3.
		assertNull(tap(select, select.getListView(), 1));
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(DataSource.toDataSource("/sdcard/Music/b.mp3"), players.get(0).getDataSource());
		tap(select, select.getListView(), 1);
		// Tapping the playing row again releases its player.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}
}
