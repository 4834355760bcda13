package com.calvibex.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.calvibex.application.CalvibexApplication;
import com.calvibex.database.DbManager;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.CalvibexUtils;
import com.calvibex.untils.SendHelper;
import com.calvibex.untils.StudyData;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

/**
 * 蓝牙服务: the GATT link to the lamp. The app writes frames to one characteristic (FFE1 in service
 * FFE0); the lamp answers with notifications of at most 20 bytes, which are joined here until a
 * whole frame is there. A frame is 0x55, cmd, len, payload[len], 0xAA, 0xAA (SendHelper.HEAD,
 * VERIFY, END).
 *
 * What the lamp answers, and what this service does with it:
 * <pre>
 * 0xA0 [idx lo, idx hi, state, mode, volume]   play state (state 4 playing, 5 paused, 0 stopped):
 *                                              broadcast "com.calvibex.light.play_state" with the
 *                                              payload as byte[] extra "PlayStateData", and
 *                                              SyncMusicListListener.playState(payload)
 * 0x0B [0x00, count lo, count hi]              SyncMusicListListener.syncCount(count); 0xFFFF: no card
 * 0x0B [0x01, path (UTF-8, no leading '/')]    syncFile(path), then SendHelper.sendAckRequest
 * 0x0B [0x02]                                  syncFinish()
 * 0x0B [0xFF, code]                            syncError(code)
 * 0x09 / 0x0A [0x05]                           AckListener.receiverData(payload): the lamp is ready
 *                                              for the next recording chunk
 * 0x0C [0x06, seat, auto on, auto off]         CalvibexUtils setSeatToggle/setAutoOn/setAutoOff
 *                                              (1 on), then ToggleStateListener.toggleStateChange()
 * 0xF5 [flag, sh, sm, eh, em]                  CalvibexUtils setSleepToggle(flag == 1),
 *                                              setSleepModel("sh:sm:eh:em"), then toggleStateChange()
 * 0x0E [n lo, n hi]                            n study records follow; n = 0: broadcast SYNCDATA_FINISH
 * 0x0F [day-1, month-1, year-1 lo, year-1 hi, minutes lo, minutes hi, seat lo, seat hi]
 *                                              one study record: DbManager.insertStudyData, then
 *                                              sendAckRequest; after the n-th, broadcast SYNCDATA_FINISH
 * </pre>
 * Requests this service makes on its own: 0x10 [year lo, year hi, month 1-12, day, hour, minute,
 * second] (syncDate), 0x0C [0x06, 0, 0] (checkToggleData), 0xF5 [0x00] (checkSleepModelData),
 * 0x0E [0x00] (syncStudyData). The lamp sends the next song path or study record after each
 * 0x00 [0x01] (SendHelper.sendAckRequest).
 *
 * Broadcasts: ACTION_STOP_SCAN once the GATT link is up (the caller then calls discoverServices),
 * ACTION_GATT_CONNECTED once notifications are on, ACTION_GATT_DISCONNECTED when the link drops.
 */
public class BluetoothLeService extends Service {
	/**
	 * Receivers match these action strings; changing them breaks every listener.
	 */
	public final static String ACTION_GATT_CONNECTED = "com.example.ti.ble.common.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.ti.ble.common.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_STOP_SCAN = "com.example.ti.ble.common.ACTION_STOP_SCAN";
	public final static String SYNCDATA_FINISH = "com.example.ti.ble.common.SYNCDATA_FINISH";
	public final static String ACTION_PLAY_STATE = "com.calvibex.light.play_state";
	public final static String PLAY_STATE_DATA = "PlayStateData";

	public final static UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public final static UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	/**
	 * 0x2902 is the standard Client Characteristic Configuration descriptor, the one written to
	 * turn notifications on.
	 */
	public final static UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothManager mBluetoothManager = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothGatt mBluetoothGatt = null;
	private BluetoothGattCharacteristic mCharacteristic = null;
	private boolean m_isConnect = false;
	// 从写入到 onCharacteristicWrite 为 true (RecordListActivity.waitIdle)
	public volatile boolean mBusy = false;

	// 未拼完的通知数据
	private byte[] m_receiveData = new byte[0];
	private int m_studyCount = 0;
	private int m_studyIndex = 0;

	private AckListener m_ackListener = null;
	private ToggleStateListener m_toggleStateListener = null;
	private SyncMusicListListener m_syncMusicListListener = null;

	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	public interface AckListener {
		void receiverData(byte[] data);
	}

	public interface ToggleStateListener {
		void toggleStateChange();
	}

	public interface SyncMusicListListener {
		void syncCount(int count);

		void syncFile(String file);

		void syncFinish();

		void syncError(int error);

		void playState(byte[] data);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
		}
		// The manager is cached, but the adapter is read again on every call.
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	/**
	 * Opens the GATT link; the answer comes as ACTION_STOP_SCAN. type is not read.
	 */
	public boolean connect(String address, int type) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (mBluetoothGatt != null) {
			// The previous client is closed first, so only one GATT link and one callback are
			// live.
			mBluetoothGatt.close();
		}
		// autoConnect is false: this is a direct connection attempt with no background reconnect.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		// true only means the request started. The outcome arrives in onConnectionStateChange.
		return mBluetoothGatt != null;
	}

	public void discoverServices() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.discoverServices();
		}
	}

	public boolean isConnect() {
		return m_isConnect;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	public void close() {
		if (mBluetoothGatt != null) {
			// Unlike disconnect(), close() frees the client and resets every flag. No DISCONNECTED
			// callback is to be expected after it.
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mCharacteristic = null;
		m_isConnect = false;
		mBusy = false;
	}

	public boolean writeCharacteristic(byte[] data) {
		if (mBluetoothGatt == null || mCharacteristic == null) {
			return false;
		}
		// mBusy is set before the write, so an onCharacteristicWrite arriving on the binder thread
		// cannot be followed by a late true.
		mBusy = true;
		mCharacteristic.setValue(data);
		boolean result = mBluetoothGatt.writeCharacteristic(mCharacteristic);
		if (!result) {
			// A refused write gets no callback, so the flag is cleared here or waiters would hang.
			mBusy = false;
		}
		return result;
	}

	// 同步时间
	public void syncDate() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// The year is sent low byte first, unlike the big-endian airlight frames. Calendar.MONTH
		// is 0-based, hence the +1.
		byte[] data = new byte[] { (byte) (year & 0xFF), (byte) ((year >> 8) & 0xFF),
				(byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
				(byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
				(byte) c.get(Calendar.SECOND) };
		SendHelper.sendFileRequest(SendHelper.SYNC_TIME, data, getApp());
	}

	// 查询开关状态
	public void checkToggleData() {
		// This sends 0x0C [0x06, 0, 0]; the reply arrives as the 0x0C/0x06 case in parserFrame.
		SendHelper.sendCmdControl(6, 0, 0, getApp());
	}

	// 查询睡眠模式
	public void checkSleepModelData() {
		SendHelper.sendFileRequest(SendHelper.SLEEP_MODEL_DATA, new byte[] { 0x00 }, getApp());
	}

	// 同步学习数据
	public void syncStudyData() {
		SendHelper.sendFileRequest(SendHelper.STUDY_COUNT, new byte[] { 0x00 }, getApp());
	}

	public synchronized void clearSyncMusicData() {
		// It takes the same lock as receiveData, so a reset cannot land halfway through
		// reassembly.
		m_receiveData = new byte[0];
	}

	public void setAckListener(AckListener listener) {
		m_ackListener = listener;
	}

	public void setToggleStateListener(ToggleStateListener listener) {
		m_toggleStateListener = listener;
	}

	public void setSyncMusicListListener(SyncMusicListListener listener) {
		m_syncMusicListListener = listener;
	}

	private CalvibexApplication getApp() {
		return (CalvibexApplication) getApplication();
	}

	private void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			BtLog.logOutPut("onConnectionStateChange status = " + status + " newState = " + newState);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// The link is up, but m_isConnect stays false until notifications are enabled in
				// onDescriptorWrite.
				broadcastUpdate(ACTION_STOP_SCAN);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				m_isConnect = false;
				// No write callback comes after a drop, so mBusy is cleared here.
				mBusy = false;
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Any early return here leaves the link without notifications, and
			// ACTION_GATT_CONNECTED is never sent.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				return;
			}
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			if (service == null) {
				return;
			}
			mCharacteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
			if (mCharacteristic == null) {
				return;
			}
			// Both steps are needed: the local flag routes notifications to
			// onCharacteristicChanged, and the descriptor write tells the lamp to send them.
			gatt.setCharacteristicNotification(mCharacteristic, true);
			BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// On a failed write, m_isConnect stays false and no broadcast is sent.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				m_isConnect = true;
				broadcastUpdate(ACTION_GATT_CONNECTED);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// The flag is cleared whatever the status, so a failed write does not block later
			// ones.
			mBusy = false;
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			receiveData(characteristic.getValue());
		}
	};

	/**
	 * Appends a notification and hands on every whole frame. Bytes before a HEAD are dropped.
	 */
	private void receiveData(byte[] data) {
		// One notification can finish more than one frame, so this loops until no whole frame is
		// left.
		while (true) {
			byte[] frame = null;
			// Only the buffer is handled under the lock. parserFrame runs outside it, so listener
			// code never runs while holding it.
			synchronized (this) {
				if (data != null) {
					byte[] all = Arrays.copyOf(m_receiveData, m_receiveData.length + data.length);
					System.arraycopy(data, 0, all, m_receiveData.length, data.length);
					m_receiveData = all;
					// data is appended on the first pass only; later passes just cut more frames
					// from the buffer.
					data = null;
				}
				int start = 0;
				// Bytes before 0x55 are dropped. With no 0x55 at all, the buffer is emptied.
				while (start < m_receiveData.length && m_receiveData[start] != SendHelper.HEAD) {
					start++;
				}
				m_receiveData = Arrays.copyOfRange(m_receiveData, start, m_receiveData.length);
				if (m_receiveData.length >= 3) {
					// The len byte counts only the payload: 0x55, cmd and len before it and two
					// 0xAA after it add 5. For example, len 3 gives an 8-byte frame.
					int length = (m_receiveData[2] & 0xFF) + 5;
					if (m_receiveData.length >= length) {
						frame = Arrays.copyOf(m_receiveData, length);
						m_receiveData = Arrays.copyOfRange(m_receiveData, length, m_receiveData.length);
					}
				}
			}
			if (frame == null) {
				return;
			}
			// The payload is bytes 3..length-3. The trailing 0xAA bytes are cut off and not
			// checked.
			parserFrame(frame[1], Arrays.copyOfRange(frame, 3, frame.length - 2));
		}
	}

	private void parserFrame(byte cmd, byte[] payload) {
		if (cmd == SendHelper.PLAY_STATE_CMD) {
			Intent intent = new Intent(ACTION_PLAY_STATE);
			intent.putExtra(PLAY_STATE_DATA, payload);
			sendBroadcast(intent);
			if (m_syncMusicListListener != null) {
				m_syncMusicListListener.playState(payload);
			}
		} else if (cmd == SendHelper.MUSIC_CMD && payload.length > 0) {
			parserMusic(payload);
		} else if (cmd == SendHelper.RECORD_CMD || cmd == SendHelper.RECORD_SEND_CMD) {
			if (m_ackListener != null) {
				m_ackListener.receiverData(payload);
			}
		} else if (cmd == SendHelper.CONTROL_CMD && payload.length >= 4 && payload[0] == 0x06) {
			CalvibexUtils calvibexUtils = CalvibexUtils.getInstance(this);
			calvibexUtils.setSeatToggle(payload[1] == 1);
			calvibexUtils.setAutoOn(payload[2] == 1);
			calvibexUtils.setAutoOff(payload[3] == 1);
			if (m_toggleStateListener != null) {
				m_toggleStateListener.toggleStateChange();
			}
		} else if (cmd == SendHelper.SLEEP_MODEL_DATA && payload.length >= 5) {
			CalvibexUtils calvibexUtils = CalvibexUtils.getInstance(this);
			calvibexUtils.setSleepToggle(payload[0] == 1);
			calvibexUtils.setSleepModel(payload[1] + ":" + payload[2] + ":" + payload[3] + ":" + payload[4]);
			if (m_toggleStateListener != null) {
				m_toggleStateListener.toggleStateChange();
			}
		} else if (cmd == SendHelper.STUDY_COUNT && payload.length >= 2) {
			m_studyCount = SendHelper.bytesToInt(payload);
			// A new count restarts the record index. With n = 0, no 0x0F frames follow, so the
			// finish is broadcast at once.
			m_studyIndex = 0;
			if (m_studyCount == 0) {
				broadcastUpdate(SYNCDATA_FINISH);
			}
		} else if (cmd == SendHelper.STUDY_DATA && payload.length == 8) {
			// 布局同 SplashActivity.parserStudyData
			int day = payload[0] + 1;
			int month = payload[1] + 1;
			int year = SendHelper.bytesToInt(new byte[] { payload[2], payload[3] }) + 1;
			int minute = SendHelper.bytesToInt(new byte[] { payload[4], payload[5] });
			int seatCount = SendHelper.bytesToInt(new byte[] { payload[6], payload[7] });
			DbManager.getInstance(this).insertStudyData(new StudyData("", year, month, day, minute, seatCount));
			m_studyIndex++;
			// The ack asks the lamp for the next record.
			SendHelper.sendAckRequest(getApp());
			// SYNCDATA_FINISH is sent when the n-th record arrives.
			if (m_studyIndex >= m_studyCount) {
				broadcastUpdate(SYNCDATA_FINISH);
			}
		}
	}

	private void parserMusic(byte[] payload) {
		SyncMusicListListener listener = m_syncMusicListListener;
		if (payload[0] == 0x00 && payload.length >= 3) {
			if (listener != null) {
				listener.syncCount(SendHelper.bytesToInt(new byte[] { payload[1], payload[2] }));
			}
		} else if (payload[0] == 0x01) {
			if (listener != null) {
				// The path runs from byte 1 to the end of the payload, decoded as UTF-8.
				listener.syncFile(new String(payload, 1, payload.length - 1, Charset.forName("UTF-8")));
			}
			// The ack is sent even without a listener, so the lamp still moves on to the next
			// path.
			SendHelper.sendAckRequest(getApp());
		} else if (payload[0] == 0x02) {
			if (listener != null) {
				listener.syncFinish();
			}
		} else if (payload[0] == (byte) 0xFF && payload.length >= 2) {
			if (listener != null) {
				// The & 0xFF keeps the code in 0..255.
				listener.syncError(payload[1] & 0xFF);
			}
		}
	}
}
