// Stand-in for the BLE smart lamp (the device BluetoothLeService talks to). Under Robolectric it
// answers the app's LE scan, takes the GATT link the service opens, reads every frame the app
// writes, keeps the lamp's state and notifies its replies in pieces of at most 20 bytes, with the
// frames BluetoothLeService's class comment lists.
package com.calvibex.lamp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class LampStandIn {
	public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// The lamp's state.
	public final List<String> songs = new ArrayList<String>(); // paths on the card, no leading '/'
	public boolean hasCard = true;
	public int playIndex = 1;
	public int playState = 0; // 4 playing, 5 paused, 0 stopped
	public int playMode = 0; // 0 sequence, 1 random, 2 repeat one
	public int volume = 8;
	public int eq = 0;
	public boolean seat = true, autoOn = true, autoOff = true;
	public int alarmHour = -1, alarmMinute = -1, alarmRepeat = 0;
	public boolean alarmOn = false;
	public boolean sleepOn = false;
	public int sleepStartHour = 22, sleepStartMinute = 0, sleepEndHour = 7, sleepEndMinute = 0;
	public int restMinutes = 0, distance = 0, sensitivity = 0;
	public final Map<Integer, byte[]> recordings = new HashMap<Integer, byte[]>(); // by slot
	public Calendar clock = null; // set by the app's clock sync
	public int testValue = -1; // the number of the app's test frame (sendTest)
	public int acksToAnswer = Integer.MAX_VALUE; // fewer: the lamp stalls after answering that many acks
	private final List<int[]> m_studyRecords = new ArrayList<int[]>();

	private final BluetoothAdapter m_adapter;
	private final BluetoothDevice m_device;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private BluetoothGatt m_gatt = null;
	private BluetoothGattCallback m_appCallback = null;
	private BluetoothGattCharacteristic m_characteristic = null;
	private boolean m_notifying = false;
	private byte[] m_received = new byte[0];
	private final LinkedList<byte[]> m_onAck = new LinkedList<byte[]>(); // frames sent one per ack
	private ByteArrayOutputStream m_recording = null;
	private int m_recordingLength = 0;
	private int m_recordingSlot = 0;

	public LampStandIn(Context context, String name, String address) {
		m_adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// getRemoteDevice hands every caller the same device for an address.
		m_device = m_adapter.getRemoteDevice(address);
		shadowOf(m_device).setName(name);
		shadowOf(m_device).setGattConnectionInterceptor(gatt -> take(gatt));
	}

	public String getAddress() {
		return m_device.getAddress();
	}

	/** A study record the lamp keeps until the app asks for them. */
	public void addStudyRecord(int year, int month, int day, int minutes, int seatCount) {
		m_studyRecords.add(new int[] { year, month, day, minutes, seatCount });
	}

	/** Answers every LE scan that is running with an advertisement at the given signal. */
	public void advertise(int rssi) {
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(m_adapter).getLeScanCallbacks())) {
			callback.onLeScan(m_device, rssi, new byte[0]);
		}
	}

	/** The lamp ends the link (switched off, out of range). */
	public void dropLink() {
		m_notifying = false;
		if (m_gatt == null) {
			return;
		}
		shadowOf(m_gatt).notifyDisconnection(m_device.getAddress());
	}

	// The app opened a GATT link: offer the lamp's service and stand between the link and the
	// app's callback, so that every write reaches the lamp.
	private void take(BluetoothGatt gatt) {
		m_gatt = gatt;
		final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
		BluetoothGattService service = new BluetoothGattService(SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		m_characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		m_characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG_UUID,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(m_characteristic);
		shadowGatt.addDiscoverableService(service);
		shadowGatt.allowCharacteristicNotification(m_characteristic);
		m_appCallback = shadowGatt.getGattCallback();
		shadowGatt.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				m_appCallback.onConnectionStateChange(gatt, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				m_appCallback.onServicesDiscovered(gatt, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
				m_notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				m_appCallback.onDescriptorWrite(gatt, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
				receive(characteristic.getValue().clone());
				m_appCallback.onCharacteristicWrite(gatt, characteristic, status);
			}
		});
		m_handler.post(() -> shadowGatt.notifyConnection(m_device.getAddress()));
	}

	// Joins the written bytes into frames; the AT+ commands come whole in one write.
	private void receive(byte[] data) {
		if (m_received.length == 0 && new String(data, StandardCharsets.ISO_8859_1).startsWith("AT+")) {
			at(new String(data, StandardCharsets.ISO_8859_1), data);
			return;
		}
		byte[] all = Arrays.copyOf(m_received, m_received.length + data.length);
		System.arraycopy(data, 0, all, m_received.length, data.length);
		m_received = all;
		while (true) {
			int start = 0;
			while (start < m_received.length && m_received[start] != 0x55) {
				start++;
			}
			m_received = Arrays.copyOfRange(m_received, start, m_received.length);
			if (m_received.length < 3 || m_received.length < (m_received[2] & 0xFF) + 5) {
				return;
			}
			int length = (m_received[2] & 0xFF) + 5;
			byte[] frame = Arrays.copyOf(m_received, length);
			m_received = Arrays.copyOfRange(m_received, length, m_received.length);
			frame(frame[1] & 0xFF, Arrays.copyOfRange(frame, 3, length - 2));
		}
	}

	private void at(String text, byte[] data) {
		int n = data.length;
		if (text.startsWith("AT+SETTIME") && n == 14) {
			alarmHour = data[10];
			alarmMinute = data[11];
			alarmRepeat = data[12] & 0xFF;
			alarmOn = data[13] == 1;
		} else if (text.startsWith("AT+SETMN") && n == 12) {
			sleepStartHour = data[8];
			sleepStartMinute = data[9];
			sleepEndHour = data[10];
			sleepEndMinute = data[11];
		} else if (text.startsWith("AT+SETMN") && n == 10 && data[9] == 0x7F) {
			sleepOn = data[8] == 1;
		}
	}

	private void frame(int cmd, byte[] p) {
		switch (cmd) {
		case 0x0C:
			control(p);
			break;
		case 0xA0:
			send(0xA0, playIndex & 0xFF, playIndex >> 8, playState, playMode, volume);
			break;
		case 0x0B:
			if (p[0] == 0x00) {
				int count = hasCard ? songs.size() : 0xFFFF;
				send(0x0B, 0x00, count & 0xFF, count >> 8);
			} else if (p[0] == 0x01 && !hasCard) {
				send(0x0B, 0xFF, 1);
			} else if (p[0] == 0x01) {
				m_onAck.clear();
				for (String song : songs) {
					byte[] path = song.getBytes(StandardCharsets.UTF_8);
					byte[] payload = new byte[path.length + 1];
					payload[0] = 0x01;
					System.arraycopy(path, 0, payload, 1, path.length);
					m_onAck.add(frameOf(0x0B, payload));
				}
				m_onAck.add(frameOf(0x0B, new byte[] { 0x02 }));
				notifyFrame(m_onAck.poll());
			}
			break;
		case 0x00: // the app took the last song path or study record
			if (!m_onAck.isEmpty() && acksToAnswer-- > 0) {
				notifyFrame(m_onAck.poll());
			}
			break;
		case 0x09: // a recording: 4 bytes length, little end first, then the slot
			m_recordingLength = (p[0] & 0xFF) | (p[1] & 0xFF) << 8 | (p[2] & 0xFF) << 16 | (p[3] & 0xFF) << 24;
			m_recordingSlot = p[4];
			m_recording = new ByteArrayOutputStream();
			send(0x09, 0x05);
			break;
		case 0x0A: // a chunk; the lamp asks for the next one until it holds the whole recording
			if (m_recording != null && p.length > 0) {
				m_recording.write(p, 0, p.length);
				if (m_recording.size() >= m_recordingLength) {
					recordings.put(m_recordingSlot, m_recording.toByteArray());
					m_recording = null;
				} else {
					send(0x0A, 0x05);
				}
			}
			break;
		case 0x12:
			restMinutes = p[0] & 0xFF;
			break;
		case 0x10:
			clock = Calendar.getInstance();
			clock.set((p[0] & 0xFF) | (p[1] & 0xFF) << 8, p[2] - 1, p[3], p[4], p[5], p[6]);
			break;
		case 0xF5:
			send(0xF5, sleepOn ? 1 : 0, sleepStartHour, sleepStartMinute, sleepEndHour, sleepEndMinute);
			break;
		case 0x0E:
			int n = m_studyRecords.size();
			send(0x0E, n & 0xFF, n >> 8);
			m_onAck.clear();
			for (int[] r : m_studyRecords) {
				m_onAck.add(frameOf(0x0F, bytes(r[2] - 1, r[1] - 1, (r[0] - 1) & 0xFF, (r[0] - 1) >> 8,
						r[3] & 0xFF, r[3] >> 8, r[4] & 0xFF, r[4] >> 8)));
			}
			if (n > 0) {
				notifyFrame(m_onAck.poll());
			}
			break;
		default:
			break;
		}
	}

	private void control(byte[] p) {
		int sub = p[0];
		if (sub == 0x00) {
			playIndex = (p[1] & 0xFF) | (p[2] & 0xFF) << 8;
			playState = 4;
		} else if (sub == 0x04) {
			playState = 4;
		} else if (sub == 0x05) {
			playState = 5;
		} else if (sub == 0x20 && songs.size() > 0) {
			playIndex = p[1] == 1 ? playIndex % songs.size() + 1 : (playIndex + songs.size() - 2) % songs.size() + 1;
			playState = 4;
		} else if (sub == 0x08) {
			playMode = p[1];
		} else if (sub == 0x0A) {
			volume = p[1];
		} else if (sub == 0x09) {
			eq = p[1];
		} else if (sub == 0x06 && p[1] == 0) {
			send(0x0C, 0x06, seat ? 1 : 0, autoOn ? 1 : 0, autoOff ? 1 : 0);
		} else if (sub == 0x06) {
			boolean on = p[2] == 1;
			if (p[1] == 2) {
				seat = on;
			} else if (p[1] == 3) {
				autoOn = on;
			} else if (p[1] == 4) {
				autoOff = on;
			}
		} else if (sub == 0x07) {
			distance = p[1];
		} else if (sub == 0x0B) {
			sensitivity = p[1];
		} else if (sub == 0x03) {
			recordings.remove((int) p[1]);
		} else if (sub == 0x11) {
			testValue = p[1] & 0xFF;
		}
	}

	private static byte[] bytes(int... values) {
		byte[] data = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			data[i] = (byte) values[i];
		}
		return data;
	}

	private static byte[] frameOf(int cmd, byte[] payload) {
		byte[] frame = new byte[payload.length + 5];
		frame[0] = 0x55;
		frame[1] = (byte) cmd;
		frame[2] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		frame[frame.length - 2] = (byte) 0xAA;
		frame[frame.length - 1] = (byte) 0xAA;
		return frame;
	}

	private void send(int cmd, int... payload) {
		notifyFrame(frameOf(cmd, bytes(payload)));
	}

	// Notifies a frame in pieces of at most 20 bytes, each delivered later on the main looper
	// as the Bluetooth stack would.
	private void notifyFrame(byte[] frame) {
		for (int i = 0; i < frame.length; i += 20) {
			final byte[] piece = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20));
			m_handler.post(() -> {
				if (m_notifying) {
					m_characteristic.setValue(piece);
					m_appCallback.onCharacteristicChanged(m_gatt, m_characteristic, piece);
				}
			});
		}
	}
}
