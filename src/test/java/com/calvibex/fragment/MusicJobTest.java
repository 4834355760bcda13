/*
 * Drives the music page through a StartApp host whose lamp answers from its card. openMusic
 * connects, opens the menu item and accepts the first-load dialog. The static helpers read the
 * song rows and breadcrumbs from the screen, click rows by title and send single touches. The
 * tests cover browsing folders, playing a song, the play mode and volume controls, a lamp without
 * a card, and a file transfer that stalls. host.stop runs after every test.
 */
package com.calvibex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvibex.light.PlayerActivity;
import com.calvibex.light.R;
import com.calvibex.light.StartApp;
import com.syvatec.dialog.VolumeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 5 job 4: the music page, with the lamp's card answering. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicJobTest {
	/**
	 * JUnit builds a new test object for each test, so each test gets its own host.
	 */
	private final StartApp host = new StartApp();

	@After
	public void stop() {
		host.stop();
	}

	/** Connects through Splash, opens the music page and answers its first-load dialog. */
	public static void openMusic(StartApp host) {
		// Two songs sit under folder a (one of them inside a/b) and one at the top, which gives
		// the page folders to open.
		host.lamp.songs.addAll(Arrays.asList("a/b/one.mp3", "a/two.mp3", "three.mp3"));
		host.connect();
		host.tap("menu_music");
		Dialog asked = ShadowDialog.getLatestDialog();
		// The first-load dialog must be showing, and its positive button starts the sync.
		assertTrue(asked.isShowing());
		((AlertDialog) asked).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	public static ListView list(StartApp host) {
		return (ListView) host.current().findViewById(R.id.pull_refresh_list);
	}

	/** The song rows on screen; a '*' follows a row whose play mark shows. */
	static List<String> rows(StartApp host) {
		ListView list = list(host);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children without a title view are skipped, so only song and folder rows are counted.
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
			if (title != null) {
				boolean marked = list.getChildAt(i).findViewById(R.id.play_state).getVisibility() == View.VISIBLE;
				rows.add(title.getText() + (marked ? "*" : ""));
			}
		}
		return rows;
	}

	public static void tapRow(StartApp host, String name) {
		ListView list = list(host);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
			if (title != null && title.getText().toString().equals(name)) {
				// getChildAt counts from the first visible row, so adding getFirstVisiblePosition
				// gives the adapter position that performItemClick expects.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				host.settle(Duration.ofSeconds(1));
				return;
			}
		}
		// Fails with the rows that were on screen, so a missing name can be seen at once.
		throw new AssertionError("no row " + name + " in " + rows(host));
	}

	static List<String> crumbs(StartApp host) {
		ViewGroup head = (ViewGroup) host.current().findViewById(R.id.head_layout);
		List<String> crumbs = new ArrayList<String>();
		for (int i = 0; i < head.getChildCount(); i++) {
			crumbs.add(((TextView) head.getChildAt(i).findViewById(R.id.button)).getText().toString());
		}
		return crumbs;
	}

	static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// The touch lands at the view's horizontal middle and at the given y. The event is
		// recycled once the dispatch returns.
		MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void syncsBrowsesPlaysAndSetsModeAndVolume() {
		openMusic(host);
		host.settle(Duration.ofSeconds(2));
		// The lamp plays song 1 (a/b/one.mp3): the poll marks its folder.
		assertEquals(Arrays.asList("a*", "three.mp3"), rows(host));

		tapRow(host, "a");
		assertEquals(Arrays.asList("b*", "two.mp3"), rows(host));
		tapRow(host, "b");
		assertEquals(Arrays.asList("one.mp3*"), rows(host));
		assertEquals(Arrays.asList("a", "b"), crumbs(host));
		// The crumb tagged 0 is the first one, "a"; clicking it goes back to that folder and drops
		// the "b" crumb.
		host.current().findViewById(R.id.head_layout).findViewWithTag(0).performClick();
		host.settle(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("b*", "two.mp3"), rows(host));
		assertEquals(Arrays.asList("a"), crumbs(host));
		// The root button clears all crumbs and shows the top level again.
		host.tap("root_button");
		assertEquals(Arrays.asList("a*", "three.mp3"), rows(host));
		assertEquals(Arrays.asList(), crumbs(host));

		tapRow(host, "three.mp3");
		host.settle(Duration.ofSeconds(1));
		// Tapping a file sets the lamp's index to that song's number (three.mp3 is 3) and opens
		// PlayerActivity with its name.
		assertEquals(3, host.lamp.playIndex);
		assertEquals(4, host.lamp.playState);
		assertTrue(host.current() instanceof PlayerActivity);
		assertEquals("three.mp3", ((TextView) host.current().findViewById(R.id.song_name)).getText().toString());
		host.tap("back_button");
		host.settle(Duration.ofSeconds(1));
		// Back on the list, the mark has moved from folder a to three.mp3.
		assertEquals(Arrays.asList("a", "three.mp3*"), rows(host));

		host.tap("music_model_button");
		ListView models = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		// The mode dialog's item at position 2 sets the lamp's playMode to 2.
		models.performItemClick(models.getChildAt(2), 2, 0);
		host.settle(Duration.ofSeconds(1));
		assertEquals(2, host.lamp.playMode);

		// After the lamp's volume changes, two seconds of settling give the page's poll time to
		// fetch it before the dialog opens.
		host.lamp.volume = 63;
		host.settle(Duration.ofSeconds(2));
		host.tap("music_volume_button");
		VolumeDialog dialog = (VolumeDialog) ShadowDialog.getLatestDialog();
		host.settle(Duration.ofMillis(300));
		assertEquals(63, dialog.getVolume()); // the bar shows the lamp's volume, and reads it back
		View bar = dialog.findViewById(R.id.volume_seekBar);
		// A finger held on the bar: the bar reads its place when drawn, and the dialog sends it.
		touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() * 3 / 4f);
		host.settle(Duration.ofMillis(200));
		touch(bar, MotionEvent.ACTION_MOVE, bar.getHeight() * 3 / 4f);
		host.settle(Duration.ofMillis(300));
		host.settle(Duration.ofMillis(300));
		touch(bar, MotionEvent.ACTION_UP, bar.getHeight() * 3 / 4f);
		host.settle(Duration.ofMillis(300));
		assertEquals(dialog.getVolume(), host.lamp.volume);
		assertTrue(host.lamp.volume > 32);
		// slid past the bar's end: the lamp's top volume
		touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() * 3 / 4f);
		touch(bar, MotionEvent.ACTION_MOVE, bar.getHeight() + 50);
		host.settle(Duration.ofMillis(300));
		touch(bar, MotionEvent.ACTION_UP, bar.getHeight() + 50);
		host.settle(Duration.ofMillis(300));
		assertEquals(63, host.lamp.volume);
		// slid up and released before the next send: the lamp gets where it ended
		touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() * 3 / 4f);
		host.settle(Duration.ofMillis(300));
		touch(bar, MotionEvent.ACTION_MOVE, bar.getHeight() / 2f);
		// Drawing the bar makes it read the finger's place, so ended is the value before release.
		// The lamp must end on it even though the finger lifted before the next periodic send.
		host.picture();
		int ended = dialog.getVolume();
		touch(bar, MotionEvent.ACTION_UP, bar.getHeight() / 2f);
		host.settle(Duration.ofMillis(300));
		assertTrue(ended < 40);
		assertEquals(ended, host.lamp.volume);
	}

	@Test
	public void noCardGivesNoMedia() {
		// With no card, opening the page shows no first-load dialog.
		host.lamp.hasCard = false;
		host.connect();
		host.tap("menu_music");
		assertNull(ShadowDialog.getLatestDialog());
		// The list is empty: the user pulls it down.
		ListView list = list(host);
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// A pull from y 10 to 610 in 50 px steps, then a release, refreshes the empty list, and
		// the lamp's answer shows the no_media toast.
		for (int y = 60; y <= 610; y += 50) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		touch(list, MotionEvent.ACTION_UP, 610);
		host.settle(Duration.ofSeconds(1));
		assertEquals(host.app.getString(R.string.no_media), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stalledTransferGivesSyncError() {
		// The lamp answers only one ack, so the transfer stops with the header at 67%. Ten more
		// seconds of settling then bring the sync_error toast.
		host.lamp.acksToAnswer = 1;
		openMusic(host);
		host.settle(Duration.ofSeconds(1));
		assertEquals("67%", ((TextView) list(host).findViewById(R.id.head_tipsTextView)).getText().toString());
		host.settle(Duration.ofSeconds(10));
		assertEquals(host.app.getString(R.string.sync_error), ShadowToast.getTextOfLatestToast());
	}
}
