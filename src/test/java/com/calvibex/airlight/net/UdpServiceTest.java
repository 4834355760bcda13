/*
 * Runs UdpService against a live UDP peer from AirLampNetwork. setUp clears the static server
 * address and tid, starts the lamp, joins the phone to its Wi-Fi, records each "read_status"
 * payload in m_status, and binds the service. Tests open the socket with initUdpSocket and send
 * commands through the service's send handler. Replies arrive on network threads and reach the
 * receiver only when the main looper is idled, so awaitStatus loops between idling and real
 * sleeps. tearDown closes the service socket before the network.
 */
package com.calvibex.airlight.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.calvibex.airlight.AirLampNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UdpServiceTest {
	private AirLampNetwork m_net;
	private UdpService m_service;
	private final List<ReadStatusCmd> m_status = new ArrayList<ReadStatusCmd>();

	@Before
	public void setUp() throws Exception {
		// Both statics are cleared so the later checks that they equal the lamp's address and tid
		// can only pass on values set by this test's scan.
		UdpService.SERVERIP = "";
		Helper.m_tid = "";
		m_net = new AirLampNetwork();
		m_net.startLamp(0);
		Application app = RuntimeEnvironment.getApplication();
		AirLampNetwork.joinWifi(app, "office");
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				m_status.add((ReadStatusCmd) intent.getSerializableExtra(UdpService.EXTRA_DATA));
			}
		}, new IntentFilter("read_status"));
		// onBind returns the service's LocalBinder, and getService hands back the same service
		// instance, just as a bound client would get it.
		m_service = ((UdpService.LocalBinder) Robolectric.setupService(UdpService.class).onBind(new Intent()))
				.getService();
	}

	@After
	public void tearDown() throws Exception {
		// m_udpSocket is null when the socket was never opened, so closeUdpSocket is called only
		// after initUdpSocket has set it.
		if (m_service != null && m_service.m_udpSocket != null) {
			m_service.closeUdpSocket();
		}
		if (m_net != null) m_net.close();
	}

	/** The /24 scan finds the lamp, reads its status, and a toggle and a brightness change its state. */
	@Test
	public void scanFindsLampAndCommandsChangeIt() throws Exception {
		m_service.initUdpSocket();
		// the lamp answers the scan's probe and then the status read sent on finding it
		ReadStatusCmd status = awaitStatus(1);
		// Finding the lamp on the /24 sets the static target address and copies the lamp's tid
		// into Helper.
		assertEquals(AirLampNetwork.LAMP, UdpService.SERVERIP);
		assertEquals(m_net.m_tid, Helper.m_tid);
		assertEquals(false, status.m_toggle);
		assertEquals(2700, status.m_minColorTemperature);
		assertEquals(6500, status.m_maxColorTemperature);

		LightToggleCmd toggle = new LightToggleCmd();
		toggle.m_lightOn = 1;
		send(toggle, new byte[9]);
		LightLightCmd light = new LightLightCmd();
		// 200 does not fit a signed byte (it becomes -56), and the later read reports 200, so the
		// level travels as the unsigned value.
		light.m_light = (byte) 200;
		send(light, new byte[9]);
		send(new ReadStatusCmd(), new byte[17]);
		// The toggle and the brightness change do not broadcast anything themselves; only this
		// read gives a status, so it is the third broadcast, index 2.
		status = awaitStatus(2);
		assertEquals(true, status.m_toggle);
		assertEquals(200, status.m_lightLevel);
	}

	/** The port is taken: no thread dies on the missing socket, and the service closes. */
	@Test
	public void aTakenPortLeavesNoThreadToDie() throws Exception {
		// Any thread that dies with an uncaught exception lands in died. The handler in place
		// before is restored in finally, so other tests keep it. "[]" means nothing died in the
		// 500 ms the threads had after the bind failed on the taken port.
		final List<Throwable> died = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
		try (DatagramSocket taken = new DatagramSocket(UdpService.SERVERPORT)) {
			m_service.initUdpSocket();
			Thread.sleep(500);
			m_service.closeUdpSocket();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("[]", died.toString());
	}

	/** Sends a command the way the fragments do. */
	private void send(ICmd cmd, byte[] buffer) {
		// The command writes its frame into the buffer, whose size is chosen per command. The
		// frame then goes as hex inside the getSendData text, together with the current tid and
		// the phone's Wi-Fi address, as the bundle's byte array.
		cmd.WriteToByteArray(buffer, 0);
		Message msg = new Message();
		msg.arg1 = 100;
		Bundle bundle = new Bundle();
		bundle.putByteArray(UdpService.EXTRA_DATA, Helper.getSendData(Helper.m_tid, Helper.getByteString(buffer),
				Helper.getLocalHostIp(RuntimeEnvironment.getApplication())).getBytes());
		msg.setData(bundle);
		m_service.m_sendhandler.sendMessage(msg);
	}

	private ReadStatusCmd awaitStatus(int index) throws InterruptedException {
		// Waits for index+1 status broadcasts, for at most 10 s. Each pass idles the main looper
		// so queued broadcasts reach the receiver, then sleeps 50 ms to give the network threads
		// time.
		long end = System.currentTimeMillis() + 10000;
		while (m_status.size() <= index && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("no status reply", m_status.size() > index);
		return m_status.get(index);
	}
}
