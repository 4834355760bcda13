/*
 * Robolectric checks for three helpers, run under a plain Application rather than the manifest's
 * one: Helper.isSimulators switching on the Build hardware value, RecordUtility resolving its file
 * name against the external storage root and surviving repeated start and stop calls, and
 * GetBitmapFromUriTask decoding an image off the main thread and handing each result, or null,
 * back through its listener.
 */
package com.calvibex.untils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UntilsAndroidTest {

	@Test
	public void onlyTheEmulatorCountsAsSimulator() {
		// Robolectric's Build values are "robolectric": runs here take the BLE path
		assertFalse(Helper.isSimulators());
		// Changing only the hardware value is enough to flip the answer, so this one Build field
		// decides the emulator case.
		ShadowBuild.setHardware("ranchu");
		assertTrue(Helper.isSimulators());
	}

	@Test
	public void recordingGoesToTheSdRootAndShortStopsAreSwallowed() throws Exception {
		RecordUtility record = new RecordUtility();
		// The path stays empty until setPath is called.
		assertEquals("", record.getPath());
		record.setPath("2020_01_02_03_04_05.wav");
		// The bare file name is prefixed with the storage root and a slash, giving for example
		// /sdcard/2020_01_02_03_04_05.wav when the root is /sdcard.
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/2020_01_02_03_04_05.wav",
				record.getPath());
		record.start();
		record.start(); // Cancel leaves a recording running; the next start replaces it
		record.stop();
		// Stopping twice in a row must not throw; the test has no assertion here and passes only
		// if neither stop raises.
		record.stop();
	}

	@Test
	public void imageIsDecodedAndHandedOverOnTheUiThread() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
		FileOutputStream out = new FileOutputStream(file);
		// A real 20 by 10 PNG, so the width check below proves the decoded bitmap came from this
		// file.
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		final List<Bitmap> got = new ArrayList<Bitmap>();
		final List<Thread> on = new ArrayList<Thread>();
		GetBitmapFromUriTask.IOnImageTakenListener listener = new GetBitmapFromUriTask.IOnImageTakenListener() {
			@Override
			public void onImageTaken(Bitmap pBitmap) {
				got.add(pBitmap);
				on.add(Thread.currentThread());
			}
		};
		Application app = RuntimeEnvironment.getApplication();
		new GetBitmapFromUriTask(app, Uri.fromFile(file), listener).execute();
		// This file does not exist, so its task must still call the listener, with null.
		new GetBitmapFromUriTask(app, Uri.fromFile(new File(file.getParent(), "none.png")), listener).execute();
		// Waits up to about 5 seconds (500 rounds of 10 ms), idling the main looper each round so
		// that results posted to it are delivered.
		for (int i = 0; i < 500 && got.size() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(2, got.size());
		assertNotNull(got.get(0));
		assertEquals(20, got.get(0).getWidth());
		assertNull(got.get(1));
		// Only the first callback's thread is checked, against the main looper's thread.
		assertEquals(Looper.getMainLooper().getThread(), on.get(0));
	}
}
