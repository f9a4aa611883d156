/*
 * Edits one sound. onCreate either starts a microphone recording, which stopRecording saves as a
 * cached WAV and then opens, or goes straight to open with the file path given as intent data.
 * open parses the file through SoundFile and only then inflates the editor, so mSoundFile, mFile
 * and both time fields are set before play or save can be tapped. Times are seconds typed into the
 * two fields. play seeks into the file and a delayed task stops it, while save cuts the part,
 * registers it with the media store and MyRingtone, and returns the new uri as the result.
 */
package times.fun.animal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import times.fun.animal.lib.MyRingtone;

/**
 * The editor: records from the microphone (data "record") or opens an MP3 or WAV file (data its
 * path), plays the part between start and end, and saves that part as a new sound of a chosen
 * type.
 */
public class RingdroidEditActivity extends Activity {
	/**
	 * Used both to capture and to write the WAV header, so the saved samples play back at the rate
	 * they were recorded.
	 */
	private static final int SAMPLE_RATE = 44100;
	/** by the position of R.array.ring_types: music, alarm, notification, ringtone */
	private static final String[] FOLDERS = { "music", "alarms", "notifications", "ringtones" };
	/**
	 * Index-aligned with FOLDERS: save sets FLAGS[type] true and each other flag false.
	 */
	private static final String[] FLAGS = { MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.IS_ALARM,
			MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_RINGTONE };

	private File mFile;
	private SoundFile mSoundFile;
	private EditText mStartText;
	private EditText mEndText;
	private MediaPlayer mPlayer;
	/**
	 * Created on the UI thread, so the delayed stop posted by play runs there too.
	 */
	private Handler mHandler = new Handler();
	private AudioRecord mRecorder;
	private Thread mRecordThread;
	/**
	 * Set on the UI thread and read by the record thread's loop; volatile lets that loop see the
	 * change to false.
	 */
	private volatile boolean mRecording;
	/**
	 * Written only by the record thread and read in stopRecording after join, so the two threads
	 * never use it at the same time.
	 */
	private ByteArrayOutputStream mPcm = new ByteArrayOutputStream();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The data is either the literal "record" or a file path, as RingdroidSelectActivity
		// passes it.
		String data = getIntent().getData().toString();
		if (data.equals("record")) {
			record();
		} else {
			open(new File(data));
		}
	}

	private void record() {
		// The minimum buffer for 16-bit mono at this rate also sizes the read buffer in the
		// thread.
		final int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size);
		mRecording = true;
		mRecorder.startRecording();
		mRecordThread = new Thread() {
			public void run() {
				byte[] buffer = new byte[size];
				// Loops until stopRecording clears the flag, appending only the bytes each read
				// returned; a zero or negative count adds nothing.
				while (mRecording) {
					int n = mRecorder.read(buffer, 0, buffer.length);
					if (n > 0) {
						mPcm.write(buffer, 0, n);
					}
				}
			}
		};
		mRecordThread.start();
		// The dialog cannot be cancelled, so the Stop button is the way out of recording.
		new AlertDialog.Builder(this).setTitle(R.string.record).setCancelable(false)
				.setPositiveButton(R.string.stop_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						stopRecording();
					}
				}).show();
	}

	/** ends the recording and opens it as a WAV file */
	private void stopRecording() {
		mRecording = false;
		try {
			// Joining before stop and release lets the thread finish its last read before the
			// recorder goes away and before mPcm is copied.
			mRecordThread.join();
		} catch (InterruptedException e) {
		}
		mRecorder.stop();
		mRecorder.release();
		File file = new File(getCacheDir(), "record.wav");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The whole buffer becomes one WAV: a 16-bit mono fmt chunk at 44100 Hz, then every
			// recorded byte.
			SoundFile.writeWav(out, SoundFile.pcmFormat(SAMPLE_RATE), mPcm.toByteArray(), 0, mPcm.size());
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, R.string.record_error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		open(file);
	}

	private void open(File file) {
		try {
			// Returns null for a name not ending in .mp3 or .wav, and throws when the file can't
			// be read or holds no frames or samples.
			mSoundFile = SoundFile.open(file);
		} catch (IOException e) {
			Toast.makeText(this, R.string.read_error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		if (mSoundFile == null) {
			Toast.makeText(this, R.string.bad_extension_error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		mFile = file;
		setContentView(R.layout.editor);
		mStartText = (EditText) findViewById(R.id.start_time);
		mEndText = (EditText) findViewById(R.id.end_time);
		mStartText.setText(format(0));
		// The end field starts at the full length, so play and save cover the whole sound until
		// the fields are edited.
		mEndText.setText(format(mSoundFile.getSeconds()));
		findViewById(R.id.button_play).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				play();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSaveDialog();
			}
		});
	}

	private static String format(double seconds) {
		// Locale.US keeps a dot as the decimal separator, which parseDouble reads back; e.g. 3.456
		// shows as 3.46.
		return String.format(Locale.US, "%.2f", seconds);
	}

	private static double seconds(EditText text) {
		try {
			return Double.parseDouble(text.getText().toString());
		} catch (NumberFormatException e) {
			// Unparseable text counts as 0 seconds, e.g. an emptied start field plays from the
			// beginning.
			return 0;
		}
	}

	/** plays the part from start to end; a tap while it plays stops it */
	private void play() {
		if (mPlayer != null) {
			stopPlaying();
			return;
		}
		double start = seconds(mStartText);
		double end = seconds(mEndText);
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mFile.getAbsolutePath());
			mPlayer.prepare();
		} catch (IOException e) {
			stopPlaying();
			Toast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// e.g. a start of 1.5 seeks to 1500 ms.
		mPlayer.seekTo((int) (start * 1000));
		mPlayer.start();
		// The task checks for this player, so that a stop followed by a new play isn't cut short
		// by the older task.
		final MediaPlayer player = mPlayer;
		// The delay is the part's length; e.g. start 1.5 and end 4 stop playback after 2500 ms.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (mPlayer == player) {
					stopPlaying();
				}
			}
		}, (long) ((end - start) * 1000));
	}

	private void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void showSaveDialog() {
		final double start = seconds(mStartText);
		final double end = seconds(mEndText);
		// Equal or reversed times give an empty part, so no dialog is shown.
		if (end <= start) {
			Toast.makeText(this, R.string.too_small_error, Toast.LENGTH_LONG).show();
			return;
		}
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.file_save_title);
		dialog.setContentView(R.layout.file_save);
		final Spinner type = (Spinner) dialog.findViewById(R.id.ringtone_type);
		// Preselects the last type, ringtone, in the order FOLDERS follows.
		type.setSelection(FOLDERS.length - 1);
		final EditText name = (EditText) dialog.findViewById(R.id.filename);
		dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = name.getText().toString().trim();
				if (text.length() == 0) {
					Toast.makeText(RingdroidEditActivity.this, "Please enter a name", Toast.LENGTH_LONG).show();
					return;
				}
				dialog.dismiss();
				// The spinner position indexes FOLDERS and FLAGS directly.
				save(text, type.getSelectedItemPosition(), start, end);
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Writes the part to /sdcard/media/audio/<type folder>/<name>, adds it to the media store with
	 * the type's flag and to MyRingtone, and hands its uri back.
	 */
	private void save(String name, int type, double start, double end) {
		// e.g. the name "bark" of a WAV saved as a ringtone goes to
		// /sdcard/media/audio/ringtones/bark.wav.
		File out = new File("/sdcard/media/audio/" + FOLDERS[type], name + mSoundFile.getExtension());
		try {
			out.getParentFile().mkdirs();
			mSoundFile.write(out, start, end);
		} catch (IOException e) {
			Toast.makeText(this, R.string.write_error, Toast.LENGTH_LONG).show();
			return;
		}
		String path = out.getAbsolutePath();
		String artist = getString(R.string.artist_name);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, name);
		// Read after write, so the size is that of the cut part.
		values.put(MediaStore.MediaColumns.SIZE, out.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, mSoundFile.getMimeType());
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		for (int i = 0; i < FLAGS.length; i++) {
			values.put(FLAGS[i], i == type);
		}
		Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

		// one MyRingtone row a path, as MyRingActivity.savingRingtone keeps it
		ContentValues ringtone = new ContentValues();
		ringtone.put("uri", "");
		ringtone.put("_data", path);
		ringtone.put("mimetype", mSoundFile.getMimeType());
		ringtone.put("lastmod", "");
		ringtone.put("artist", artist);
		ringtone.put("album", "Ringtone");
		ringtone.put("lyric", "");
		ringtone.put("title", name);
		String[] args = new String[] { path };
		// Updating first and inserting only when no row has this path keeps one row per saved
		// file, even when the same name is saved again.
		if (getContentResolver().update(MyRingtone.CONTENT_URI, ringtone, "_data=?", args) == 0) {
			getContentResolver().insert(MyRingtone.CONTENT_URI, ringtone);
		}
		// A caller that started this activity for a result gets the media store uri of the new
		// sound.
		setResult(RESULT_OK, new Intent().setData(uri));
		finish();
	}

	@Override
	protected void onDestroy() {
		// Releases a player that is still playing along with the activity.
		stopPlaying();
		super.onDestroy();
	}
}
