/*
 * Robolectric tests drive the sound editor end to end: recording from the main screen, cutting MP3
 * and WAV files to a chosen span, and the errors for a wrong extension, an unreadable file, an
 * empty span and a blank name. edit or a recorded intent opens the editor. save types the start
 * and end seconds and taps save. saveAs picks a type and a name in the dialog and saves. The type
 * index picks the folder under /sdcard/media/audio that the test reads back: 0 music, 2
 * notifications, 3 ringtones.
 */
package times.fun.animal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import phone.Start;
import times.fun.animal.lib.MyRingtone;

@RunWith(RobolectricTestRunner.class)
public class RingdroidEditActivityTest {
	private MainActivity main;

	@Before
	public void setUp() {
		Start.setUpPhone();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private RingdroidEditActivity edit(String path) {
		Intent intent = new Intent("android.intent.action.EDIT", Uri.parse(path));
		// The editor is opened with an EDIT action whose data is the file path.
		return Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
	}

	/** sets the part, taps save and returns the save dialog */
	private static Dialog save(Activity editor, String start, String end) {
		((EditText) editor.findViewById(R.id.start_time)).setText(start);
		((EditText) editor.findViewById(R.id.end_time)).setText(end);
		editor.findViewById(R.id.save).performClick();
		// When the editor refuses to save, no new dialog appears and this returns whichever dialog
		// was latest before.
		return ShadowDialog.getLatestDialog();
	}

	private static void saveAs(Dialog dialog, int type, String name) {
		((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(type);
		((EditText) dialog.findViewById(R.id.filename)).setText(name);
		dialog.findViewById(R.id.save).performClick();
	}

	private static File file(String path, byte[] data) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	@Test
	public void recordStopAndSaveAsRingtone() throws Exception {
		main.findViewById(R.id.record).performClick();
		// The record button starts the editor for a result, and the same intent is later handed
		// back to main by receiveResult.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		long started = System.nanoTime();
		RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
		// started and shown bracket the editor's setup: the recording must last no longer than
		// from started to the stop, and no shorter than from shown to the stop less 0.1 s.
		long shown = System.nanoTime();
		Thread.sleep(1000);
		// The alert's positive button ends the recording; the time taken after the looper runs
		// marks the stop.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		long stopped = System.nanoTime();
		// Saves from 0 to whatever end time the editor filled in, as type 3, the ringtones folder.
		saveAs(save(editor, "0", ((EditText) editor.findViewById(R.id.end_time)).getText().toString()), 3, "rec");

		File wav = new File("/sdcard/media/audio/ringtones/rec.wav");
		double seconds = (wav.length() - 44) / 88200.0; // 16-bit mono at 44.1 kHz
		// For example, 88244 bytes is the 44-byte header plus 88200 bytes of audio, which gives
		// 1.0 s.
		assertTrue(seconds + " s", seconds > (stopped - shown) / 1e9 - 0.1 && seconds <= (stopped - started) / 1e9);
		Uri uri = shadowOf(editor).getResultIntent().getData();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		Cursor row = main.getContentResolver().query(uri, null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(wav.getPath(), row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
		assertEquals(1, row.getInt(row.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)));
		// The saved file is also listed once in MyRingtone's table, matched on its _data path.
		assertEquals(1, main.getContentResolver().query(MyRingtone.CONTENT_URI, null, "_data=?",
				new String[] { wav.getPath() }, null).getCount());

		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		assertEquals(uri, shadowOf(main).getResultIntent().getData());
	}

	@Test
	public void cuttingAnMp3KeepsTheFramesOfTheChosenSeconds() throws Exception {
		InputStream in = main.getResources().openRawResource(R.raw.sb1);
		byte[] sound = new byte[in.available()];
		in.read(sound);
		// an ID3v2 tag of 20 bytes before the frames, which the cut leaves out
		byte[] tagged = new byte[30 + sound.length];
		// A 10-byte ID3 header followed by 20 zero bytes, so the frames start at offset 30.
		System.arraycopy(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20 }, 0, tagged, 0, 10);
		System.arraycopy(sound, 0, tagged, 30, sound.length);
		RingdroidEditActivity editor = edit(file("/sdcard/cut/sound.mp3", tagged).getPath());
		saveAs(save(editor, "0.5", "1.0"), 0, "cut");
		// the bundled sounds are MPEG 1 layer III at 128 kbit/s and 48 kHz: frames of 384 bytes, 24 ms each,
		// so 0.5 s to 1.0 s are frames 21 to 41
		byte[] cut = Files.readAllBytes(new File("/sdcard/media/audio/music/cut.mp3").toPath());
		// copyOfRange leaves out its end index, so 42 * 384 stops after frame 41: 21 frames, 8064
		// bytes.
		assertArrayEquals(Arrays.copyOfRange(sound, 21 * 384, 42 * 384), cut);
	}

	@Test
	public void cuttingAWavKeepsTheSamplesOfTheChosenSeconds() throws Exception {
		ByteBuffer wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
		// A 44-byte header for 8000 Hz mono 16-bit PCM with 16000 data bytes, which is 1.00 s at
		// 16000 bytes per second.
		wav.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(16000);
		for (int i = 0; i < 8000; i++) {
			// Sample i holds the value i, so any shift in the cut shows up as wrong bytes.
			wav.putShort((short) i);
		}
		RingdroidEditActivity editor = edit(file("/sdcard/cut/sound.wav", wav.array()).getPath());
		assertEquals("1.00", ((EditText) editor.findViewById(R.id.end_time)).getText().toString());
		saveAs(save(editor, "0.25", "0.5"), 2, "cut");
		byte[] cut = Files.readAllBytes(new File("/sdcard/media/audio/notifications/cut.wav").toPath());
		// Bytes 8 to 36, the WAVE tag and the format chunk, must come through unchanged; only the
		// two size fields may differ.
		assertArrayEquals(Arrays.copyOfRange(wav.array(), 8, 36), Arrays.copyOfRange(cut, 8, 36));
		// 0.25 s to 0.5 s is 0.25 s at 16000 bytes per second, so the data size at offset 40 is
		// 4000.
		assertEquals(4000, ByteBuffer.wrap(cut, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
		// The samples after the 44-byte header are the input's bytes 4044 to 8044, which is 0.25 s
		// to 0.5 s.
		assertArrayEquals(Arrays.copyOfRange(wav.array(), 44 + 4000, 44 + 8000), Arrays.copyOfRange(cut, 44, cut.length));
	}

	@Test
	public void wrongFileWrongPartAndNoNameEachSaySo() throws Exception {
		RingdroidEditActivity editor = edit(file("/sdcard/cut/sound.ogg", new byte[10]).getPath());
		assertEquals(editor.getString(R.string.bad_extension_error), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		// 100 zero bytes have an accepted extension but no sound that can be read.
		editor = edit(file("/sdcard/cut/empty.mp3", new byte[100]).getPath());
		assertEquals(editor.getString(R.string.read_error), ShadowToast.getTextOfLatestToast());

		InputStream in = main.getResources().openRawResource(R.raw.sb2);
		byte[] sound = new byte[in.available()];
		in.read(sound);
		editor = edit(file("/sdcard/cut/sound.mp3", sound).getPath());
		Dialog before = ShadowDialog.getLatestDialog();
		// An empty span, 0.5 to 0.5, opens no save dialog.
		assertEquals(before, save(editor, "0.5", "0.5"));
		assertEquals(editor.getString(R.string.too_small_error), ShadowToast.getTextOfLatestToast());
		Dialog dialog = save(editor, "0", "0.5");
		// A name that is only a space is refused, and the dialog stays open.
		saveAs(dialog, 3, " ");
		assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
	}
}
