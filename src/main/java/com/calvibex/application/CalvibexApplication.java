/*
 * At startup in the process named com.calvibex.light, the application sets up shared utilities,
 * the database, crash reporting or analytics, and the image loader. It then binds
 * BluetoothLeService and listens for a GATT disconnect broadcast. The service reference is set
 * only once the asynchronous bind completes, so m_blueService is null until then, and stopService
 * needs it. The application also keeps shared maps of folder items and song names. It tracks
 * registered activities so that a disconnect or an exit() call can finish them all.
 */
package com.calvibex.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.bugtags.library.Bugtags;
import com.bugtags.library.BugtagsOptions;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.calvibex.ble.BluetoothLeService;
import com.calvibex.database.DbManager;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.FileItem;
import com.calvibex.untils.CalvibexUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CalvibexApplication extends Application {
	/**
	 * Chooses in onCreate between starting Bugtags and setting analytics debug mode off.
	 */
	public static boolean m_isBugTags = false;
	public static final String MAC = "D4:F5:13:75:69:D6";
	/**
	 * Set only by onCreate in the matching process, so getInstance returns null elsewhere or
	 * before then.
	 */
	public CalvibexApplication blueApplication = null;
	private ServiceConnection serviceConnection = null;
	public BluetoothLeService m_blueService = null;
	/**
	 * Shared with other components and emptied by stopService, as is m_songNameMap.
	 */
	public HashMap<String, List<FileItem>> m_folderItems = new HashMap<String, List<FileItem>>();
	public HashMap<Integer, String> m_songNameMap = new HashMap<Integer, String>();
	private MyBroadcastReceiver m_myBroadcastReceiver = null;
	private List<Activity> activityList = new LinkedList<Activity>();
	private Boolean m_finishExit = false;
	private boolean  m_isSplashActivity = false;
	
	Build bd = new Build();
	String model = bd.MODEL;

	public CalvibexApplication getInstance() {
		return blueApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs once in each process of the app, and only the named process initialises
		// anything; if the name cannot be found, nothing is set up.
		String processName = getProcessName(this, android.os.Process.myPid());
		if (processName != null
				&& processName.equals("com.calvibex.light")) {
			CalvibexUtils.getInstance(this);
			DbManager.getInstance(this);
			if (m_isBugTags) {
				BugtagsOptions options = new BugtagsOptions.Builder().
						trackingLocation(true).
						trackingCrashLog(true).
						trackingConsoleLog(true).
						trackingUserSteps(true).
						versionName("1.0.1").
						versionCode(10).
					build();
				Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, 2, options);
			} else {
				MobclickAgent.setDebugMode(false);
			}
			// Loads at priority 3 (NORM_PRIORITY 5 minus 2) and serves the newest request first.
			// It keeps one size of each image in memory and names disk cache files by MD5.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
			ImageLoader.getInstance().init(config);
			blueApplication = this;
			bindService();
			m_myBroadcastReceiver = new MyBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.example.ti.ble.common.ACTION_GATT_DISCONNECTED");
			registerReceiver(m_myBroadcastReceiver, intentFilter);
		}
	}

	/**
	 * One connection is made lazily and reused for every bind; the cast to LocalBinder assumes the
	 * service runs in this process.
	 */
	private ServiceConnection getServiceConnection() {
		if (serviceConnection == null) {
			serviceConnection = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {

				}

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					BluetoothLeService.LocalBinder binder = (BluetoothLeService.LocalBinder) service;
					m_blueService = binder.getService();
					m_blueService.initialize();
				}
			};
		}

		return serviceConnection;
	}

	/**
	 * Looks the pid up among running app processes; returns null if the list is null or has no
	 * match.
	 */
	public static String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	/**
	 * m_blueService is set only when the connection arrives, so calls made before that each
	 * request another bind with the same connection.
	 */
	public void bindService() {
		if (m_blueService == null) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), BluetoothLeService.class);
			bindService(intent, getServiceConnection(), Context.BIND_AUTO_CREATE);
		}
	}

	// 停止服务
	public void stopService() {
		m_blueService.disconnect();
		m_blueService.close();
		m_folderItems.clear();
		m_songNameMap.clear();
		m_blueService.clearSyncMusicData();
	}

	// 添加Activity容器中
	public void addActivity(Activity activity) {
		// Activities must register here to be closed by exit(), and leave at their onDestroy.
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	// 退出
	public void exit() {
		// Finishes every activity added and not yet destroyed.
		for (Activity activity : activityList) {
			activity.finish();
		}
		if(m_finishExit || m_isSplashActivity){
			
		}else{
		}
		
		
	}
	
	public Boolean getFinishExit() {
		return m_finishExit;
	}

	public void setFinishExit(Boolean m_finishExit) {
		this.m_finishExit = m_finishExit;
	}
	
	
	public boolean isSplashActivity() {
		return m_isSplashActivity;
	}

	public void setSplashActivity(boolean m_isSplashActivity) {
		this.m_isSplashActivity = m_isSplashActivity;
	}

	/**
	 * On the GATT disconnect action it finishes all registered activities and then writes a log
	 * line.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.example.ti.ble.common.ACTION_GATT_DISCONNECTED")) {
				exit();
				BtLog.logOutPut("88888888888888888888888");
			}
		}
	}
}
