/*
 * Robolectric tests drive the main screen by clicks and key events and check what each one starts
 * or shows: the button intents, the about and More dialogs, the back-key exit prompt, the help
 * list and the settings screen's three default-sound pickers. Each test gets a fresh MainActivity
 * from setUp. The helpers click and more read the outcome from Robolectric's record of the next
 * started activity or the latest dialog, so every check has to follow the click that produced it.
 */
package times.fun.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import phone.Start;
import times.fun.animal.lib.LibraryActivity;
import times.fun.animal.lib.RingdroidSelectActivity;
import times.fun.animal.list.MyRingActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity main;

	@Before
	public void setUp() {
		Start.setUpPhone();
		// setup() takes the activity through create, start and resume, so its views exist and
		// accept clicks.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private Intent click(int id) {
		main.findViewById(id).performClick();
		// Returns null when the click started nothing; each call takes one recorded intent, so
		// calls must match clicks one to one.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void buttonsOpenTheirScreens() {
		assertEquals(HelpActivity.class.getName(), click(R.id.help).getComponent().getClassName());
		assertEquals(MyRingActivity.class.getName(), click(R.id.origin).getComponent().getClassName());
		assertEquals(LibraryActivity.class.getName(), click(R.id.lib).getComponent().getClassName());
		Intent ring = click(R.id.ring);
		assertEquals(RingdroidSelectActivity.class.getName(), ring.getComponent().getClassName());
		// The ring button passes category code 47, the code that in LibraryTest lists only rows of
		// MyRingtone's table.
		assertEquals(47, ring.getIntExtra("bundle_category_code", 0));
		Intent record = click(R.id.record);
		assertEquals(RingdroidEditActivity.class.getName(), record.getComponent().getClassName());
		// The record button sends the literal data string record, not a file path.
		assertEquals("record", record.getDataString());
	}

	@Test
	public void aboutClosesWithItsButton() {
		main.findViewById(R.id.about).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog);
		about.findViewById(R.id.dialog_about_button).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void helpShowsSixRows() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, click(R.id.help)).setup().get();
		ListAdapter adapter = help.getListView().getAdapter();
		assertEquals(8, adapter.getCount()); // header, six rows, footer
		int[] texts = { R.string.help_record, R.string.help_origin, R.string.help_lib, R.string.help_ring,
				R.string.help_about, R.string.help_more };
		for (int i = 0; i < texts.length; i++) {
			// Item 0 is the header, so text i sits at adapter position i + 1; each row is a map
			// whose info key holds its text.
			assertEquals(help.getString(texts[i]), ((Map<?, ?>) adapter.getItem(i + 1)).get("info"));
		}
	}

	private Dialog more(int item) {
		main.findViewById(R.id.more).performClick();
		// The More menu is the latest dialog right after the click, and its entries are the views
		// linear1 to linear4.
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(item).performClick();
		return menu;
	}

	@Test
	public void moreSharesTheApp() {
		more(R.id.linear1);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the messages pending on the main looper before the chooser is read.
		ShadowLooper.idleMainLooper();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// The app starts a chooser, and the ACTION_SEND intent is wrapped in its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.app_name)));
	}

	@Test
	public void moreAppsSettingsAndExit() {
		// The second entry dismisses the menu and opens a market developer link.
		assertFalse(more(R.id.linear2).isShowing());
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://developer"));
		more(R.id.linear3);
		assertEquals(PreferenceSetting.class.getName(), shadowOf(main).getNextStartedActivity().getComponent()
				.getClassName());
		more(R.id.linear4);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.dialog_message), shadowOf(exit).getMessage().toString());
	}

	@Test
	public void backAsksAndNoKeepsTheAppOpen() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(exit.isShowing());
		// The negative button only dismisses the prompt, and the activity is not finishing.
		assertFalse(main.isFinishing());
	}

	@Test
	public void settingsMakeTheChosenSoundsDefaults() {
		PreferenceSetting settings = Robolectric.buildActivity(PreferenceSetting.class).setup().get();
		// List positions 0, 1 and 2 of PreferenceSetting set the ringtone, notification and alarm
		// defaults, in that order.
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		for (int i = 0; i < types.length; i++) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, "/sdcard/sound" + i + ".mp3");
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
			// Each pass inserts its own store row, so the three defaults get three different URIs.
			Uri sound = main.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			settings.getListView().performItemClick(null, i, 0);
			Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
			// -1 is Activity.RESULT_OK, and the picked URI comes back in the extra a ringtone
			// picker returns.
			shadowOf(settings).receiveResult(picker, -1,
					new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
			assertEquals(sound, RingtoneManager.getActualDefaultRingtoneUri(main, types[i]));
		}
	}
}
