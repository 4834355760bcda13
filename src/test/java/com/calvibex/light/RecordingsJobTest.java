package com.calvibex.light;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvibex.database.DbManager;
import com.calvibex.untils.CalvibexUtils;
import com.calvibex.untils.RecordData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5 job 8: voice recordings, from the microphone to the lamp's slots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingsJobTest {
	private final StartApp host = new StartApp();

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void recordSaveListPlayAssignCancelClearDelete() throws IOException {
		// The host's MediaPlayer knows a file by what its WAV header says.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				wavMillis(ReflectionHelpers.getField(source, "dataSource")), 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every shadow player is collected in creation order; the last one is the newest.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		host.connect();
		host.tap("menu_setting");
		host.tap("setting_list_view@1");
		assertEquals(RecordListActivity.class, host.current().getClass());

		host.tap("add_button");
		host.tap("record_button");
		host.tap("record_button"); // stopped after about a second
		host.tap("save_button");
		host.type("hello.wav");
		assertEquals(RecordListActivity.class, host.current().getClass());
		File file = new File(Environment.getExternalStorageDirectory(), "hello.wav");
		byte[] wav = Files.readAllBytes(file.toPath());
		// There is a 512-byte header, then more than 8000 bytes of samples.
		assertTrue(wav.length > 512 + 8000);
		// The header's data size must equal everything after the 512-byte header.
		assertEquals(wav.length - 512, wavBytes(file.getPath()));

		ListView list = host.current().findViewById(R.id.record_listView);
		assertEquals(1, list.getAdapter().getCount());
		View item = list.getChildAt(0);
		assertEquals("hello.wav", ((TextView) item.findViewById(R.id.record_title)).getText().toString());

		// play
		item.findViewById(R.id.play_button).performClick();
		// The play button created the newest player.
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(file.getPath()), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		host.settle(Duration.ofMillis(500));

		// assign to the seat slot: the lamp gets the samples after the header
		more(list);
		host.tap("seat_button");
		until(() -> host.lamp.recordings.containsKey(1));
		// What the lamp stores is the file without its 512-byte header.
		byte[] samples = Arrays.copyOfRange(wav, 512, wav.length);
		assertArrayEquals(samples, host.lamp.recordings.get(1));
		CalvibexUtils settings = CalvibexUtils.getInstance(null);
		int id = settings.getSeatRingId();
		// A ring id of 0 or more marks the slot as assigned; -1 means none.
		assertTrue(id >= 0);
		// the menu now offers to cancel it, and cancelling empties the lamp's slot
		more(list);
		// Only the assigned slot's entry turns into a cancel; the alarm entry still offers to
		// record.
		assertEquals(host.app.getString(R.string.picker_cancel_record_seat), popupText(R.id.seat_button));
		assertEquals(host.app.getString(R.string.picker_record_alarm), popupText(R.id.alarm_button));
		host.tap("seat_button");
		assertEquals(null, host.lamp.recordings.get(1));
		assertEquals(-1, settings.getSeatRingId());
		// a late ack of the last frame sends nothing more and stores the slot no more
		ReflectionHelpers.callInstanceMethod(host.lamp, "send", ClassParameter.from(int.class, 0x0A),
				ClassParameter.from(int[].class, new int[] { 5 }));
		host.settle(Duration.ofMillis(300));
		assertEquals(-1, settings.getSeatRingId());

		// rest and alarm slots, then clear all
		more(list);
		host.tap("timer_button");
		until(() -> host.lamp.recordings.containsKey(0));
		more(list);
		host.tap("alarm_button");
		until(() -> host.lamp.recordings.containsKey(2));
		// Slot 0 is the rest (timer) slot, 1 the seat slot and 2 the alarm slot. Each gets the
		// same samples.
		assertArrayEquals(samples, host.lamp.recordings.get(0));
		assertArrayEquals(samples, host.lamp.recordings.get(2));
		// All slots point at the one recording's id.
		assertEquals(id, settings.getRestRingId());
		assertEquals(id, settings.getAlarmRingId());
		host.tap("clear_button");
		// android:id/button1 is the dialog's positive button.
		host.tap("android:id/button1");
		assertTrue(host.lamp.recordings.isEmpty());
		assertEquals(-1, settings.getRestRingId());
		assertEquals(-1, settings.getAlarmRingId());

		// delete
		more(list);
		host.tap("remove_button");
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void recorderStopsOnCancelPauseAndLeaving() throws IOException {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		host.connect();
		host.tap("menu_setting");
		host.tap("setting_list_view@1");
		host.tap("add_button");
		// cancel stops the recorder: the header holds the length
		host.tap("record_button");
		host.tap("record_cancel");
		assertWhole(newestWav(), 2);
		// paused while recording: it still stops at 5 s
		host.tap("record_button");
		// Starting another activity pauses the recorder screen. The recorder must still stop
		// itself at 5 s, so after 6 s the file is complete.
		host.current().startActivity(new Intent(host.app, AboutActivity.class));
		host.settle(Duration.ofSeconds(6));
		assertWhole(newestWav(), 6);
		host.current().onBackPressed();
		host.settle(Duration.ofSeconds(1));
		// leaving while playing and recording ends both
		host.tap("record_play");
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
		host.tap("record_button");
		host.tap("back_button");
		assertEquals(RecordListActivity.class, host.current().getClass());
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
		assertWhole(newestWav(), 2);

		// the file cannot be made: nothing runs
		host.tap("add_button");
		long now = System.currentTimeMillis();
		// Directories are made under the timestamp names, one per second for the next five
		// seconds, so none of those .wav files can be created.
		for (int s = 0; s < 5; s++) {
			new File(Environment.getExternalStorageDirectory(),
					new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date(now + s * 1000)) + ".wav").mkdir();
		}
		host.tap("record_button");
		// The timer stays at zero when the file cannot be made.
		assertEquals("00:00:00", ((TextView) host.current().findViewById(R.id.record_text)).getText().toString());
	}

	@Test
	public void recordOverAMinuteAnimatesItsLength() {
		host.connect();
		// "01:02:50" is read as 1 min 2 s and 50 hundredths: 60000 + 2000 + 500 = 62500 ms, the
		// animation length checked below.
		DbManager.getInstance(null).insertRecordData(new RecordData("/sdcard/long.wav", "2020:01:02", "01:02:50"));
		host.tap("menu_setting");
		host.tap("setting_list_view@1");
		ListView list = host.current().findViewById(R.id.record_listView);
		list.getChildAt(0).findViewById(R.id.play_button).performClick();
		host.settle(Duration.ofMillis(100));
		assertEquals(62500, list.getChildAt(0).findViewById(R.id.image_line).getAnimation().getDuration());
	}

	/** The recording is stopped (the header holds its length) and at most this many seconds long. */
	private static void assertWhole(File wav, int seconds) {
		assertEquals(wav.length() - 512, wavBytes(wav.getPath()));
		// The bound is 16000 bytes per second of length; for example, 2 s allows under 512 + 32000
		// bytes.
		assertTrue(wav.length() > 512 && wav.length() < 512 + seconds * 16000);
	}

	private static File newestWav() {
		// Directories are skipped, and File compares by path. The yyyy_MM_dd_HH_mm_ss names
		// therefore sort by time, so the maximum is the newest recording. An empty folder throws.
		return Collections.max(Arrays.asList(Environment.getExternalStorageDirectory().listFiles(File::isFile)));
	}

	/** Lets time pass until the lamp holds what the app sent (the transfer is paced by the lamp). */
	private void until(BooleanSupplier done) {
		// This waits at most 60 × 500 ms = 30 s and then returns; the assertion that follows
		// reports a transfer that never finished.
		for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
			host.settle(Duration.ofMillis(500));
		}
	}

	private void more(ListView list) {
		list.getChildAt(0).findViewById(R.id.more_layout).performClick();
		host.settle(Duration.ofMillis(300));
	}

	private String popupText(int id) {
		return ((TextView) shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(id)).getText().toString();
	}

	/** The WAV header's data size; the header is RIFF WAVE with the data chunk at 504. */
	private static int wavBytes(String path) {
		ByteBuffer head = head(path);
		// Offsets: 0 RIFF, 8 WAVE, 504 the data tag, 508 its size, all little-endian.
		assertEquals(0x46464952, head.getInt(0)); // RIFF
		assertEquals(0x45564157, head.getInt(8)); // WAVE
		assertEquals(0x61746164, head.getInt(504)); // data
		return head.getInt(508);
	}

	private static int wavMillis(String path) {
		// 1000L keeps the product in long. For example, 32000 data bytes at 16000 bytes per second
		// gives 2000 ms.
		return (int) (wavBytes(path) * 1000L / head(path).getInt(28)); // 28: bytes per second
	}

	private static ByteBuffer head(String path) {
		try {
			// copyOf pads a file shorter than 512 bytes with zeros, so the checks fail on a
			// mismatch rather than throwing.
			return ByteBuffer.wrap(Arrays.copyOf(Files.readAllBytes(new File(path).toPath()), 512)).order(ByteOrder.LITTLE_ENDIAN);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
