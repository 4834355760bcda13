package com.calvibex.untils;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records the microphone into a file on the SD card root.
 */
public class RecordUtility {
	private MediaRecorder m_recorder = null;
	private String m_path = "";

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
		// 上一次未停止的录音先释放
		release();
		m_recorder = new MediaRecorder();
		m_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		m_recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		m_recorder.setOutputFile(m_path);
		m_recorder.prepare();
		m_recorder.start();
	}

	public void stop() throws IOException {
		if (m_recorder != null) {
			try {
				m_recorder.stop();
			} catch (RuntimeException e) {
				// a very short recording has no data; MediaRecorder throws then
				e.printStackTrace();
			}
			release();
		}
	}

	private void release() {
		if (m_recorder != null) {
			m_recorder.release();
			m_recorder = null;
		}
	}
}
