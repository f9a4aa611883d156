/*
 * Stand-in for the phone's microphone, for Robolectric's AudioRecord: it hears a 440 Hz tone and
 * gives it at the pace of a real microphone, so a recording's length follows the time recorded.
 */
package phone;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

public class Microphone implements ShadowAudioRecord.AudioRecordSource {
	private int sampleRate;
	private long samples;
	/** when the samples given so far have been heard, by System.nanoTime */
	private long heard;

	public static void install() {
		final Microphone microphone = new Microphone();
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
				microphone.sampleRate = record.getSampleRate();
				return microphone;
			}
		});
	}

	@Override
	public synchronized int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
		int count = size / 2;
		long now = System.nanoTime();
		if (now - heard > 1000000000L) {
			// nobody listened for a while: a new recording starts now
			heard = now;
		}
		heard += count * 1000000000L / sampleRate;
		try {
			Thread.sleep(Math.max(0, (heard - now) / 1000000L));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (int i = 0; i < count; i++, samples++) {
			short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / sampleRate));
			data[offset + 2 * i] = (byte) value;
			data[offset + 2 * i + 1] = (byte) (value >> 8);
		}
		return count * 2;
	}
}
