package times.fun.animal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An MP3 or WAV file that the editor cuts by time: MP3 by its frames (headers parsed, an ID3v2 tag
 * skipped, nothing decoded), WAV by its samples.
 */
public class SoundFile {
	/** layer III bitrates in kbit/s by index, for MPEG 1 and for MPEG 2 and 2.5 */
	private static final int[][] BITRATES = { { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
			{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } };
	private static final int[] SAMPLE_RATES = { 44100, 48000, 32000 };

	private byte[] mData;
	private boolean mWav;
	// MP3: where each frame starts, how long it is, and the time it plays
	private List<int[]> mFrames = new ArrayList<int[]>();
	private double mFrameSeconds;
	// WAV: the body of the fmt chunk and the samples
	private byte[] mFormat;
	private int mDataOffset;
	private int mDataLength;
	private int mSampleRate;
	private int mBlockAlign;

	/**
	 * Reads an MP3 or WAV file; returns null for a file of another kind.
	 */
	public static SoundFile open(File file) throws IOException {
		String name = file.getName().toLowerCase();
		if (!name.endsWith(".mp3") && !name.endsWith(".wav")) {
			return null;
		}
		SoundFile sound = new SoundFile();
		sound.mData = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < sound.mData.length) {
				int n = in.read(sound.mData, read, sound.mData.length - read);
				if (n < 0) {
					throw new IOException("short read: " + file);
				}
				read += n;
			}
		} finally {
			in.close();
		}
		sound.mWav = name.endsWith(".wav");
		if (sound.mWav) {
			sound.parseWav();
		} else {
			sound.parseMp3();
		}
		return sound;
	}

	public String getExtension() {
		return mWav ? ".wav" : ".mp3";
	}

	public String getMimeType() {
		return mWav ? "audio/x-wav" : "audio/mpeg";
	}

	public double getSeconds() {
		return mWav ? (double) (mDataLength / mBlockAlign) / mSampleRate : mFrames.size() * mFrameSeconds;
	}

	private void parseMp3() throws IOException {
		byte[] d = mData;
		int pos = 0;
		if (d.length >= 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
			// the tag's size is syncsafe: seven bits a byte; a footer adds ten bytes more
			int size = ((d[6] & 0x7f) << 21) | ((d[7] & 0x7f) << 14) | ((d[8] & 0x7f) << 7) | (d[9] & 0x7f);
			pos = 10 + size + ((d[5] & 0x10) != 0 ? 10 : 0);
		}
		while (pos + 4 <= d.length) {
			int b1 = d[pos + 1] & 0xff;
			int b2 = d[pos + 2] & 0xff;
			int version = (b1 >> 3) & 3; // 3: MPEG 1, 2: MPEG 2, 0: MPEG 2.5
			int layer = (b1 >> 1) & 3; // 1: layer III
			int bitrateIndex = b2 >> 4;
			int rateIndex = (b2 >> 2) & 3;
			if ((d[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || layer != 1 || bitrateIndex == 0
					|| bitrateIndex == 15 || rateIndex == 3) {
				pos++;
				continue;
			}
			boolean mpeg1 = version == 3;
			int sampleRate = SAMPLE_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
			int bitrate = BITRATES[mpeg1 ? 0 : 1][bitrateIndex] * 1000;
			int length = (mpeg1 ? 144 : 72) * bitrate / sampleRate + ((b2 >> 1) & 1);
			if (pos + length > d.length) {
				break;
			}
			mFrames.add(new int[] { pos, length });
			mFrameSeconds = (mpeg1 ? 1152.0 : 576.0) / sampleRate;
			pos += length;
		}
		if (mFrames.isEmpty()) {
			throw new IOException("no MP3 frames");
		}
	}

	private void parseWav() throws IOException {
		byte[] d = mData;
		if (d.length < 12 || !new String(d, 0, 4, "US-ASCII").equals("RIFF")
				|| !new String(d, 8, 4, "US-ASCII").equals("WAVE")) {
			throw new IOException("not a WAV file");
		}
		int pos = 12;
		while (pos + 8 <= d.length) {
			String id = new String(d, pos, 4, "US-ASCII");
			int size = le(pos + 4, 4);
			if (id.equals("fmt ")) {
				mFormat = Arrays.copyOfRange(d, pos + 8, pos + 8 + size);
				mSampleRate = le(pos + 12, 4);
				mBlockAlign = le(pos + 20, 2);
			} else if (id.equals("data")) {
				mDataOffset = pos + 8;
				mDataLength = Math.min(size, d.length - mDataOffset);
				break;
			}
			// chunks are padded to an even length
			pos += 8 + size + (size & 1);
		}
		if (mFormat == null || mDataOffset == 0 || mBlockAlign == 0) {
			throw new IOException("no WAV samples");
		}
	}

	private int le(int pos, int count) {
		int value = 0;
		for (int i = count - 1; i >= 0; i--) {
			value = (value << 8) | (mData[pos + i] & 0xff);
		}
		return value;
	}

	/**
	 * Writes the part from start to end, in seconds, as a new file of the same kind: the MP3 frames
	 * or the WAV samples whose times round into that part.
	 */
	public void write(File file, double start, double end) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			if (mWav) {
				int count = mDataLength / mBlockAlign;
				int first = (int) Math.min(count, Math.round(start * mSampleRate));
				int last = (int) Math.min(count, Math.round(end * mSampleRate));
				writeWav(out, mFormat, mData, mDataOffset + first * mBlockAlign, (last - first) * mBlockAlign);
			} else {
				int first = (int) Math.min(mFrames.size(), Math.round(start / mFrameSeconds));
				int last = (int) Math.min(mFrames.size(), Math.round(end / mFrameSeconds));
				for (int[] frame : mFrames.subList(first, last)) {
					out.write(mData, frame[0], frame[1]);
				}
			}
		} finally {
			out.close();
		}
	}

	/** the fmt chunk of 16-bit mono PCM at sampleRate */
	public static byte[] pcmFormat(int sampleRate) {
		return new byte[] { 1, 0, 1, 0, (byte) sampleRate, (byte) (sampleRate >> 8), (byte) (sampleRate >> 16), 0,
				(byte) (sampleRate * 2), (byte) (sampleRate * 2 >> 8), (byte) (sampleRate * 2 >> 16), 0, 2, 0, 16, 0 };
	}

	public static void writeWav(OutputStream out, byte[] format, byte[] data, int offset, int length)
			throws IOException {
		out.write("RIFF".getBytes("US-ASCII"));
		writeInt(out, 4 + 8 + format.length + 8 + length);
		out.write("WAVEfmt ".getBytes("US-ASCII"));
		writeInt(out, format.length);
		out.write(format);
		out.write("data".getBytes("US-ASCII"));
		writeInt(out, length);
		out.write(data, offset, length);
	}

	private static void writeInt(OutputStream out, int value) throws IOException {
		out.write(new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) });
	}
}
