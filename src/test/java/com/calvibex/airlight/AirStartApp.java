package com.calvibex.airlight;

import com.calvibex.light.StartApp;

import org.junit.After;
import org.junit.Before;

/**
 * The app's host with the Wi-Fi lamp stand-in: the phone is on Wi-Fi (-Dssid, "office" by default)
 * in the lamp's network namespace, and the lamp reports its air readings every 5 s. As root:
 *
 * mvn -q test -Dtest=AirStartApp -Dtaps=air_light,3,light_toggle,model_read,2,air_layout,6
 *
 * On the lamp's own access point: -Dssid=LampAir-1 -Dairlight.ap.address=10.231.77.2
 */
public class AirStartApp extends StartApp {
	private AirLampNetwork m_net;

	@Before
	public void lamp() throws Exception {
		m_net = new AirLampNetwork();
		m_net.startLamp(5);
		AirLampNetwork.joinWifi(app, System.getProperty("ssid", "office"));
	}

	@After
	public void network() throws Exception {
		// The socket closes first, and the namespace still goes in the finally even if closing the
		// socket throws.
		try {
			closeSocket(this);
		} finally {
			if (m_net != null) m_net.close();
		}
	}

	/** The app's UDP socket closes (before the namespace goes, so no datagram leaves the pair). */
	static void closeSocket(StartApp host) {
		// Only a MainActivity holds a UDP service, and its service can be null, so other screens
		// have nothing to close.
		if (host.current() instanceof MainActivity && ((MainActivity) host.current()).m_udpService != null) {
			((MainActivity) host.current()).m_udpService.closeUdpSocket();
		}
	}
}
