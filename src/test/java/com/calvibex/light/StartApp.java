package com.calvibex.light;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.calvibex.application.CalvibexApplication;
import com.calvibex.database.DbManager;
import com.calvibex.lamp.LampStandIn;
import com.calvibex.lamp.MicrophoneStandIn;
import com.calvibex.untils.CalvibexUtils;
import com.calvibex.untils.ToastUtil3;
import com.google.common.net.InetAddresses;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host: Robolectric creates the application from the manifest, and this class starts the
 * launcher activity (MenuActivity) as Android does, opens each activity the app starts, delivers
 * results, closes finished ones, and saves a picture of each screen under target/screens. The
 * app's services are bound for real (robolectric.bindRealServices, set in the pom), and the BLE
 * lamp stand-in answers the app's scan and link.
 *
 * Run it: mvn -q test -Dtest=StartApp -Dtaps=smart_light,connect_button,4
 * (taps: ids of the views a person taps, one after the other; "list_id@N" taps row N of a list,
 * "android:id/button1" the OK button of an alert, "back" the back key; a number waits that many
 * seconds). Run so, the lamp's card holds one song and study records on days 1 and 3 of this
 * month. The phone is on Wi-Fi "home" at 127.0.77.1 (a test may join another): the air light's
 * scan of its /24 stays on this machine, where the app hears only its own probe (and takes
 * 127.0.0.1 for the lamp). The air light with the Wi-Fi lamp stand-in needs root and
 * AirLampNetwork's namespace (see its header and UdpServiceTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	public final CalvibexApplication app = (CalvibexApplication) RuntimeEnvironment.getApplication();
	public final LampStandIn lamp = new LampStandIn(app, "calvibex-711", "D4:F5:13:75:69:D6");
	/**
	 * A stack of open screens. The screen in front is at the head.
	 */
	private final Deque<ActivityController<? extends Activity>> m_screens = new ArrayDeque<>();
	/**
	 * m_toasts is the toast count at the last picture. It is used to print only toasts that are
	 * new.
	 */
	private int m_pictures = 0, m_toasts = 0;

	{
		// The air light scans its Wi-Fi /24: a loopback one, so no packet leaves the machine.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddresses.forString("127.0.77.1"));
		shadowOf(wifi).setSSID("home");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// Frames come as the clock runs (unpaused, Robolectric runs them at once, and an endless
		// animation never ends), and the microphone records in real time.
		ShadowChoreographer.setPaused(true);
		MicrophoneStandIn.install();
	}

	@Test
	public void run() {
		lamp.songs.add("song.mp3");
		Calendar now = Calendar.getInstance();
		lamp.addStudyRecord(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 1, 90, 4);
		lamp.addStudyRecord(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 3, 40, 2);
		start();
		// With no taps set, the split gives one empty string, which is skipped below.
		for (String id : System.getProperty("taps", "").split(",")) {
			if (id.matches("\\d+")) {
				settle(Duration.ofSeconds(Integer.parseInt(id)));
			} else if (id.equals("back")) {
				current().onBackPressed();
				settle(Duration.ofSeconds(1));
			} else if (!id.isEmpty()) {
				tap(id);
			}
		}
	}

	public void start() {
		// The launcher intent from the manifest, which opens MenuActivity.
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle(Duration.ofMillis(500));
	}

	/** Starts the app and links it to the lamp from SplashActivity, which opens MainActivity. */
	public void connect() {
		start();
		tap("smart_light");
		tap("connect_button");
		settle(Duration.ofSeconds(5));
	}

	/**
	 * Ends the app's process: its singletons go with it, as on Android, and the lamp drops the link,
	 * so that the screens' timers, which outlive the test, reach no lamp in a later test.
	 */
	@After
	public void stop() {
		// The link is dropped first. The database is closed before its singleton is cleared, so
		// the next getInstance opens it again. The field names must match the static fields in
		// those classes.
		lamp.dropLink();
		DbManager.getInstance(null).m_alarmDatabase.close();
		ReflectionHelpers.setStaticField(DbManager.class, "dbManager", null);
		ReflectionHelpers.setStaticField(CalvibexUtils.class, "m_calvibexUtils", null);
		ReflectionHelpers.setStaticField(ToastUtil3.class, "m_toast", null);
	}

	public Activity current() {
		// Only valid while a screen is open. With an empty stack, peek returns null.
		return m_screens.peek().get();
	}

	/** Taps the view with this id on the dialog, pop-up or screen in front; "list_id@N" taps row N of a list. */
	public void tap(String id) {
		// "list@3" splits into "list" and "3". A qualified name such as "android:id/button1" is
		// taken as it stands by getIdentifier.
		String[] row = id.split("@");
		View view = front().findViewById(app.getResources().getIdentifier(row[0], "id", app.getPackageName()));
		if (view == null) {
			throw new IllegalArgumentException("no view " + id + " on " + current().getClass().getSimpleName());
		} else if (row.length > 1) {
			AdapterView<?> list = (AdapterView<?>) view;
			int n = Integer.parseInt(row[1]);
			// Children are counted from the first visible row, so row n must be on screen.
			list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
		} else {
			view.performClick();
		}
		settle(Duration.ofSeconds(1));
	}

	/** Types the text into the input dialog in front and taps its OK ("sure"). */
	public void type(String text) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit)).setText(text);
		tap("sure");
	}

	/**
	 * Lets the given time pass, on the main looper's clock and the real one (the app's Timers run in
	 * real time): the lamp answers, started activities open, finished ones close (the last one too:
	 * the app is left).
	 */
	public void settle(Duration time) {
		// The bound is inclusive, so 1 s runs 21 steps and a zero duration still runs one.
		for (long t = 0; t <= time.toMillis(); t += 50) {
			// The lamp advertises on every step, so a running scan can find it.
			lamp.advertise(-50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// Each call takes one started intent off the queue.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) { // an intent for another app (the camera) is left alone
				open(next);
			}
			// Closes every finished screen in front. The one below gets the result and restarts,
			// as on Android.
			while (!m_screens.isEmpty() && current().isFinishing()) {
				ActivityController<? extends Activity> done = m_screens.pop();
				Activity finished = done.pause().stop().destroy().get();
				if (!m_screens.isEmpty()) {
					shadowOf(current()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
							shadowOf(finished).getResultIntent());
					m_screens.peek().restart().start().resume();
				}
			}
		}
		// Once the last screen has closed, there is nothing to draw.
		if (!m_screens.isEmpty()) {
			picture();
		}
	}

	private void open(Intent intent) {
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// Android's order: the old screen pauses, the new one comes up, then the old one
			// stops.
			if (!m_screens.isEmpty()) {
				m_screens.peek().pause();
			}
			ActivityController<? extends Activity> next = Robolectric.buildActivity(screen, intent).setup();
			if (!m_screens.isEmpty()) {
				m_screens.peek().stop();
			}
			m_screens.push(next);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private View front() {
		// A showing dialog is in front of a pop-up, which is in front of the screen.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			return popup.getContentView();
		}
		return current().getWindow().getDecorView();
	}

	/** Saves what the screen in front shows as target/screens/NN-Name.png and prints a toast shown since the last one. */
	public void picture() {
		View view = front();
		// createBitmap rejects a zero size, and a view not yet laid out has width or height 0.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens",
				String.format("%02d-%s.png", ++m_pictures, current().getClass().getSimpleName()));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.out.println(file + (ShadowToast.shownToastCount() == m_toasts ? "" : "  toast: " + ShadowToast.getTextOfLatestToast()));
		m_toasts = ShadowToast.shownToastCount();
	}
}
