/*
 * Stands in for the Wi-Fi air lamp (a desk lamp with an air purifier and air sensors) that the air
 * light (com.calvibex.airlight) finds and drives over UDP. JDK only, run as its own process, e.g.
 * inside a network namespace, because the app binds port 10000 on every address itself:
 *
 *   java -cp CLASSES com.calvibex.airlamp.AirLampStandIn ADDRESS [PORT [REPORT_SECONDS]]
 *
 * PORT is 10000 by default, REPORT_SECONDS (default 30, 0 for none) the period of its air reports.
 * Datagrams are (uart "TID" "IP" "HEX"); the lamp answers one addressed to its own tid or to none,
 * with its own tid and address, to the sender's address and port. A frame is 0x48, length, type,
 * sequence, command, payload, checksum (signed byte sum of the bytes before it, mod 256). Requests
 * have type 0x02; the answer keeps type and command: 0x00 reads attributes (payload: their ids),
 * 0x20 on/off, 0x30 brightness, 0x40 colour temperature, 0x50 scene mode, 0x60 purifier mode.
 * Air reports have type 0x03, command 0x01 and tag records; they go to the last sender every
 * REPORT_SECONDS, after a purifier command and after a reading changes. A reading is changed by a
 * line "pm25|voc|ch2o|temp|hum VALUE" on standard input (ch2o in 0.01 mg/m3, temp in 0.01 C, hum
 * in 0.01 %); a line "on 1" or "on 0" switches the lamp as its own switch does. Standard output
 * logs each frame; the first line is "listening ADDRESS:PORT tid TID".
 */
package com.calvibex.airlamp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class AirLampStandIn {
	static final byte HEAD = 0x48;
	static final byte REQUEST = 0x02;
	static final byte REPORT = 0x03;
	static final byte AIR = 0x01;

	// 场景模式: 模式, 亮度, 色温
	static final int[][] SCENES = { { 1, 255, 5000 }, { 2, 90, 2700 }, { 3, 50, 3000 }, { 4, 220, 4500 },
			{ 5, 200, 3500 }, { 6, 180, 3200 }, { 0xF0, 20, 2700 } };
	static final int MIN_KELVIN = 2700;
	static final int MAX_KELVIN = 6500;

	final String m_tid;
	final String m_ip;
	final DatagramSocket m_socket;
	SocketAddress m_app = null;
	int m_seq = 0;

	// 灯
	boolean m_on = false;
	int m_level = 128;
	int m_kelvin = 4000;
	int m_scene = 0;
	int m_onOffTransition = 1;
	long m_transitionEnd = 0;
	// 净化器与空气
	int m_purifier = 0; // -1 智能, 0 关, 1 柔和, 2 强力
	int m_pm25 = 35;
	int m_voc = 0;
	int m_ch2o = 5;
	int m_temp = 2350;
	int m_hum = 4500;

	AirLampStandIn(String ip, int port) throws IOException {
		m_ip = ip;
		m_socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(ip), port));
		byte[] a = InetAddress.getByName(ip).getAddress();
		m_tid = String.format("AL%02X%02X%02X%02X", a[0], a[1], a[2], a[3]);
	}

	public static void main(String[] args) throws Exception {
		final AirLampStandIn lamp = new AirLampStandIn(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 10000);
		final int period = args.length > 2 ? Integer.parseInt(args[2]) : 30;
		System.out.println("listening " + args[0] + ":" + lamp.m_socket.getLocalPort() + " tid " + lamp.m_tid);
		if (period > 0) {
			daemon(new Runnable() {
				public void run() {
					while (true) {
						try {
							Thread.sleep(period * 1000L);
						} catch (InterruptedException e) {
							return;
						}
						lamp.report();
					}
				}
			});
		}
		daemon(new Runnable() {
			public void run() {
				lamp.readInput(new BufferedReader(new InputStreamReader(System.in)));
			}
		});
		byte[] buf = new byte[1024];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			lamp.m_socket.receive(p);
			lamp.receive(new String(p.getData(), 0, p.getLength(), "US-ASCII"), p.getSocketAddress());
		}
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	void readInput(BufferedReader in) {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] w = line.trim().split("\\s+");
				if (w.length != 2 || !w[1].matches("-?\\d{1,5}")) {
					continue;
				}
				int v = Integer.parseInt(w[1]);
				synchronized (this) {
					if (w[0].equals("pm25")) {
						m_pm25 = v;
					} else if (w[0].equals("voc")) {
						m_voc = v;
					} else if (w[0].equals("ch2o")) {
						m_ch2o = v;
					} else if (w[0].equals("temp")) {
						m_temp = v;
					} else if (w[0].equals("hum")) {
						m_hum = v;
					} else if (w[0].equals("on")) {
						m_on = v == 1;
					} else {
						continue;
					}
				}
				report();
			}
		} catch (IOException e) {
			System.out.println("input: " + e);
		}
	}

	/** (uart "tid" "ip" "hex") */
	synchronized void receive(String datagram, SocketAddress from) throws IOException {
		String[] t = datagram.trim().split(" ");
		if (t.length != 4 || !t[0].equals("(uart")) {
			System.out.println("ignored datagram " + datagram);
			return;
		}
		String tid = t[1].replace("\"", "");
		if (tid.length() > 0 && !tid.equals(m_tid)) {
			System.out.println("not my tid " + tid);
			return;
		}
		byte[] f = fromHex(t[3].replace("\"", "").replace(")", ""));
		if (f == null || f.length < 6 || f[0] != HEAD || f[1] != f.length || f[2] != REQUEST
				|| f[f.length - 1] != checksum(f, f.length - 1)) {
			System.out.println("bad frame " + t[3]);
			return;
		}
		System.out.println("got " + toHex(f));
		m_app = from;
		byte cmd = f[4];
		if (cmd == 0x00) {
			send(answer(f, records(f)));
			return;
		}
		boolean ok = true;
		if (cmd == 0x20 && f.length == 9 && (f[5] == 0 || f[5] == 1)) {
			m_on = f[5] == 1;
			m_onOffTransition = read2(f, 6);
			transition(m_onOffTransition);
		} else if (cmd == 0x30 && f.length == 9) {
			// 调亮度即开灯, 手动调节退出场景
			m_level = f[5] & 0xff;
			m_on = true;
			m_scene = 0;
			transition(read2(f, 6));
		} else if (cmd == 0x40 && f.length == 10) {
			m_kelvin = Math.max(MIN_KELVIN, Math.min(MAX_KELVIN, read2(f, 5)));
			m_scene = 0;
			transition(read2(f, 7));
		} else if (cmd == 0x50 && f.length == 9 && scene(f[5] & 0xff) != null) {
			int[] s = scene(f[5] & 0xff);
			m_scene = s[0];
			m_level = s[1];
			m_kelvin = s[2];
			m_on = true;
			transition(read2(f, 6));
		} else if (cmd == 0x60 && f.length == 7 && f[5] >= -1 && f[5] <= 2) {
			m_purifier = f[5];
		} else {
			ok = false;
		}
		// 状态字节: 0 成功, 1 不支持
		send(answer(f, new byte[] { (byte) (ok ? 0 : 1) }));
		if (ok && cmd == 0x60) {
			report();
		}
		System.out.println("state on=" + m_on + " level=" + m_level + " kelvin=" + m_kelvin + " scene=" + m_scene
				+ " purifier=" + m_purifier);
	}

	static int[] scene(int mode) {
		for (int[] s : SCENES) {
			if (s[0] == mode) {
				return s;
			}
		}
		return null;
	}

	/** transition time in tenths of a second */
	void transition(int tenths) {
		m_transitionEnd = System.currentTimeMillis() + tenths * 100L;
	}

	/** Records of the read reply: id, status 0, type, value (1 or 2 bytes); unknown ids are left out. */
	byte[] records(byte[] f) {
		int remaining = (int) Math.max(0, (m_transitionEnd - System.currentTimeMillis() + 99) / 100);
		byte[] out = new byte[(f.length - 6) * 5];
		int n = 0;
		for (int i = 5; i < f.length - 1; i++) {
			int id = f[i] & 0xff;
			int v;
			boolean two = false;
			switch (id) {
			case 0x40: v = m_on ? 1 : 0; break;
			case 0x50: v = m_level; break;
			case 0x51: v = remaining; two = true; break;
			case 0x52: v = m_onOffTransition; two = true; break;
			case 0x53: v = m_level; break; // 开灯时的亮度
			case 0x67: v = m_kelvin; two = true; break;
			case 0x68: v = 2; break; // 色彩模式: 色温
			case 0x69: v = MIN_KELVIN; two = true; break;
			case 0x6a: v = MAX_KELVIN; two = true; break;
			case 0x70: v = SCENES.length; break;
			case 0x71: v = m_scene; break;
			default: continue;
			}
			out[n++] = (byte) id;
			out[n++] = 0;
			out[n++] = (byte) (two ? 0x21 : 0x20);
			if (two) {
				out[n++] = (byte) (v >> 8);
			}
			out[n++] = (byte) v;
		}
		return java.util.Arrays.copyOf(out, n);
	}

	/** Air report: tag, type, value (1 or 2 bytes). */
	synchronized void report() {
		if (m_app == null) {
			return;
		}
		int aqi = aqi(m_pm25);
		int aqiLevel = aqi <= 50 ? 0 : aqi <= 100 ? 1 : aqi <= 150 ? 2 : 3;
		int ch2oLevel = m_ch2o <= 5 ? 0 : m_ch2o <= 10 ? 1 : m_ch2o <= 20 ? 2 : 3;
		int[][] tags = { { 0x80, 1 }, { 0x81, 1 }, { 0x82, m_purifier }, { 0x83, m_purifier != 0 ? 1 : 0 },
				{ 0x90, aqi, 2 }, { 0x93, aqiLevel }, { 0xa0, m_pm25, 2 }, { 0xa3, aqiLevel }, { 0xb0, m_voc },
				{ 0xb3, m_voc }, { 0xc0, m_ch2o, 2 }, { 0xc3, ch2oLevel }, { 0xd0, m_temp, 2 }, { 0xe0, m_hum, 2 } };
		byte[] payload = new byte[tags.length * 4];
		int n = 0;
		for (int[] t : tags) {
			payload[n++] = (byte) t[0];
			payload[n++] = (byte) (t.length > 2 ? 0x29 : 0x28);
			if (t.length > 2) {
				payload[n++] = (byte) (t[1] >> 8);
			}
			payload[n++] = (byte) t[1];
		}
		try {
			send(frame(REPORT, (byte) ++m_seq, AIR, java.util.Arrays.copyOf(payload, n)));
		} catch (IOException e) {
			System.out.println("report: " + e);
		}
	}

	/** PM2.5 (ug/m3) to AQI by the breakpoints of the Chinese AQI. */
	static int aqi(int pm25) {
		int[] c = { 0, 35, 75, 115, 150, 250, 350, 500 };
		int[] a = { 0, 50, 100, 150, 200, 300, 400, 500 };
		for (int i = 1; i < c.length; i++) {
			if (pm25 <= c[i]) {
				return a[i - 1] + (a[i] - a[i - 1]) * (pm25 - c[i - 1]) / (c[i] - c[i - 1]);
			}
		}
		return 500;
	}

	static byte[] answer(byte[] request, byte[] payload) {
		return frame(request[2], request[3], request[4], payload);
	}

	static byte[] frame(byte type, byte seq, byte cmd, byte[] payload) {
		byte[] f = new byte[6 + payload.length];
		f[0] = HEAD;
		f[1] = (byte) f.length;
		f[2] = type;
		f[3] = seq;
		f[4] = cmd;
		System.arraycopy(payload, 0, f, 5, payload.length);
		f[f.length - 1] = checksum(f, f.length - 1);
		return f;
	}

	void send(byte[] frame) throws IOException {
		byte[] d = ("(uart \"" + m_tid + "\" \"" + m_ip + "\" \"" + toHex(frame) + "\")").getBytes("US-ASCII");
		m_socket.send(new DatagramPacket(d, d.length, m_app));
		System.out.println("sent " + toHex(frame));
	}

	static byte checksum(byte[] f, int count) {
		int sum = 0;
		for (int i = 0; i < count; i++) {
			sum += f[i];
		}
		return (byte) sum;
	}

	static int read2(byte[] f, int i) {
		return (f[i] & 0xff) << 8 | (f[i + 1] & 0xff);
	}

	static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			return null;
		}
		byte[] b = new byte[hex.length() / 2];
		try {
			for (int i = 0; i < b.length; i++) {
				b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return b;
	}

	static String toHex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}
}
