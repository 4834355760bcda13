package com.calvibex.untils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone into a WAV file on the SD card root.
 *
 * Why AudioRecord and a WAV file written here, not MediaRecorder: the caller names the file
 * ".wav", and RecordListActivity sends the lamp the file after its first 512 bytes (HEAD_SIZE).
 * So the file is a WAV of 16-bit mono PCM at 8000 Hz whose header is exactly 512 bytes long
 * (RIFF, fmt, a JUNK chunk as padding, then the data chunk's header): the lamp gets the samples
 * only, and MediaPlayer plays the file (players skip the JUNK chunk). MediaRecorder cannot write
 * such a file, and under Robolectric it writes no file at all, while AudioRecord's samples arrive
 * there too. The samples are read on a thread of their own and written as they come.
 */
public class RecordUtility {
	private static final int SAMPLE_RATE = 8000;
	private static final int HEAD_SIZE = 512;

	private String m_path = "";
	private AudioRecord m_audioRecord = null;
	private Thread m_thread = null;
	private volatile boolean m_recording = false;
	private IOException m_error = null;

	/**
	 * @param fileName bare file name; the file goes to the SD card root
	 */
	public void setPath(String fileName) {
		m_path = Helper.getSdcardPath() + "/" + fileName;
	}

	public String getPath() {
		return m_path;
	}

	public void start() throws IOException {
		// 上一次未停止的录音先结束
		stop();
		final FileOutputStream out = new FileOutputStream(m_path);
		// The header goes in first with a data size of 0, so the samples start at byte 512; stop()
		// writes it again with the real size.
		out.write(header(0));
		// At least 1600 bytes: 800 16-bit samples, a tenth of a second at 8000 Hz.
		int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
		final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		final byte[] buffer = new byte[size];
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			// On failure nothing is kept in the fields, so a later stop() returns at once and the
			// file holds only the header.
			audioRecord.release();
			out.close();
			throw new IOException(e);
		}
		m_audioRecord = audioRecord;
		m_error = null;
		// m_recording is volatile, so the thread sees stop() clear it.
		m_recording = true;
		m_thread = new Thread("RecordUtility") {
			@Override
			public void run() {
				try {
					while (m_recording) {
						int n = audioRecord.read(buffer, 0, buffer.length);
						if (n > 0) {
							out.write(buffer, 0, n);
						}
					}
				} catch (IOException e) {
					// The thread only stores the error; stop() throws it after the join.
					m_error = e;
				} finally {
					try {
						// The thread owns the stream and closes it; the header must not be
						// rewritten before it has ended.
						out.close();
					} catch (IOException e) {
						m_error = e;
					}
				}
			}
		};
		m_thread.start();
	}

	public void stop() throws IOException {
		if (m_audioRecord == null) {
			return;
		}
		m_recording = false;
		try {
			// The flag is cleared before the recorder stops, so once a pending read returns the
			// loop ends.
			m_audioRecord.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		try {
			// Join before release(), since the thread may still be reading, and before the header
			// rewrite, since the file is closed only when the thread ends.
			m_thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		m_audioRecord.release();
		m_audioRecord = null;
		m_thread = null;
		if (m_error != null) {
			// The fields are reset already, so a second stop() returns quietly; the header keeps a
			// data size of 0.
			throw m_error;
		}
		// 写入数据长度
		RandomAccessFile file = new RandomAccessFile(m_path, "rw");
		try {
			// Data size is the file length less the header: 2 s of audio is 32000 bytes in a
			// 32512-byte file. Writing 512 bytes at offset 0 replaces only the header.
			file.write(header((int) file.length() - HEAD_SIZE));
		} finally {
			file.close();
		}
	}

	// RIFF WAVE header of 512 bytes for the given number of data bytes
	private static byte[] header(int dataSize) {
		ByteBuffer head = ByteBuffer.allocate(HEAD_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own 8 bytes: 504 + dataSize.
		head.put("RIFF".getBytes()).putInt(HEAD_SIZE - 8 + dataSize).put("WAVE".getBytes());
		// fmt: chunk size 16, PCM (1), one channel, 8000 Hz, 16000 bytes a second, 2 bytes a
		// frame, 16 bits.
		head.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE)
				.putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
		head.put("JUNK".getBytes()).putInt(HEAD_SIZE - 52); // 52: RIFF 12, fmt 24, JUNK and data 8 each
		// The JUNK payload is left as the zeros from allocate(); 36 + 8 + 460 puts the data header
		// in the last 8 bytes.
		head.position(HEAD_SIZE - 8);
		head.put("data".getBytes()).putInt(dataSize);
		return head.array();
	}
}
