/*
 * Copies a sample's raw audio resource to an mp3 file in a fixed ringtones directory, registers
 * that file through Ringtone.insertRingtone, and makes the returned Uri the default ringtone.
 * setAsDefaultRingtone runs insertMedia first and then the registration, and it stops at the first
 * failure. title and outPath derive names from a resource or a sample. convertGBK re-decodes
 * mis-read text using the static encoder and decoder, which all instances share.
 */
package times.fun.animal.utils;

import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

import times.fun.animal.list.MyRingActivity;
import times.fun.animal.list.Ringtone;
import times.fun.animal.list.Sample;

public class Util {
	MyRingActivity mContext;
	private static CharsetEncoder sEncoder = Charset.forName("ISO-8859-1").newEncoder();
	private static CharsetDecoder sDecoder = Charset.forName("GBK").newDecoder();
	String parentdir = "/sdcard/media/audio/ringtones/";
	public Util(MyRingActivity activity) {
		mContext=activity;
	}
	/**
	 * 将按ISO-8859-1读入的文本重新按GBK解码，失败时原样返回
	 * @param input
	 */
	public static String convertGBK(final String input) {
	    String output;
	    try {
	        // Encoding as ISO-8859-1 turns each char below 256 back into its original byte, and
	        // those bytes are then decoded as GBK. Any char outside ISO-8859-1, or any malformed
	        // GBK sequence, makes these calls throw, and the input is then returned unchanged.
	        ByteBuffer bbuf = sEncoder.encode(CharBuffer.wrap(input));
	        CharBuffer cbuf = sDecoder.decode(bbuf);
	        output=cbuf.toString();
	    }
	    catch (Exception e) {
	        output=input;
	    }
	    return output;
	}
	public String title(int resource) {
		// Returns only the entry name, so a resource declared as R.raw.bark gives "bark".
		return mContext.getResources().getResourceEntryName(resource);
	}
	public String outPath(Sample sample) {
		// A sample named Ringtones3 gives /sdcard/media/audio/ringtones/Ringtones3.mp3, which is
		// the same path that insertMedia writes.
		String fileName = sample.getName() + ".mp3";
		return parentdir + fileName;
	}
	
	public boolean setAsDefaultRingtone(Sample sample) {

		// A null file means that reading or saving the resource failed, and then nothing is
		// registered.
		File ringtoneFile = insertMedia(sample);
		if (ringtoneFile == null) {
			return false;
		}
		Uri mediaUri = Ringtone.insertRingtone(mContext.getContentResolver(), ringtoneFile.getAbsolutePath(), sample.getName());
		// A null Uri leaves the default ringtone unchanged, and the method returns false.
		if (mediaUri != null) {
			Log.i(getClass().getCanonicalName(), "Set " + mediaUri + " as default ringtone");
			RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE, mediaUri);
		}
		return mediaUri != null;
	}

	private File insertMedia(Sample sample) {
		int resourceId = sample.getResId();
		InputStream input = mContext.getBaseContext().getResources().openRawResource(resourceId);

		byte[] buffer;
		try {
			// The whole resource is read into a buffer sized by available().
			buffer = new byte[input.available()];
			new DataInputStream(input).readFully(buffer);
			input.close();
		} catch (IOException e) {
			Log.e(getClass().getCanonicalName(), "Could not read resource", e);
			return null;
		}
		String basePath = "/sdcard/media/audio/ringtones/";
		String fileName = sample.getName() + ".mp3";
		File ringtoneFile = new File(basePath, fileName);
		File baseDirectory = ringtoneFile.getParentFile();
		if (!baseDirectory.exists()) {
			baseDirectory.mkdirs();
		}
		// A file that already exists under this name is returned as it is, without being rewritten
		// with this sample's bytes.
		if (!ringtoneFile.exists()) {
			try (OutputStream output = new BufferedOutputStream(new FileOutputStream(ringtoneFile))) {
				output.write(buffer);
			} catch (FileNotFoundException e) {
				Log.e(getClass().getCanonicalName(), "File " + ringtoneFile + " does not exist", e);
				// Returning null here makes setAsDefaultRingtone return false.
				ringtoneFile = null;
			} catch (IOException e) {
				Log.e(getClass().getCanonicalName(), "Could not save resource on SD card", e);
				ringtoneFile = null;
			}

		}
		return ringtoneFile;

	}

}
