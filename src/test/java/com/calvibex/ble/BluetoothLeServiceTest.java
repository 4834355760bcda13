/*
 * Tests BluetoothLeService as CalvibexApplication binds it in onCreate, with LampStandIn answering
 * at a fixed address. setUp idles the main looper so the binding completes, then registers an
 * application receiver for five service actions. Besides recording each action, the receiver keeps
 * the play-state bytes and counts the study rows in the database at the moment SYNCDATA_FINISH
 * arrives. Tests act through the service or SendHelper, idle the looper, and check the recorded
 * broadcasts, the lamp's fields or CalvibexUtils. tearDown closes the database and nulls the
 * DbManager and CalvibexUtils statics.
 */
package com.calvibex.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.calvibex.application.CalvibexApplication;
import com.calvibex.database.DbManager;
import com.calvibex.lamp.LampStandIn;
import com.calvibex.untils.CalvibexUtils;
import com.calvibex.untils.SendHelper;
import com.calvibex.untils.StudyData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The BLE layer through the service the application binds, talking to the lamp stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {
	private CalvibexApplication app;
	private BluetoothLeService service;
	private LampStandIn lamp;
	private final List<String> actions = new ArrayList<String>();
	/**
	 * Stays null until an ACTION_PLAY_STATE broadcast arrives.
	 */
	private byte[] playStateData;
	/**
	 * Holds -1 until a finish is seen, so 0 means a finish came with no rows stored, not that none
	 * came.
	 */
	private int studyRowsAtFinish = -1;

	@Before
	public void setUp() {
		app = (CalvibexApplication) RuntimeEnvironment.getApplication();
		idle(); // the binding the application asked for in onCreate
		service = app.m_blueService;
		lamp = new LampStandIn(app, "calvibex-711", "D4:F5:13:00:00:01");
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { BluetoothLeService.ACTION_STOP_SCAN, BluetoothLeService.ACTION_GATT_CONNECTED,
				BluetoothLeService.ACTION_GATT_DISCONNECTED, BluetoothLeService.SYNCDATA_FINISH,
				BluetoothLeService.ACTION_PLAY_STATE }) {
			filter.addAction(action);
		}
		// Broadcasts to this receiver are delivered through the main looper, so every test idles
		// before it reads actions.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				actions.add(intent.getAction());
				if (intent.getAction().equals(BluetoothLeService.ACTION_PLAY_STATE)) {
					playStateData = intent.getByteArrayExtra("PlayStateData");
				} else if (intent.getAction().equals(BluetoothLeService.SYNCDATA_FINISH)) {
					// A null result from getStudyData counts as 0 rows.
					List<StudyData> rows = DbManager.getInstance(null).getStudyData();
					studyRowsAtFinish = rows == null ? 0 : rows.size();
				}
			}
		}, filter);
	}

	@After
	public void tearDown() {
		// The two singletons keep the first test's context; each test starts from its own.
		DbManager.getInstance(null).m_alarmDatabase.close();
		ReflectionHelpers.setStaticField(DbManager.class, "dbManager", null);
		ReflectionHelpers.setStaticField(CalvibexUtils.class, "m_calvibexUtils", null);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Makes the link in the same two steps, each followed by an idle, as
	 * connectThenDiscoverThenLampDropsTheLink checks. Clearing actions afterwards means each test
	 * sees only the broadcasts it caused itself.
	 */
	private void connect() {
		service.connect(lamp.getAddress(), 0);
		idle();
		service.discoverServices();
		idle();
		actions.clear();
	}

	@Test
	public void connectThenDiscoverThenLampDropsTheLink() {
		service.connect(lamp.getAddress(), 0);
		idle();
		// connect alone only stops the scan; the service reports a link only once discovery has
		// run.
		assertEquals(Arrays.asList(BluetoothLeService.ACTION_STOP_SCAN), actions);
		assertFalse(service.isConnect());

		service.discoverServices();
		idle();
		assertEquals(BluetoothLeService.ACTION_GATT_CONNECTED, actions.get(1));
		assertTrue(service.isConnect());

		lamp.dropLink();
		idle();
		assertEquals(BluetoothLeService.ACTION_GATT_DISCONNECTED, actions.get(2));
		assertFalse(service.isConnect());
	}

	@Test
	public void syncOnConnectSetsClockSwitchesSleepWindowAndStoresStudyRecords() {
		connect();
		// These lamp settings are what the sync should copy into CalvibexUtils.
		lamp.seat = false;
		lamp.autoOn = true;
		lamp.autoOff = false;
		lamp.sleepOn = true;
		lamp.sleepStartHour = 21;
		lamp.sleepStartMinute = 30;
		lamp.sleepEndHour = 6;
		lamp.sleepEndMinute = 45;
		final int[] toggles = { 0 };
		service.setToggleStateListener(new BluetoothLeService.ToggleStateListener() {
			@Override
			public void toggleStateChange() {
				toggles[0]++;
			}
		});

		// The three requests are queued and all answered during the idle. The lamp's clock is then
		// set to today's date. The switches and the sleep window are copied into CalvibexUtils,
		// with the window stored as unpadded hours and minutes joined by colons. The listener
		// fires twice during these syncs.
		service.syncDate();
		service.checkToggleData();
		service.checkSleepModelData();
		idle();
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR), lamp.clock.get(Calendar.YEAR));
		assertEquals(now.get(Calendar.MONTH), lamp.clock.get(Calendar.MONTH));
		assertEquals(now.get(Calendar.DAY_OF_MONTH), lamp.clock.get(Calendar.DAY_OF_MONTH));
		CalvibexUtils utils = CalvibexUtils.getInstance(null);
		assertFalse(utils.isSeatToggle());
		assertTrue(utils.isAutoOn());
		assertFalse(utils.isAutoOff());
		assertTrue(utils.isSleepToggle());
		assertEquals("21:30:6:45", utils.getSleepModel());
		assertEquals(2, toggles[0]);

		// No records: the finish comes at once.
		service.syncStudyData();
		idle();
		assertEquals(Arrays.asList(BluetoothLeService.SYNCDATA_FINISH), actions);
		assertEquals(0, studyRowsAtFinish);

		// Cloning now and adding -1 month also covers January, where the result falls in the
		// previous year. Calendar.MONTH counts from 0, so 1 is added to get the 1 to 12 numbering
		// the lamp and the database use.
		Calendar last = (Calendar) now.clone();
		last.add(Calendar.MONTH, -1);
		int lastYear = last.get(Calendar.YEAR);
		int lastMonth = last.get(Calendar.MONTH) + 1;
		lamp.addStudyRecord(lastYear, lastMonth, 27, 300, 1000);
		lamp.addStudyRecord(lastYear, lastMonth, 28, 45, 3);
		lamp.addStudyRecord(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), 90, 7);
		actions.clear();
		service.syncStudyData();
		idle();
		assertEquals(Arrays.asList(BluetoothLeService.SYNCDATA_FINISH), actions);
		// All three records are in the database by the time the finish broadcast is handled.
		assertEquals(3, studyRowsAtFinish);
		// The month is passed without padding. Row order is not assumed, so the day-27 row is
		// picked out by its day.
		List<StudyData> rows = DbManager.getInstance(null).getStudyData("" + lastYear, "" + lastMonth);
		assertEquals(2, rows.size());
		StudyData first = rows.get(0).getDay() == 27 ? rows.get(0) : rows.get(1);
		assertEquals(300, first.getMinute());
		assertEquals(1000, first.getSeatCount());
		// The latest stored day is today's, which holds the 90-minute record.
		assertEquals(90, DbManager.getInstance(null).getLastStudyData().getMinute());
	}

	@Test
	public void musicListCountFilesFinishNoCardAndPlayState() {
		connect();
		// The paths include nested folders and a long name, and syncFile reports each one
		// unchanged, in the lamp's order.
		lamp.songs.addAll(Arrays.asList("music/pop/a song with a long name.mp3", "music/rock/live/b.mp3", "c.mp3"));
		final List<String> events = new ArrayList<String>();
		service.setSyncMusicListListener(new BluetoothLeService.SyncMusicListListener() {
			public void syncCount(int count) {
				events.add("count " + count);
			}

			public void syncFile(String file) {
				events.add(file);
			}

			public void syncFinish() {
				events.add("finish");
			}

			public void syncError(int error) {
				events.add("error " + error);
			}

			public void playState(byte[] data) {
				events.add("state");
			}
		});

		// MusicFragment's count request, then its start of the list
		SendHelper.sendFileRequest((byte) 11, new byte[] { 0x00, 0x00, 0x0A }, app);
		// The count request yields syncCount alone; the start request then yields each file and
		// finally syncFinish.
		idle();
		SendHelper.sendFileRequestStart((byte) 11, new byte[] { 0x01, 0 }, app);
		idle();
		assertEquals(Arrays.asList("count 3", "music/pop/a song with a long name.mp3", "music/rock/live/b.mp3",
				"c.mp3", "finish"), events);

		lamp.hasCard = false;
		events.clear();
		SendHelper.sendFileRequest((byte) 11, new byte[] { 0x00, 0x00, 0x0A }, app);
		SendHelper.sendFileRequestStart((byte) 11, new byte[] { 0x01, 0 }, app);
		idle();
		// Without a card, the count comes as 65535 (both count bytes all ones) and the start ends
		// in syncError(1) instead of any files.
		assertEquals(Arrays.asList("count 65535", "error 1"), events);

		lamp.playIndex = 2;
		lamp.playState = 5;
		lamp.playMode = 1;
		lamp.volume = 11;
		events.clear();
		SendHelper.sendCheckPlayState(app);
		idle();
		assertEquals(Arrays.asList(BluetoothLeService.ACTION_PLAY_STATE), actions);
		// The five bytes carry playIndex 2, a 0, playState 5, playMode 1 and volume 11, in that
		// order. The listener's playState fires as well as the broadcast.
		assertArrayEquals(new byte[] { 2, 0, 5, 1, 11 }, playStateData);
		assertEquals(Arrays.asList("state"), events);
	}

	@Test
	public void commandsChangeTheLampAndARecordingArrivesWhole() {
		connect();
		SendHelper.sendVolume(12, app);
		SendHelper.sendPlayModel(new byte[] { 0x08, 2, 0 }, app);
		SendHelper.sendCmdControl(6, 2, 0, app);
		SendHelper.sendAlarm(7, 30, 0x1F, 1, app);
		// No idle comes before these checks, so these SendHelper writes have already reached the
		// lamp when each call returns.
		assertEquals(12, lamp.volume);
		assertEquals(2, lamp.playMode);
		assertFalse(lamp.seat);
		assertEquals(7, lamp.alarmHour);
		assertEquals(30, lamp.alarmMinute);
		assertEquals(0x1F, lamp.alarmRepeat);
		assertTrue(lamp.alarmOn);

		// As RecordListActivity: each ack sends the next frame of at most 128 bytes in 16-byte writes.
		final byte[] sound = new byte[300];
		for (int i = 0; i < sound.length; i++) {
			// i * 7 truncated to a byte varies from one byte to the next, so a lost, repeated or
			// misplaced chunk changes the array.
			sound[i] = (byte) (i * 7);
		}
		final int[] pos = { 0 };
		service.setAckListener(new BluetoothLeService.AckListener() {
			@Override
			public void receiverData(byte[] data) {
				// Each ack whose first byte is 5 sends the next frame: 0x55, 0x0A, the length n, n
				// sound bytes, then 0xAA 0xAA. For 300 bytes the frames carry 128, 128 and 44
				// bytes; the first frame is 133 bytes long and goes as eight 16-byte writes plus
				// one of 5.
				if (data.length > 0 && data[0] == 5 && pos[0] < sound.length) {
					int n = Math.min(128, sound.length - pos[0]);
					byte[] frame = new byte[n + 5];
					frame[0] = 0x55;
					frame[1] = 0x0A;
					frame[2] = (byte) n;
					System.arraycopy(sound, pos[0], frame, 3, n);
					frame[n + 3] = (byte) 0xAA;
					frame[n + 4] = (byte) 0xAA;
					for (int i = 0; i < frame.length; i += 16) {
						// mBusy is false before every write, so each write has finished before the
						// next starts.
						assertFalse(service.mBusy);
						service.writeCharacteristic(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 16)));
					}
					pos[0] += n;
				}
			}
		});
		// The length 300 goes low byte first: (byte) 300 = 44, then 300 >> 8 = 1. The lamp's acks
		// then pull in all the frames during the idle, and the whole recording appears in
		// lamp.recordings under 2.
		SendHelper.sendRecordData(9, new byte[] { (byte) 300, (byte) (300 >> 8), 0, 0, 2 }, app);
		idle();
		assertArrayEquals(sound, lamp.recordings.get(2));
	}
}
