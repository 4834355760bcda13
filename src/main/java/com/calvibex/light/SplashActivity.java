/*
 * Runs a splash screen that looks for a nearby device over Bluetooth LE and opens MainActivity
 * once the application's m_blueService reports a link. A button press starts three timers and an
 * LE scan: a 15-second timeout, a 200 ms animation over three signal images, and a 3-second delay
 * before connecting. The scan callback keeps the strongest device whose name contains "calvibex".
 * When that delay ends, the service is asked to connect to it. Broadcasts from the service then
 * lead to connect() or disConnect(). The timers, m_selectIndex, m_rssi, m_blueDevice and
 * m_isConnect are shared between the button handler, the timer tasks, the scan callback and the
 * receiver.
 */
package com.calvibex.light;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bugtags.library.Bugtags;
import com.umeng.analytics.MobclickAgent;
import com.calvibex.application.CalvibexApplication;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.Helper;
import com.calvibex.untils.SendHelper;
import com.calvibex.untils.StudyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

	private ImageView 				m_connectOne				= null;
	private ImageView 				m_connectTwo				= null;
	private ImageView 				m_connectThree				= null;
	private ImageView				m_splashLight				= null;
	private Button					m_connectButton				= null;
	private TextView				m_connectText				= null;
	
	private BluetoothAdapter 		mBluetoothAdapter 			;

	/**
	 * m_pressImage holds the lit look of each bar and m_normalImage the unlit one; both are
	 * indexed like m_imageViewList, so index 0 is the first bar.
	 */
	private int[]					m_normalImage				= {R.drawable.single_select_one_press,R.drawable.single_select_two_press,R.drawable.single_select_thress_press};
	private int[]					m_pressImage				= {R.drawable.single_select_one,R.drawable.single_select_two,R.drawable.single_select_thress};
	/**
	 * Filled in onCreate in the order one, two, three, so position i matches image index i in both
	 * arrays.
	 */
	private List<ImageView>			m_imageViewList				= new ArrayList<ImageView>();
	/**
	 * m_timer drives the bar animation, m_connectTimeOut ends a search after 15 s, and
	 * m_connectTimer delays the move to MainActivity by 1 s; each is cancelled and set to null
	 * before it is replaced.
	 */
	private Timer					m_timer						= null;
	private Timer  					m_connectTimeOut			= null;
	private Timer					m_connectTimer				= null;
	private Timer					m_connectRssiTimer			= null;//连接前获取信号强度

	/**
	 * Number of bars to light on the next animation tick, from 0 to 3; a value of 4 wraps back to
	 * 0.
	 */
	private int						m_selectIndex				= 0;
	/**
	 * Period of the animation timer in milliseconds.
	 */
	private int						m_timeSpace					= 200;
	private MyBroadcastReceiver		m_myBroadcastReceiver		= null;

	private CalvibexApplication 		m_calvibexApplication 		= null;
	
	/**
	 * Set when a connect request goes to the service, so the 3-second task asks only once; it is
	 * cleared on disconnect, on reset and in onPause when no link exists.
	 */
	private boolean					m_isConnect					= false;
	/**
	 * Starting from 100, a reading of -100 dBm or weaker never passes the "m_rssi > abs(rssi)"
	 * test, so such a device is never picked.
	 */
	private int						m_rssi						= 100;//扫描到的最强信号强度(绝对值)
	private BluetoothDevice			m_blueDevice				= null;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// A launch flagged as brought to the front closes at once, without a layout; the other
		// fields stay null, which onDestroy allows for.
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{
			finish();
		}
		else
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_splash);
			m_calvibexApplication = (CalvibexApplication) getApplicationContext();
			// Paired with setSplashActivity(false) in onDestroy.
			m_calvibexApplication.setSplashActivity(true);
			m_connectOne  = (ImageView) this.findViewById(R.id.single_one);
			m_connectTwo = (ImageView) this.findViewById(R.id.single_two);
			m_connectThree = (ImageView) this.findViewById(R.id.single_three);
			m_splashLight = (ImageView)this.findViewById(R.id.splash_light);
			m_connectButton = (Button)this.findViewById(R.id.connect_button);
			m_connectText = (TextView)this.findViewById(R.id.connect_tip);
			
			m_imageViewList.add(m_connectOne);
			m_imageViewList.add(m_connectTwo);
			m_imageViewList.add(m_connectThree);
			
			m_connectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When Helper.isSimulators() is true, the scan and timers are skipped and the
					// connected state is shown straight away.
					if(Helper.isSimulators())
					{
						connect();
					}
					else
					{
						MobclickAgent.onEvent(SplashActivity.this, "START_SCAN");
						
						if(m_timer != null)
						{
							m_timer.cancel();
							m_timer = null;
						}
						
						if(m_connectTimeOut != null)
						{
							m_connectTimeOut.cancel();
							m_connectTimeOut = null;
						}
						// Re-enabled by disConnect(), by a failed scan start in scanLeDevice() and
						// by onPause.
						m_connectButton.setEnabled(false);
						//超时
						m_connectTimeOut = new Timer();
						
						// After 15 seconds the scan is stopped and the screen is reset, unless a
						// connection succeeded first: connect() cancels this timer.
						m_connectTimeOut.schedule(new TimerTask() {
							
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										scanLeDevice(false);
										disConnect();
									}
								});
							}
						}, 1000 * 15);
						
						m_connectText.setText(R.string.splash_light_connect);
						m_timer = new Timer();
						// Starting after 10 ms, each tick lights m_selectIndex bars and then adds
						// one. With index values 0, 1, 2 and 3, the bars go from none lit to all
						// lit, and the next tick resets to 0. The full cycle of four frames takes
						// 800 ms.
						m_timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// The check runs before drawing, so after the all-lit
										// frame (index 3) the next frame shows no bars lit.
										if(m_selectIndex >= 4)
										{
											m_selectIndex = 0;
										}

										for (int i = 0; i < m_selectIndex; i++) {
											m_imageViewList.get(i).setBackgroundResource(m_pressImage[i]);
										}

										for (int i = m_selectIndex; i < 3; i++) {
											m_imageViewList.get(i).setBackgroundResource(m_normalImage[i]);
										}

										m_selectIndex = m_selectIndex + 1;
									}
								});
							}
						}, 10, m_timeSpace);

						scanLeDevice(true);
						
						if(m_connectRssiTimer != null)
						{
							m_connectRssiTimer.cancel();
							m_connectRssiTimer = null;
						}
						
						// One-shot: it fires once, 3 s after the press, so the scan has that long
						// to find the strongest candidate in m_blueDevice; if none is found by
						// then, nothing connects and the 15-second timeout resets the screen.
						m_connectRssiTimer = new Timer();
						m_connectRssiTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if(m_blueDevice != null)
										{
											String name = m_blueDevice.getName();
											// The connect check accepts names containing "711" or
											// "wx", and the "calvibex" of the filter used when
											// picking m_blueDevice. The m_isConnect guard makes
											// this fire at most once per scan attempt.
											if(name != null && (name.contains("711") || name.contains("wx") || name.contains("calvibex")) 
													&& !m_isConnect)
											{
												m_isConnect = true;
												// The scan is stopped before the connect request, so
												// the chosen device cannot be replaced while the
												// link is being made.
												mBluetoothAdapter.stopLeScan(mLeScanCallback);
												m_calvibexApplication.m_blueService.connect(m_blueDevice.getAddress(), 0);
												MobclickAgent.onEvent(SplashActivity.this, "CONNECTING");
												BtLog.logOutPut("connect    mac  " + m_blueDevice.getAddress());
											}
										}
									}
									
								});
								
							}
						}, 1000 * 3);
					}
				}
			});
			
			// Created once here, registered in every onResume and unregistered in every onPause,
			// so it only receives while the screen is in front.
			m_myBroadcastReceiver = new MyBroadcastReceiver();
			final BluetoothManager bluetoothManager =
					(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();

			// With no adapter (no Bluetooth on the phone) a toast is shown and the screen closes.
			if (mBluetoothAdapter == null) {
				Toast.makeText(getApplicationContext(), "no support", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			if(!Helper.isSimulators())
			{
				// BluetoothAdapter.enable() only starts switching Bluetooth on and returns before
				// it is done, so the isEnabled() check below may still be false right after this
				// call.
				mBluetoothAdapter.enable();
			}

			if(mBluetoothAdapter.isEnabled())
			{
				MobclickAgent.onEvent(SplashActivity.this, "BLE_ENABLE");
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
        // Service broadcasts handled by MyBroadcastReceiver: connected leads to connect(),
        // disconnected to disConnect(), and stop-scan to service discovery.
        IntentFilter fi = new IntentFilter();
        fi.addAction("com.example.ti.ble.common.ACTION_GATT_CONNECTED");
        fi.addAction("com.example.ti.ble.common.ACTION_GATT_DISCONNECTED");
        fi.addAction("com.example.ti.ble.common.ACTION_STOP_SCAN");
        registerReceiver(m_myBroadcastReceiver, fi);
        
        // A fixed eight-byte array is parsed on every resume; the parsed fields are only logged.
        byte[] testByte = { 0x01, 0x23, (byte)0xA6, 0x03, (byte)0xCA, 0x0F, 0x15, 0x00 };
        parserStudyData(testByte);
        
      //bugtags监视
      		if(CalvibexApplication.m_isBugTags)
      		{
      			Bugtags.onResume(this);
      		}
      		
      		MobclickAgent.onResume(this);
	}
	
	//二进制转换
	private String convertBinary(int sum,int count)
	{
		// Builds count binary digits of sum, most significant first, by inserting each lower bit
		// at the front. Example: sum 5, count 4 gives "1", "01", "101", then "0101". Bits at or
		// above count are dropped, and a count of 0 gives "".
		StringBuffer temp = new StringBuffer();
		for(int i = 0;i < count;i++)
		{
			if((sum & (1 << i)) != 0)
			{
				temp.insert(0, 1);
			}
			else
			{
				temp.insert(0, 0);
			}
		}
		
		return temp.toString();
	}
	
	/**
	 * Arrays of any length other than 8 are ignored.
	 */
	private void parserStudyData(byte[] data)
	{
		if(data.length == 8)
		{
			// The bytes are signed, so a value of 0x80 or more gives a negative day or month; for
			// example, a first byte of 0 gives day 1.
			int day = data[0] + 1;
			int month = data[1] + 1;
			int year = 0;
			int times = 0;
			int startTime = 0;
			// One two-byte buffer is reused for the year (bytes 2–3), the start time (bytes 4–5)
			// and the times value (bytes 6–7); byte order is whatever SendHelper.bytesToInt uses.
			byte[] tempData = {data[2],data[3]}; 
			
			year = SendHelper.bytesToInt(tempData) + 1;
			
			tempData[0] = data[4];
			tempData[1] = data[5];
			
			startTime = SendHelper.bytesToInt(tempData);
			
			tempData[0] = data[6];
			tempData[1] = data[7];
			
			times = SendHelper.bytesToInt(tempData);
			
			BtLog.logOutPut( "****" + year + " " + month + " " + day + "  " + startTime + "  " + times);
			
			new StudyData("",year, month, day, startTime, times);
		}
	}
	
	/**
	 * Logs the bytes as two-digit lowercase hex, each with a space in front; for example, {0x05,
	 * (byte)0xFF} gives " 05 ff".
	 */
	private void printByte(byte[] data)
	{
		String hex = "";
		for(int i = 0;i < data.length;i++)
		{
			// The mask stops sign extension, so (byte)0xFF prints "ff" instead of "ffffffff";
			// single digits such as "5" are then padded to "05".
			String val = Integer.toHexString(data[i] & 0xFF);
			if(val.length() == 1)
			{
				val = "0" + val;
			}
			hex = hex + " " + val;
		}
		
		BtLog.logOutPut("hex = " + hex);
	}

	/**
	 * Stops any search in progress so that leaving the screen never leaves timers or a scan
	 * running, then redraws the bars to match the service's real link state.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if(m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
		
		if(m_connectTimeOut != null)
		{
			m_connectTimeOut.cancel();
			m_connectTimeOut = null;
		}
		
		// The attempt ends here, with the scan: no link is made in the background.
		if(m_connectRssiTimer != null)
		{
			m_connectRssiTimer.cancel();
			m_connectRssiTimer = null;
		}
		
		scanLeDevice(false);
		m_connectButton.setEnabled(true);
		
		if(m_calvibexApplication.m_blueService.isConnect())
		{
			for(int i = 0;i < 3;i++)
			{
				m_imageViewList.get(i).setBackgroundResource(m_pressImage[i]);
			}
		}
		else
		{
			for(int i = 0;i < 3;i++)
			{
				m_imageViewList.get(i).setBackgroundResource(m_normalImage[i]);
			}
			// m_isConnect is kept only when the service is connected; otherwise the next press may
			// connect again.
			m_isConnect = false;
		}
		unregisterReceiver(m_myBroadcastReceiver);
		
		//bugtags监视
		if(CalvibexApplication.m_isBugTags)
		{
			Bugtags.onPause(this);
		}
		
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		//bugtags监视
		if(CalvibexApplication.m_isBugTags)
		{
			// Bugtags sees each touch first; the method's result is still that of the normal
			// dispatch.
			Bugtags.onDispatchTouchEvent(this, event);
		}
		
		return super.dispatchTouchEvent(event);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate closed a screen only brought to the front, which set nothing.
		if(m_calvibexApplication != null)
		{
			m_calvibexApplication.setSplashActivity(false);
		}
	}


	/**
	 * Shows the connected state, then opens MainActivity after 1 s and closes this screen.
	 * Cancelling m_timer and m_connectTimeOut stops the animation and stops the 15-second reset
	 * from undoing this state.
	 */
	private void connect()
	{
		if(m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
		
		if(m_connectTimeOut != null)
		{
			m_connectTimeOut.cancel();
			m_connectTimeOut = null;
		}

		for (int i = 0; i < 3; i++) {
			m_imageViewList.get(i).setBackgroundResource(m_pressImage[i]);
		}

		m_splashLight.setBackgroundResource(R.drawable.splash_light_select);

		// Any launch already pending is cancelled and rescheduled, so repeated connected
		// broadcasts lead to only one start of MainActivity.
		if(m_connectTimer != null)
		{
			m_connectTimer.cancel();
			m_connectTimer = null;
		}

		m_connectText.setText(R.string.splash_light_connected);
		m_connectTimer = new Timer();
		m_connectTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), MainActivity.class);
						startActivity(intent);
						MobclickAgent.onEvent(SplashActivity.this, "CONNECTED");
						CalvibexApplication calvibexApplication = (CalvibexApplication) getApplicationContext();
						calvibexApplication.setFinishExit(false);
						finish();
					}
				});
			}
		}, 1000 * 1);
	}
	
	/**
	 * Returns the screen to its idle state and shows the no-device toast on every call, whether
	 * the call comes from the timeout or from a disconnect broadcast. Cancelling m_connectTimer
	 * stops a pending move to MainActivity.
	 */
	private void disConnect()
	{
		if(m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
		
		if(m_connectTimer != null)
		{
			m_connectTimer.cancel();
			m_connectTimer = null;
		}
		
		m_selectIndex = 0;
		for (int i = 0; i < 3; i++) {
			m_imageViewList.get(i).setBackgroundResource(m_normalImage[i]);
		}

		m_connectText.setText(R.string.splash_light_tip);
		m_connectButton.setEnabled(true);
		m_splashLight.setBackgroundResource(R.drawable.splash_light);
		Toast.makeText(getApplicationContext(), R.string.splash_no_device_tip, Toast.LENGTH_LONG).show();
		// Resets the strongest-signal tracking so the next scan starts fresh with no remembered
		// device, and the next press may connect again, also after an attempt that timed out.
		m_rssi = 100;
		m_blueDevice = null;
		m_isConnect = false;
	}

	//发现蓝牙
	public void scanLeDevice(final boolean enable) {
		// startLeScan returns false when the scan could not start; the UI is then reset like
		// disConnect(), but without the toast or clearing the chosen device.
		if (enable) {
			if(mBluetoothAdapter.startLeScan(mLeScanCallback))
			{
				BtLog.logOutPut("scan success");
			}
			else
			{
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				if(m_timer != null)
				{
					m_timer.cancel();
					m_timer = null;
				}

				m_selectIndex = 0;
				for (int i = 0; i < 3; i++) {
					m_imageViewList.get(i).setBackgroundResource(m_normalImage[i]);
				}

				m_connectText.setText(R.string.splash_light_tip);
				m_connectButton.setEnabled(true);
			}
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}
	/**
	 * Compares each action in turn; only the three actions added to the filter in onResume reach
	 * it.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.example.ti.ble.common.ACTION_GATT_CONNECTED"))
			{
				connect();
					
			}
			else if(intent.getAction().equals("com.example.ti.ble.common.ACTION_GATT_DISCONNECTED"))
			{
				// Cleared before disConnect() as well, which also clears it.
				m_isConnect = false;
				disConnect();
			}
			else if(intent.getAction().equals("com.example.ti.ble.common.ACTION_STOP_SCAN"))
			{
				// The scan stops, service discovery is requested on the current link, and the tip
				// reads "found"; the move to MainActivity waits for the connected broadcast.
				scanLeDevice(false);
				m_calvibexApplication.m_blueService.discoverServices();
				m_connectText.setText(R.string.splash_light_found);
			}
		}
	}
	/**
	 * Receives scan results while the scan runs; m_rssi and m_blueDevice are read by the 3-second
	 * task and reset by disConnect().
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback =
			new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// A device that keeps advertising can be reported many times; each report is logged,
			// but it replaces m_blueDevice only when its signal is stronger than the best seen so
			// far.
			String name = device.getName();
			BtLog.logOutPut("name = " + name + "  mac  " + device.getAddress() + "  rssi = " + rssi);
			// Devices with no name are only counted as an error event and can never be chosen.
			if(name != null)
			{
				Map<String,String> map_value = new HashMap<String,String>();
				map_value.put("name", name);
				map_value.put("rssi", rssi + "");
				MobclickAgent.onEvent(SplashActivity.this, "DEVICE_LIST",map_value);
				
				// Keeps the strongest signal seen so far: m_rssi holds the absolute dBm, so a
				// smaller value is stronger. Starting from 100, a device at -60 replaces it, then
				// one at -45 replaces that (45 < 60). Only names containing "calvibex" are
				// candidates.
				if(m_rssi > Math.abs(rssi) && ((name.contains("calvibex"))))
				{
					m_rssi = Math.abs(rssi);
					m_blueDevice = device;
				}
			}
			else
			{
				MobclickAgent.onEvent(SplashActivity.this, "DEVICE_NAME_ERROR");
			}
		}
	};
}
