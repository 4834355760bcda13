// Stand-in for the phone's microphone under Robolectric. Robolectric's AudioRecord answers every
// read at once with silence; with this stand-in installed a read takes as long as a microphone
// needs to capture the samples asked for (16-bit mono at the record's sample rate) and delivers
// a 440 Hz tone, so a recording of 5 s holds 5 s of sound.
package com.calvibex.lamp;

import org.robolectric.shadows.ShadowAudioRecord;

public class MicrophoneStandIn {
	private static long s_samples = 0;

	public static void install() {
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				int rate = record.getSampleRate();
				size &= ~1;
				for (int i = 0; i < size; i += 2) {
					short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * s_samples++ / rate));
					data[offset + i] = (byte) sample;
					data[offset + i + 1] = (byte) (sample >> 8);
				}
				try {
					Thread.sleep(size / 2 * 1000L / rate);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}
}
