/*
 * Drives the music player and the EQ screen, and checks after each tap that the host's lamp moved
 * with the screen. Play and pause flip the lamp's play state and start or stop the disc animation.
 * Next and previous step between songs 3 and 1, and the mode button steps the play mode. On the EQ
 * screen the presets open only with the switch on, and the volume bar must leave the lamp at the
 * bar's final value, also after a quick slide.
 */
package com.calvibex.light;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvibex.fragment.MusicJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 5 job 5: the player and the EQ screen, with the lamp answering. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerEqJobTest {
	private final StartApp host = new StartApp();

	@After
	public void stop() {
		host.stop();
	}

	private String songName() {
		return ((TextView) host.current().findViewById(R.id.song_name)).getText().toString();
	}

	/**
	 * Sends one touch of the given action at x, halfway down the bar, and recycles the event once
	 * it is dispatched.
	 */
	private void touch(SeekBar bar, int action, float x) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
		bar.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void playerPlaysPausesSkipsAndEqSetsPresetAndVolume() {
		MusicJobTest.openMusic(host);
		host.settle(Duration.ofSeconds(2));
		MusicJobTest.tapRow(host, "three.mp3");
		host.settle(Duration.ofSeconds(1));
		assertTrue(host.current() instanceof PlayerActivity);
		assertEquals("three.mp3", songName());
		// 4 is the lamp's state while playing, and 5, below, its state once paused.
		assertEquals(4, host.lamp.playState);

		View cd = host.current().findViewById(R.id.cd_imageView);
		assertNotNull(cd.getAnimation());
		host.tap("play_button");
		assertEquals(5, host.lamp.playState);
		assertNull(cd.getAnimation());
		host.tap("play_button");
		assertEquals(4, host.lamp.playState);
		assertNotNull(cd.getAnimation());
		host.tap("next_button");
		host.settle(Duration.ofSeconds(1));
		// Next from song 3 lands on song 1, and previous from 1 goes back to 3, so both ends wrap.
		assertEquals(1, host.lamp.playIndex);
		assertEquals("one.mp3", songName());
		host.tap("prev_button");
		host.settle(Duration.ofSeconds(1));
		assertEquals(3, host.lamp.playIndex);
		assertEquals("three.mp3", songName());
		host.tap("model_button");
		assertEquals(1, host.lamp.playMode);
		host.tap("model_button");
		assertEquals(2, host.lamp.playMode);

		host.tap("eq_button");
		assertTrue(host.current() instanceof EqActivity);
		SeekBar volume = (SeekBar) host.current().findViewById(R.id.volume_seekBar);
		assertEquals(8, volume.getProgress());
		// The presets open only while the EQ switch is on (it starts on).
		host.tap("eq_toggle");
		host.tap("click_button");
		Dialog presets = ShadowDialog.getLatestDialog();
		// Passes both when no dialog was ever made and when the latest one is closed.
		assertFalse(presets != null && presets.isShowing());
		host.tap("eq_toggle");
		host.tap("click_button");
		host.tap("model3");
		assertEquals(3, host.lamp.eq);
		assertEquals(host.app.getString(R.string.eq_model3),
				((TextView) host.current().findViewById(R.id.eq_model_title)).getText().toString());

		touch(volume, MotionEvent.ACTION_DOWN, volume.getWidth() * 3 / 4f);
		host.settle(Duration.ofMillis(300));
		touch(volume, MotionEvent.ACTION_UP, volume.getWidth() * 3 / 4f);
		host.settle(Duration.ofSeconds(1));
		assertEquals(volume.getProgress(), host.lamp.volume);
		// Above 32, so the lamp got the new position rather than the starting 8.
		assertTrue(host.lamp.volume > 32);
		// a quick slide, released before the next send: the lamp gets where it ended
		touch(volume, MotionEvent.ACTION_DOWN, volume.getWidth() / 4f);
		touch(volume, MotionEvent.ACTION_MOVE, volume.getWidth() / 2f);
		touch(volume, MotionEvent.ACTION_UP, volume.getWidth() / 2f);
		// Read right after release, before any delayed send could run, so the check is against
		// where the slide ended.
		int ended = volume.getProgress();
		host.settle(Duration.ofSeconds(1));
		assertEquals(ended, host.lamp.volume);
	}
}
