/*
 * A two-tab screen that switches between a light page and an air-quality page and talks to the
 * device through a bound UdpService. onResume registers a local broadcast receiver, picks the
 * server address from the Wi-Fi network name and binds the service, which opens its UDP socket
 * once connected; onPause undoes all of this. The service's reports arrive as local broadcasts,
 * are repackaged as Handler messages with arg1 codes 100, 101 and 102, and reach the fragments on
 * the main thread. Choosing the air tab rebuilds per-minute PM2.5 series from the database in the
 * background and hands them to the air page's charts.
 */
package com.calvibex.airlight;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvelor.android.app.util.WifiAdmin;
import com.calvibex.airlight.fragment.AirFragment;
import com.calvibex.airlight.fragment.LightFragment;
import com.calvibex.airlight.net.AirAttributeCmd;
import com.calvibex.airlight.net.AirData;
import com.calvibex.airlight.net.Helper;
import com.calvibex.airlight.net.ReadStatusCmd;
import com.calvibex.airlight.net.UdpService;
import com.calvibex.database.DbManager;
import com.calvibex.light.R;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.ToastUtil3;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {

	/**
	 * Created lazily by getServiceConnection and reset to null in onPause, so each resume binds
	 * with a fresh connection object.
	 */
	private ServiceConnection serviceConnection = null;
	/**
	 * Non-null only between onServiceConnected and the next onPause; the pause code and the
	 * status-read timer check it for null before using it.
	 */
	public UdpService m_udpService = null;
	
	private FragmentManager m_fragmentManager = null;
	private LightFragment m_lightFragment  = null;
	private AirFragment m_airFragment  = null;
	
	private RelativeLayout m_lightLayout = null;
	private RelativeLayout m_airLayout = null;
	
	private MyBroadcastReceiver m_myBroadcastReceiver = null;
	private Handler m_handler  = null;
	
	private TextView m_lightTextView = null;
	private TextView m_airTextView = null;
	
	private Button m_backButton = null;
	private Button m_settingButton = null;
	
	private boolean m_isFirstStart = true;
	
	/**
	 * Per-minute series stored as strings: the day list has 1440 slots indexed hour*60+minute, the
	 * week list 7*1440 = 10080 slots, and the month list m_monthDays*1440 slots indexed from the
	 * first day of the month.
	 */
	public List<String> m_pm25DayList = new ArrayList<String>();
	public List<String> m_pm25WeekList = new ArrayList<String>();
	public List<String> m_pm25MonthList = new ArrayList<String>();
	
	/**
	 * Days in the current month, computed once in onCreate and used to size the month list; for
	 * example, 30 days gives 43200 slots.
	 */
	public int m_monthDays = 0;
	
	private RelativeLayout m_maskLayout = null;
	
	/**
	 * m_waitTimeOut fires the delayed status read and m_checkTimeOut the five-second give-up;
	 * stopTimer cancels both and nulls them.
	 */
	private Timer m_waitTimeOut = null;
	private Timer m_checkTimeOut = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_airlight_main);
		
		m_fragmentManager = getSupportFragmentManager();
		// Recreated by the system, the screen gets its pages back from the framework: take them up.
		m_lightFragment = (LightFragment) m_fragmentManager.findFragmentByTag("light");
		m_airFragment = (AirFragment) m_fragmentManager.findFragmentByTag("air");
		// Adds the light page if it was not restored above, otherwise just shows it.
		setTabSelection(0);
		
		m_maskLayout = (RelativeLayout) findViewById(R.id.mask_layout);
		m_maskLayout.setVisibility(View.INVISIBLE);
		
		/** 获取当前月份的天数 **/
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
		Date currentDate = new Date();
		// Today is formatted as year:month:day and split back into numbers; the month text is
		// 1-based, hence the -1 for Calendar's 0-based MONTH.
		String[] dateArray = sdf.format(currentDate).split(":");
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, Integer.parseInt(dateArray[0])); // 年
		cal.set(Calendar.MONTH, Integer.parseInt(dateArray[1]) - 1); // 月
		m_monthDays = cal.getActualMaximum(Calendar.DATE);
		
		// Filled to full size with "0" so that every minute slot exists before any database load,
		// and the index-based set calls in MyTask have somewhere to write.
		for (int i = 0; i < 1440; i++) {
			m_pm25DayList.add("0");
		}
		for (int i = 0; i < 10080; i++) {
			m_pm25WeekList.add("0");
		}
		for (int i = 0; i < m_monthDays * 1440; i++) {
			m_pm25MonthList.add("0");
		}
		
		m_backButton = (Button) findViewById(R.id.back_button);
		m_backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		m_settingButton = (Button) findViewById(R.id.setting_button);
		m_settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), HekrConfigActivity.class);
				startActivity(intent);
			}
		});
		
		m_lightTextView = (TextView) findViewById(R.id.light_title);
		m_airTextView = (TextView) findViewById(R.id.light_air);
		
		m_lightLayout = (RelativeLayout) findViewById(R.id.light_layout);
		m_airLayout = (RelativeLayout) findViewById(R.id.air_layout);
		
		m_lightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setTabSelection(0);
				m_lightTextView.setTextColor(getResources().getColor(R.color.white));
				m_airTextView.setTextColor(getResources().getColor(R.color.white_alpha));
			}
		});
		
		m_airLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setTabSelection(1);
				// Each switch to the air tab reloads chart data; setTabSelection(1) runs first, so
				// m_airFragment exists by the time onPostExecute uses it.
				new MyTask().execute();
				m_lightTextView.setTextColor(getResources().getColor(R.color.white_alpha));
				m_airTextView.setTextColor(getResources().getColor(R.color.white));
			}
		});
		
		m_myBroadcastReceiver = new MyBroadcastReceiver();
		
		// Created on the main thread in onCreate, so handleMessage runs there and may touch views.
		// arg1 selects the case: 100 carries air attributes, 101 a status reply and 102 a
		// not-found notice.
		m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.arg1 == 100) {
					Bundle bundle = msg.getData();
					AirAttributeCmd cmd = (AirAttributeCmd) bundle.getSerializable("extra_data");
					if (cmd != null && m_airFragment != null) {
						m_airFragment.setAirAttributeCmd(cmd);
					}
				}
				else if (msg.arg1 == 101) {
					Bundle bundle = msg.getData();
					ReadStatusCmd cmd = (ReadStatusCmd) bundle.getSerializable("extra_data");
					if (cmd != null && m_lightFragment != null) {
						m_lightFragment.updateViewStatus(cmd);
						// A status reply ends the wait: the overlay is hidden and both timers are
						// cancelled, so the timeout toast does not appear.
						hideMaskView();
					}
				}
				else if (msg.arg1 == 102) {
					// Shown when the service broadcasts no_device_find.
					ToastUtil3.showToast(getApplicationContext(), "未发现设备");
				}
			}
		};
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors the registration in onResume, so reports are handled only while the screen is in
		// the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(m_myBroadcastReceiver);
		
		// Null while the binding has not connected yet.
		if (m_udpService != null) {
			m_udpService.closeUdpSocket();
		}
		// Dropping the connection after unbinding makes the next onResume build a new one;
		// clearing m_udpService stops the timer task from sending to it.
		unbindService(serviceConnection);
		
		serviceConnection = null;
		m_udpService = null;
		
		// Pending timers are cancelled so no delayed send or timeout toast runs while the screen
		// is paused.
		stopTimer();
	}
	
	/**
	 * Calling it again does nothing further, since each field is nulled once cancelled.
	 */
	private void stopTimer() {
		if (m_waitTimeOut != null) {
			m_waitTimeOut.cancel();
			m_waitTimeOut = null;
		}
		if (m_checkTimeOut != null) {
			m_checkTimeOut.cancel();
			m_checkTimeOut = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("status_update");
		intentFilter.addAction("read_status");
		intentFilter.addAction("no_device_find");
		// The service's reports stay in the app: no other app can send these actions here.
		LocalBroadcastManager.getInstance(this).registerReceiver(m_myBroadcastReceiver, intentFilter);
		
		if (m_isFirstStart) {
			m_isFirstStart = !m_isFirstStart;
		}
		
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
		// When the phone is joined to the device's own access point (its SSID starts with
		// "LampAir"), a default address, overridable by a system property, is used and the setting
		// button is hidden; on any other network the address is cleared.
		String ssid = WifiAdmin.clearSSID(wifiManager.getConnectionInfo().getSSID());
		if (ssid.startsWith("LampAir")) {
			UdpService.SERVERIP = System.getProperty("airlight.ap.address", "192.168.10.1");
			m_settingButton.setVisibility(View.INVISIBLE);
		}
		else {
			UdpService.SERVERIP = "";
			m_settingButton.setVisibility(View.VISIBLE);
		}
		
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), UdpService.class);
		// One binding per resume, paired with the unbind in onPause; BIND_AUTO_CREATE starts the
		// service if it is not running.
		bindService(intent,getServiceConnection(), BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static address so it does not outlive this screen.
		UdpService.SERVERIP = "";
	}
	
	private void setDefaultFrameLayout() {
		
	}
	
	/**
	 * Hides whichever pages exist, then adds the requested page the first time (under the tag
	 * onCreate uses to find it after recreation) or shows it, all in one transaction; an index
	 * other than 0 or 1 just hides both.
	 */
	private void setTabSelection(int index) {
		FragmentTransaction transaction = m_fragmentManager.beginTransaction();
		hideFragments(transaction);
		
		/** 每次选中之前先清楚掉上次的选中状态 **/
		switch (index) {
			case 0:
				if (m_lightFragment == null) {
					m_lightFragment = new LightFragment(this);
					transaction.add(R.id.view_frgment, m_lightFragment, "light");
				}
				else {
					transaction.show(m_lightFragment);
				}
				break;
			case 1:
				if (m_airFragment == null) {
					m_airFragment = new AirFragment(this);
					transaction.add(R.id.view_frgment, m_airFragment, "air");
				}
				else {
					transaction.show(m_airFragment);
				}
				break;
			default:
				break;
		}
		
		transaction.commit();
	}
	
	private void hideFragments(FragmentTransaction transaction) {
		if (m_lightFragment != null) {
			transaction.hide(m_lightFragment);
		}
		if (m_airFragment != null) {
			transaction.hide(m_airFragment);
		}
	}
	
	private ServiceConnection getServiceConnection() {
		if (serviceConnection == null) {
			serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					UdpService.LocalBinder binder = (UdpService.LocalBinder) service;
					m_udpService = binder.getService();
					// The socket is opened only once the binder is delivered, so sending depends
					// on this callback having run.
					m_udpService.initUdpSocket();
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			};
		}
		
		return serviceConnection;
	}
	
	/**
	 * stopTimer runs first so that a repeated call leaves no earlier timers behind. After 1 s a
	 * status read is sent; after 5 s the overlay is hidden with a timeout toast, unless a
	 * read_status reply has already hidden it.
	 */
	public void showMaskView() {
		m_maskLayout.setVisibility(View.VISIBLE);
		stopTimer();
		
		m_checkTimeOut = new Timer();
		m_checkTimeOut.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the view change and the toast are
				// posted to the UI thread.
				runOnUiThread(new Runnable() { 
					public void run() {
						hideMaskView();
						ToastUtil3.showToast(getApplicationContext(), R.string.check_timeout);
					}
				});
			}
		}, 5000);
		
		m_waitTimeOut = new Timer();
		m_waitTimeOut.schedule(new TimerTask() {
			@Override
			public void run() {
				ReadStatusCmd statusCmd = new ReadStatusCmd();
				// The 17-byte buffer receives the encoded ReadStatusCmd; Helper wraps its string
				// form with the transaction id and the local IP address into the packet text that
				// is sent.
				byte[] cmdData = new byte[17];
				statusCmd.WriteToByteArray(cmdData, 0);
				byte[] statusSendData = Helper.getSendData(Helper.m_tid, Helper.getByteString(cmdData), Helper.getLocalHostIp(getApplicationContext())).getBytes();
				
				Message msg = new Message();
				// This 100 goes to the service's send handler, not to m_handler, so it is separate
				// from the air-attribute code used by the activity's own handler.
				msg.arg1 = 100;
				Bundle bundle = new Bundle();
				bundle.putByteArray("extra_data", statusSendData);;
				msg.setData(bundle);
				
				if (m_udpService != null) {
					m_udpService.m_sendhandler.sendMessage(msg);
				}
			}
		}, 1000);
	}
	
	public void hideMaskView() {
		m_maskLayout.setVisibility(View.INVISIBLE);
		stopTimer();
	}
	
	/**
	 * Runs on the main thread; each known action becomes a Handler message carrying the same
	 * serialized extra under "extra_data".
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("status_update")) {
				AirAttributeCmd cmd = (AirAttributeCmd)intent.getSerializableExtra("extra_data");
				Message msg = new Message();
				msg.arg1 = 100;
				Bundle bundle = new Bundle();
				bundle.putSerializable("extra_data", cmd);
				msg.setData(bundle);
				m_handler.sendMessage(msg);
			}
			else if (intent.getAction().equals("read_status")) {
				ReadStatusCmd cmd = (ReadStatusCmd)intent.getSerializableExtra("extra_data");
				Message msg = new Message();
				msg.arg1 = 101;
				Bundle bundle = new Bundle();
				bundle.putSerializable("extra_data", cmd);
				msg.setData(bundle);
				m_handler.sendMessage(msg);
			}
			else if (intent.getAction().equals("no_device_find")) {
				Message msg = new Message();
				msg.arg1 = 102;
				m_handler.sendMessage(msg);
			}
		}
	}
	
	class MyTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread and rewrites the shared list fields, which the UI thread
			// reads only in onPostExecute.
			List<AirData> list = DbManager.getInstance(getApplicationContext()).getAirData();
			// When the database returns nothing, the lists keep their earlier contents, and
			// onPostExecute still hands them on.
			if (list != null && list.size() > 0) {
				
				m_pm25DayList.clear();
				for (int i = 0; i < 1440; i++) {
					m_pm25DayList.add("0");
				}
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
				Date currentDate = new Date();
				// Only the first and last dates of this list are used below, as the range for the
				// week chart.
				List<Date> days = Helper.dateToWeek(currentDate);
				BtLog.logOutPut("今天的日期: " + sdf.format(currentDate));
				for (Date date : days) {
					BtLog.logOutPut(sdf.format(date));
				}
				m_pm25WeekList.clear();
				for (int i = 0; i < 10080; i++) {
					m_pm25WeekList.add("0");
				}
				
				m_pm25MonthList.clear();
				for (int i = 0; i < m_monthDays * 1440; i++) {
					m_pm25MonthList.add("0");
				}
				
				for (int i = 0; i < list.size(); i++) {
					AirData airData = list.get(i);
					// Minute-of-day slot: for example, 13:05 gives 13*60+5 = 785; records outside
					// 0–1439 are skipped.
					int pos = Integer.parseInt(airData.m_hour) * 60 + Integer.parseInt(airData.m_minute);
					if (pos >= 0 && pos < m_pm25DayList.size()) {
						m_pm25DayList.set(pos, airData.m_pm25);
					}
					
					String dateString = airData.m_year + ":" + airData.m_month + ":" + airData.m_day;
					try {
						Date date = sdf.parse(dateString);
						// The first day is formatted and parsed again so that its time of day is
						// dropped, letting a record from that day's midnight still fall inside the
						// range.
						if (!date.before(sdf.parse(sdf.format(days.get(0)))) && !date.after(days.get(days.size()-1))) {
							int week = Helper.dayForWeek(dateString);
							// dayForWeek's result picks the day block: for example, 2 at 08:30
							// gives 2*1440+510 = 3390; the 10080-slot list fits results 0 to 6.
							int weekPos = week * 1440 + Integer.parseInt(airData.m_hour) * 60 + Integer.parseInt(airData.m_minute);
							m_pm25WeekList.set(weekPos, airData.m_pm25);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					
					// Day-of-month slot: for example, the 3rd at 00:10 gives 2*1440+10 = 2890.
					int monthPos = (Integer.parseInt(airData.m_day) - 1) * 1440 + Integer.parseInt(airData.m_hour) * 60 + Integer.parseInt(airData.m_minute);
					m_pm25MonthList.set(monthPos, airData.m_pm25);
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Runs on the UI thread after the background load and passes all three lists to the
			// air page.
			m_airFragment.setDayChartData(m_pm25DayList);
			m_airFragment.setWeekChartData(m_pm25WeekList);
			m_airFragment.setMonthChartData(m_pm25MonthList);
		}
	}
}
