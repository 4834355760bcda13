package com.calvibex.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** The menu: it opens the screen of the lamp chosen, and leaving it ends the link to the BLE lamp. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuActivityTest {
	private final StartApp host = new StartApp();

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void menuOpensTheLampsScreenAndLeavingItEndsTheLink() {
		host.start();
		host.tap("smart_light");
		assertEquals(SplashActivity.class, host.current().getClass());

		// The link, made by SplashActivity: it opens MainActivity, and leaving that goes back to the menu.
		host.tap("connect_button");
		// Five seconds let the link come up before SplashActivity is left.
		host.settle(Duration.ofSeconds(5));
		host.current().finish();
		host.settle(Duration.ofMillis(100));
		// With the link made, the same tap goes straight to MainActivity.
		host.tap("smart_light");
		assertEquals(MainActivity.class, host.current().getClass());
		Activity main = host.current();
		host.current().finish();
		host.settle(Duration.ofMillis(100));
		// activityList is read by reflection: a finished MainActivity must no longer be held in
		// it.
		assertFalse(((List<?>) ReflectionHelpers.getField(host.app, "activityList")).contains(main)); // freed

		// Only the start of the air-light screen: opened, it would bind UDP port 10000 and scan.
		host.current().findViewById(R.id.air_light).performClick();
		// The click only queues the start intent, and the test reads that intent back, so the
		// air-light screen never actually starts.
		assertEquals(com.calvibex.airlight.MainActivity.class.getName(),
				shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

		// This is the first GATT opened to the lamp's address, the one the link uses.
		BluetoothGatt gatt = shadowOf(((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE))
				.getAdapter().getRemoteDevice(host.lamp.getAddress())).getBluetoothGatts().get(0);
		assertTrue(shadowOf(gatt).isConnected());
		// Backing out of the menu must both close the GATT and leave the service disconnected.
		host.current().onBackPressed();
		host.settle(Duration.ofMillis(100));
		assertTrue(shadowOf(gatt).isClosed());
		assertFalse(host.app.m_blueService.isConnect());
	}
}
