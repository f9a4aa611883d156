/*
 * Robolectric tests for the list of bundled sounds: a tap plays and stops a sound, and the
 * long-press popup actions copy a sound to /sdcard/media/audio/ringtones, make it a default,
 * delete it, mark it as enjoyed or give it to a contact. setUp empties that folder. open rebuilds
 * the screen through the main screen's origin button and also resets list. row lays the list out
 * before reading a child, and action drives the popup by an item's visible title. Results are
 * checked in the copied files, the system default sounds, MyRingtone's table and the contacts
 * store.
 */
package times.fun.animal.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import phone.Start;
import times.fun.animal.ChooseContactActivity;
import times.fun.animal.MainActivity;
import times.fun.animal.R;
import times.fun.animal.lib.MyRingtone;

@RunWith(RobolectricTestRunner.class)
public class MyRingActivityTest {
	/**
	 * Folder that receives the copies; copy(position) names the file inside it.
	 */
	static final File RINGTONES = new File("/sdcard/media/audio/ringtones");
	private MyRingActivity ring;
	private ListView list;

	@Before
	public void setUp() {
		Start.setUpPhone();
		File[] old = RINGTONES.listFiles();
		// listFiles returns null when the path does not exist or is not a directory, and the loop
		// then deletes nothing.
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		ring = open();
	}

	/** opens the bundled sounds as MainActivity's origin button does */
	private MyRingActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.origin).performClick();
		// Also points list at the new screen's ListView, so a test that reopens must assign ring
		// from the result.
		MyRingActivity activity = Robolectric.buildActivity(MyRingActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		list = (ListView) activity.findViewById(R.id.listview_ringtones);
		return activity;
	}

	private View row(int position) {
		ShadowLooper.idleMainLooper();
		list.measure(0, 0);
		// The list has no child views until it is measured and laid out; it starts unscrolled, so
		// child index i is adapter position i for rows within the 2000-pixel height.
		list.layout(0, 0, 320, 2000);
		return list.getChildAt(position);
	}

	private int picture(int position, int view) {
		// Returns the drawable resource the row's image was created from, so pictures compare as
		// R.drawable ids.
		return shadowOf(((ImageView) row(position).findViewById(view)).getDrawable()).getCreatedFromResId();
	}

	/** long-presses the row and taps the popup's action of that title */
	private void action(int position, String title) {
		// Calls the long-click listener directly with the laid-out row, and passes the position as
		// the id too.
		list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, position);
		ViewGroup tracks = (ViewGroup) shadowOf(ring.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++) {
			View item = tracks.getChildAt(i);
			if (((TextView) item.findViewById(R.id.quickaction_text)).getText().equals(title)) {
				item.performClick();
				return;
			}
		}
		// Fails the test when no popup entry has exactly that title.
		throw new AssertionError("no action " + title);
	}

	private File copy(int position) {
		// Positions count from 0 and names from 1: position 0 is Ringtones1.mp3.
		return new File(RINGTONES, "Ringtones" + (position + 1) + ".mp3");
	}

	private Cursor defaultSound(int type) {
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(ring, type);
		// Looks up the store row behind the current default and fails if the default has no row.
		Cursor c = ring.getContentResolver().query(uri, null, null, null, null);
		assertTrue(c.moveToFirst());
		return c;
	}

	@Test
	public void tapPlaysAndSecondTapStops() {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		list.performItemClick(row(1), 1, 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(R.drawable.stop, picture(1, R.id.ItemButton));
		list.performItemClick(row(1), 1, 1);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		// A second tap on the playing row releases the player and restores the start picture.
		assertEquals(R.drawable.start, picture(1, R.id.ItemButton));
		list.performItemClick(row(1), 1, 1);
		// Advancing two seconds lets the player made by the third tap finish on its own.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState()); // a finished sound is released
	}

	@Test
	public void defaultsCopyTheSoundAndFlagIt() {
		String[] titles = { "Default Alarm", "Default Notification", "Default Ringtone" };
		int[] types = { RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_RINGTONE };
		String[] flags = { MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION,
				MediaStore.Audio.Media.IS_RINGTONE };
		for (int i = 0; i < titles.length; i++) {
			action(i, titles[i]);
			// Row i is copied to Ringtones(i+1).mp3, which must not be empty.
			assertTrue(copy(i).length() > 0);
			Cursor c = defaultSound(types[i]);
			assertEquals(copy(i).getPath(), c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)));
			assertEquals(1, c.getInt(c.getColumnIndex(flags[i])));
		}
		// a sound that has its row already keeps it and gains the flag
		action(0, "Default Ringtone");
		// Row 0 became the alarm in the loop, so equal default URIs show that no second store row
		// was made.
		assertEquals(RingtoneManager.getActualDefaultRingtoneUri(ring, RingtoneManager.TYPE_ALARM),
				RingtoneManager.getActualDefaultRingtoneUri(ring, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void deleteRemovesTheCopyOrSaysThereIsNone() {
		action(0, "Delete Ringtone");
		// With no copy yet, the action only shows this toast.
		assertEquals("file not exit!", ShadowToast.getTextOfLatestToast());
		action(0, "Default Ringtone");
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(ring, RingtoneManager.TYPE_RINGTONE);
		action(0, "Delete Ringtone");
		assertFalse(copy(0).exists());
		// Deleting also removes the store row that the default pointed to.
		assertEquals(0, ring.getContentResolver().query(uri, null, null, null, null).getCount());
	}

	@Test
	public void actionsWithoutStorageCopyNothing() throws IOException {
		// Succeeds only while the folder is empty, which setUp ensures.
		RINGTONES.delete();
		RINGTONES.createNewFile(); // no folder can be made for the copies
		try {
			for (String title : new String[] { "Default Alarm", "Default Notification", "Assign to Contact",
					"Default Ringtone" }) {
				action(0, title);
			}
			assertNull(RingtoneManager.getActualDefaultRingtoneUri(ring, RingtoneManager.TYPE_ALARM));
			assertNull(shadowOf(ring).getNextStartedActivity());
			// None of the actions sets a default, starts the contact chooser or shows a toast.
			assertNull(ShadowToast.getTextOfLatestToast());
		} finally {
			// Removes the placeholder file so later tests can create the folder again.
			RINGTONES.delete();
		}
	}

	private int myRingtones(int position) {
		return ring.getContentResolver().query(MyRingtone.CONTENT_URI, null, "_data=?",
				new String[] { copy(position).getPath() }, null).getCount();
	}

	@Test
	public void enjoyMarksAndRemoveEnjoyClears() throws IOException {
		// Enjoying also copies the sound and makes it the default ringtone.
		action(2, "Enjoy Ringtones");
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.ItemEnjoy).getVisibility());
		Cursor c = defaultSound(RingtoneManager.TYPE_RINGTONE);
		assertEquals(copy(2).getPath(), c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)));
		assertEquals(1, myRingtones(2));

		// Reopening shows the mark again, so it outlasts the screen.
		ring = open();
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.ItemEnjoy).getVisibility());
		action(2, "Remove Enjoy");
		assertEquals(View.INVISIBLE, row(2).findViewById(R.id.ItemEnjoy).getVisibility());
		assertEquals(0, myRingtones(2));

		// Mode 0 replaces ring.properties; its one entry, 2=true, is enough to show row 2's mark
		// although it lacks keys for the other rows.
		FileOutputStream older = ring.openFileOutput("ring.properties", 0); // saved with fewer rows
		older.write("2=true\n".getBytes());
		older.close();
		ring = open();
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.ItemEnjoy).getVisibility());
	}

	@Test
	public void assignToContactGivesTheChosenContactTheSound() {
		for (String name : new String[] { "Ann", "Bob" }) {
			ContentValues values = new ContentValues();
			values.put(Contacts.DISPLAY_NAME, name);
			ring.getContentResolver().insert(Contacts.CONTENT_URI, values);
		}
		action(0, "Assign to Contact");
		Intent intent = shadowOf(ring).getNextStartedActivity();
		// The started chooser carries the copy's store URI as its data.
		Cursor sound = ring.getContentResolver().query(intent.getData(), null, null, null, null);
		assertTrue(sound.moveToFirst());
		assertEquals(copy(0).getPath(), sound.getString(sound.getColumnIndex(MediaStore.MediaColumns.DATA)));

		ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class, intent).setup().get();
		// Position 1 in the chooser is Bob: the contacts query below, sorted by name, shows Ann
		// with no ringtone and Bob holding the sound's URI.
		chooser.getListView().performItemClick(null, 1, chooser.getListAdapter().getItemId(1));
		assertEquals(chooser.getString(R.string.success_contact_ringtone), ShadowToast.getTextOfLatestToast());
		assertTrue(chooser.isFinishing());
		Cursor contacts = ring.getContentResolver().query(Contacts.CONTENT_URI, new String[] {
				Contacts.CUSTOM_RINGTONE }, null, null, Contacts.DISPLAY_NAME);
		contacts.moveToFirst();
		assertTrue(contacts.isNull(0));
		contacts.moveToNext();
		assertEquals(intent.getDataString(), contacts.getString(0));
	}
}
