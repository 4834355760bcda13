package com.calvibex.airlight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.calvibex.airlamp.AirLampStandIn;

import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A network namespace "airlamp" joined to the host by the veth pair airlamp-h (host, HOST) and
 * airlamp-l (namespace, LAMP) on 10.231.77.0/24, with no other route, and the Wi-Fi lamp stand-in
 * running in it at LAMP:10000. Needs root. close() stops the lamp and deletes the namespace with
 * the pair.
 */
public class AirLampNetwork implements AutoCloseable {
	public static final String HOST = "10.231.77.1";
	public static final String LAMP = "10.231.77.2";
	static final String NS = "airlamp", VETH = "airlamp-h";

	private Process m_lamp = null;
	private final BlockingQueue<String> m_lines = new LinkedBlockingQueue<String>();
	public String m_tid = null;

	public AirLampNetwork() throws Exception {
		// leftovers of a killed run
		close();
		try {
			ip(true, "netns", "add", NS);
			// The peer is created directly inside the namespace, so airlamp-l never shows on the
			// host.
			ip(true, "link", "add", VETH, "type", "veth", "peer", "name", "airlamp-l", "netns", NS);
			ip(true, "addr", "add", HOST + "/24", "dev", VETH);
			ip(true, "link", "set", VETH, "up");
			ip(true, "-n", NS, "addr", "add", LAMP + "/24", "dev", "airlamp-l");
			ip(true, "-n", NS, "link", "set", "airlamp-l", "up");
		} catch (Exception e) {
			// This removes whatever was made before the failing step; close ignores failures, so
			// pieces that were never made do not matter.
			close();
			throw e;
		}
	}

	/** Starts the stand-in lamp, sending air reports every reportSeconds. */
	public void startLamp(int reportSeconds) throws Exception {
		String res = AirLampStandIn.class.getName().replace('.', '/') + ".class";
		String classes = new File(ClassLoader.getSystemResource(res).toURI()).getPath();
		// Cutting the class's relative path off the class file's path leaves the classes directory
		// for -cp.
		classes = classes.substring(0, classes.length() - res.length());
		String java = System.getProperty("java.home") + "/bin/java";
		// timeout -s KILL 300 ends the lamp after five minutes, even if this JVM dies without
		// calling close.
		m_lamp = new ProcessBuilder("ip", "netns", "exec", NS, "timeout", "-s", "KILL", "300", java, "-cp", classes,
				AirLampStandIn.class.getName(), LAMP, "10000", "" + reportSeconds).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(m_lamp.getInputStream()));
		Thread t = new Thread() {
			public void run() {
				try {
					String line;
					while ((line = out.readLine()) != null) {
						System.out.println("lamp: " + line);
						m_lines.add(line);
					}
				} catch (Exception e) {
				}
			}
		};
		// As a daemon, the reader does not keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
		// The lamp's first line must start with "listening"; its last word is taken as the lamp's
		// tid.
		String first = m_lines.poll(30, TimeUnit.SECONDS);
		if (first == null || !first.startsWith("listening")) {
			close();
			throw new IllegalStateException("lamp: " + first);
		}
		m_tid = first.substring(first.lastIndexOf(' ') + 1);
	}

	/** Sets a reading of the lamp ("pm25 80"), which then reports. */
	public void set(String reading) throws Exception {
		OutputStream in = m_lamp.getOutputStream();
		in.write((reading + "\n").getBytes());
		in.flush();
	}

	/** The lamp's last "state ..." line (on, level, kelvin, scene, purifier), waiting up to 5 s for one. */
	public String state() throws Exception {
		// This waits up to 5 s for the first line, then drains only what is already queued and
		// keeps the last state line; it returns null if none came.
		String state = null, line = m_lines.poll(5, TimeUnit.SECONDS);
		for (; line != null; line = m_lines.poll()) {
			if (line.startsWith("state ")) state = line;
		}
		return state;
	}

	/** Stops the lamp; the network stays. */
	public void stopLamp() throws Exception {
		if (m_lamp != null) {
			m_lamp.destroy();
			// A polite stop comes first; the process is killed if it is still running after 5 s.
			if (!m_lamp.waitFor(5, TimeUnit.SECONDS)) m_lamp.destroyForcibly();
		}
	}

	/** The phone is on Wi-Fi ssid with address HOST. */
	public static void joinWifi(Context context, String ssid) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(HOST));
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(info);
	}

	@Override
	public void close() throws Exception {
		stopLamp();
		ip(false, "netns", "del", NS);
		// Deleting a veth end removes its peer too; this covers a host end that outlived its
		// namespace.
		ip(false, "link", "del", VETH);
	}

	private static void ip(boolean check, String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = "ip";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		boolean done = p.waitFor(10, TimeUnit.SECONDS);
		if (!done) p.destroyForcibly();
		// With check false, failures are ignored, which close relies on when there is nothing to
		// delete.
		if (check && (!done || p.exitValue() != 0)) {
			throw new IllegalStateException(String.join(" ", cmd) + ": "
					+ new String(p.getInputStream().readAllBytes()));
		}
	}
}
