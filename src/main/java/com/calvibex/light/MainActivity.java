/*
 * Runs the light app's four-tab main screen, swapping the Home, Music, Data and Setting fragments
 * in one container by hiding all of them and then showing or adding the chosen one. While the
 * activity is resumed, broadcasts are turned into Messages keyed by arg1 and handled on a
 * main-thread Handler. That Handler opens the play-model, volume, mask and input dialogs, or
 * passes play-state bytes to the music tab and the volume dialog. MyTask reads this month's study
 * records from the local database and fills the per-day lists and the min, max, total and average
 * fields, which fragments read back through the public getters. A value of -1 in m_max means those
 * statistics have not been computed yet, so the sync-finished broadcast starts MyTask only in that
 * state, while a clear-data broadcast always starts it.
 */
package com.calvibex.light;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bugtags.library.Bugtags;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;
import com.calvibex.application.CalvibexApplication;
import com.calvibex.database.DbManager;
import com.calvibex.fragment.DataFragment;
import com.calvibex.fragment.HomeFragment;
import com.calvibex.fragment.MusicFragment;
import com.calvibex.fragment.SettingFragment;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.Helper;
import com.calvibex.untils.SendHelper;
import com.calvibex.untils.StudyData;
import com.syvatec.dialog.InputDialog;
import com.syvatec.dialog.MaskDialog;
import com.syvatec.dialog.ModelDialog;
import com.syvatec.dialog.VolumeDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends FragmentActivity {
	private static boolean m_isExit = false;
    private FragmentManager m_fragmentManager = null;
    private HomeFragment m_homeFragment;
    private MusicFragment m_musicFragment;
    private DataFragment m_dataFragment;
    private SettingFragment m_settingFragment;
    private RadioGroup m_radioGroup = null;
    private RadioButton m_radioButton1 = null;
    private RadioButton m_radioButton2 = null;
    private RadioButton m_radioButton3 = null;
    private RadioButton m_radioButton4 = null;
    private MyBroadcastReceiver m_broadcastReceiver = null;
    private Handler m_handler = null;
    /**
     * Message codes carried in Message.arg1; each value is distinct, so handleMessage can tell the
     * request types apart by comparing arg1 alone.
     */
    private int SHOW_MODEL_VIEW = 100;
    private int SHOW_VOLUME_VIEW = 101;
    private int PLAY_STATE = 102;
    private int EXIT_STATE = 103;
    private int SHOW_MASK_VIEW = 104;
    private int HIDE_MASK_VIEW = 105;
    private int SHOW_HELPERDIALOG = 106;
    /**
     * Study statistics start at -1. MyTask sets them to 0 before reading, so a -1 in m_max means
     * no run has started yet, which onResume and the sync-finished broadcast both test.
     */
    public int m_max = -1;
    public int m_min = -1;
    public int m_countTime = -1;
    public int m_currentAverage = -1;
    public int m_maxSeatCount = -1;
    public float m_prevAverage = -1;
    public int m_countSeat = -1;
    /**
     * Current tab: 0 home, 1 music, 2 data, 3 setting. The radio listener updates it, and onResume
     * uses it to restart the matching tab's timer.
     */
    public int m_pageIndex = 0;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Day count of the month current when the activity is constructed, for example 30 for a 30-day
     * month. MyTask pads both per-day lists to this length.
     */
    private int m_maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    /**
     * Per-day lists indexed by day minus one, holding hours as formatted text and seat counts as
     * text. The same list objects are handed to HomeFragment and returned by the getters, so
     * MyTask clears and refills them in place.
     */
    private List<String> m_studyTime = new ArrayList<String>();
    private List<String> m_studySeat = new ArrayList<String>();
    private CalvibexApplication m_calvibexApplication = null;
    /**
     * While true, radio-group changes are ignored, so the checked button moves but the shown
     * fragment and m_pageIndex stay as they were.
     */
    private boolean m_isMaskShow = false;
    private MaskDialog m_maskDialog = null;
    /**
     * True until the first onResume, so the update check and the three service requests run once
     * per activity instance.
     */
    private boolean m_isCheckState = true;
    /**
     * Non-null only while the volume dialog is open; its dismiss listener resets it. The
     * PLAY_STATE handler uses it to mirror the device volume.
     */
    private VolumeDialog m_volumeDialog = null;
    private long exitTime = 0;
    /**
     * Set by the clear-data broadcast so that the next MyTask result clears the fragments instead
     * of pushing data; onPostExecute resets it.
     */
    private boolean m_clearCache = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is visible. requestWindowFeature must come
        // before setContentView, because the platform rejects feature requests after content is
        // added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        m_calvibexApplication = (CalvibexApplication) getApplicationContext();
        // Registers this activity with the application; onDestroy removes it again.
        m_calvibexApplication.addActivity(this);
        m_fragmentManager = getSupportFragmentManager();
        // Tabs the framework restored (after a rotation or a process restore) are taken up again,
        // so that setTabSelection hides them rather than adding new ones over them.
        m_homeFragment = (HomeFragment) m_fragmentManager.findFragmentByTag("home");
        m_musicFragment = (MusicFragment) m_fragmentManager.findFragmentByTag("music");
        m_dataFragment = (DataFragment) m_fragmentManager.findFragmentByTag("data");
        m_settingFragment = (SettingFragment) m_fragmentManager.findFragmentByTag("setting");
        // Shows the home tab before the radio listener exists, so the first tab does not depend on
        // a check-change event.
        setTabSelection(0);
        m_radioGroup = (RadioGroup) findViewById(R.id.main_tab_RadioGroup);
        m_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A visible mask blocks tab switching until HIDE_MASK_VIEW arrives or onResume
                // clears it.
                if (!m_isMaskShow) {
                    if (checkedId == R.id.menu_home) {
                        setTabSelection(0);
                        m_pageIndex = 0;
                    } else if (checkedId == R.id.menu_music) {
                        setTabSelection(1);
                        m_pageIndex = 1;
                    } else if (checkedId == R.id.menu_data) {
                        setTabSelection(2);
                        m_pageIndex = 2;
                    } else if (checkedId == R.id.menu_setting) {
                        setTabSelection(3);
                        m_pageIndex = 3;
                    }
                }

            }
        });
        m_broadcastReceiver = new MyBroadcastReceiver();
        // 主UIhandler
        m_handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg1 == SHOW_MODEL_VIEW) {
                	showModelView();
                } else if (msg.arg1 == SHOW_VOLUME_VIEW) {
                	showVolumeView();
                } else if (msg.arg1 == PLAY_STATE) {
                	if(m_musicFragment != null){
                		Bundle bundle = msg.getData();
                		byte[] playState = bundle.getByteArray("PlayStateData");
                		// Byte 4 is read as the volume, so arrays of five bytes or fewer are
                		// ignored entirely, including the music-tab update.
                		if (playState != null && playState.length > 4) {
                			m_musicFragment.setPlayState(playState);
                			int volume=playState[4];
                			if(m_volumeDialog != null){
                				m_volumeDialog.setVolume(volume);
                			}
                		}
                	}
                } else if(msg.arg1 == EXIT_STATE){

                }else if (msg.arg1 == SHOW_MASK_VIEW) {
					// Any earlier mask is dismissed first, so only one mask dialog exists at a
					// time.
					m_isMaskShow = true;
					if (m_maskDialog != null) {
						m_maskDialog.dismiss();
						m_maskDialog = null;
					}
					m_maskDialog = new MaskDialog(MainActivity.this,
							R.style.dialog);
					m_maskDialog.setCanceledOnTouchOutside(false); // 用户不能通过点击对话框之外的地方取消对话框
					m_maskDialog.show();
                }else if (msg.arg1 == HIDE_MASK_VIEW) {
                	m_isMaskShow = false;
                	if (m_maskDialog != null) {
    					m_maskDialog.dismiss();
    					m_maskDialog = null;
    				}
                }else if (msg.arg1 == SHOW_HELPERDIALOG) {
					  showInputDialog();
				}
            }
        };
        // Asks the application's service to sync the date once the screen is set up.
        m_calvibexApplication.m_blueService.syncDate();
    }
    
    private void showInputDialog() {
	   // The entered text is parsed as an int and sent through SendHelper.sendTest; for example
	   // "12" sends 12, while "abc" or an empty entry throws NumberFormatException and nothing is
	   // sent.
	   InputDialog dialog = new InputDialog(MainActivity.this, R.style.rename_dialog, R.string.rename_title, "");
	   dialog.show();
	   dialog.setInputSelectListener(new InputDialog.InputSelectListener() {
			@Override
			public void sure(String name) {
				BtLog.logOutPut("name = " + name);
				try {
					int value=Integer.parseInt(name);
					SendHelper.sendTest(value,m_calvibexApplication);
				} catch (NumberFormatException e) {
					// Not a number: nothing to send.
				}
			}
		 });
	 }

	/**
	 * Places the play-model dialog at the top left: x is 10, y is the top_height dimension, and
	 * the size comes from volume_bkg plus 100 px of width (a 300x200 bitmap gives a 400x200
	 * window). It calls m_musicFragment directly, so the music tab must already exist, and a
	 * chosen model is passed back to it.
	 */
	private void showModelView() {
		ModelDialog dialog = new ModelDialog(MainActivity.this, R.style.dialog,
				m_musicFragment.getPlayModel());
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.volume_bkg);
        lp.x = 10;
        lp.y = getResources().getDimensionPixelOffset(R.dimen.top_height);
        lp.width = bitmap.getWidth()+100;
        lp.height = bitmap.getHeight();
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
        dialog.show();
        dialog.setModelSelectListener(new ModelDialog.ModelSelectListener() {
			
			@Override
			public void onSelect(int select) {
				m_musicFragment.setPlayModel(select);
			}
		});
	}

	/**
	 * Aligns the volume dialog to the right edge: x is the screen width minus the bitmap width,
	 * for example 1080 - 240 = 840, and y is top_height.
	 */
	private void showVolumeView() {
		m_volumeDialog = new VolumeDialog(MainActivity.this,
				R.style.dialog);
        Window dialogWindow = m_volumeDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.volume_background);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        lp.x = screenW - bitmap.getWidth();
        lp.y = getResources().getDimensionPixelOffset(R.dimen.top_height);
        lp.width = bitmap.getWidth();
        lp.height = bitmap.getHeight();
        lp.alpha = 1.0f;

        dialogWindow.setAttributes(lp);
        m_volumeDialog.setVolumeDialogListener(new VolumeDialog.VolumeDialogListener() {

			// When the user stops adjusting, the music tab's play-state timer restarts and the
			// dialog shows its last volume again; start() stops that timer while adjusting.
			@Override
			public void stop() {
				if(m_musicFragment != null){
					m_musicFragment.startCheckPlayStateTimer();
				}
				m_volumeDialog.setVolume(m_volumeDialog.getLastVolume());
			}
        	
			@Override
			public void start() {
				if(m_musicFragment != null){
					m_musicFragment.stopCheckPlayStateTimer();
				}
			}
		});
        m_volumeDialog.show();
        m_volumeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Cleared on dismiss so later PLAY_STATE messages no longer target a closed
				// dialog.
				m_volumeDialog = null;
			}
		});
        // The initial volume comes from the music tab, which must therefore already exist.
        m_volumeDialog.setVolume(m_musicFragment.getVolume());
	}

	@Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // paused are missed. The filter lists every action MyBroadcastReceiver handles.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calvibex.showmodelview");
        intentFilter.addAction("com.calvibex.showvolumeview");
        intentFilter.addAction("com.calvibex.hidemask");
        intentFilter.addAction("com.calvibex.showmask");
        intentFilter.addAction("com.calvibex.light.play_state");
        intentFilter.addAction("com.calvibex.showhelperdialog");
        intentFilter.addAction("com.calvibex.cleardata");
        intentFilter.addAction("com.example.ti.ble.common.SYNCDATA_FINISH");
        registerReceiver(m_broadcastReceiver, intentFilter);
        // Runs on the first resume only: the update check, then the toggle, sleep-model and
        // study-data requests in that order, separated by two 500 ms Thread.sleep calls that block
        // the main thread for about a second.
        if (m_isCheckState) {
        	UpdateConfig.setDebug(true); // 友盟调试开关
            UpdateConfig.setDeltaUpdate(false); //关闭或开启差量更新
            UmengUpdateAgent.update(this);
            m_isCheckState = false;
            m_calvibexApplication.m_blueService.checkToggleData();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            m_calvibexApplication.m_blueService.checkSleepModelData();
            try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_calvibexApplication.m_blueService.syncStudyData();
            if (Helper.isSimulators() && m_max == -1) {
				new MyTask().execute();
			}
            Toast.makeText(getApplicationContext(),R.string.light_time_sync, Toast.LENGTH_LONG).show();
		}
       // On any resume, statistics are loaded again only while they are uncomputed and
       // Helper.isSimulators() is true.
       if (m_max == -1 && Helper.isSimulators()) {
    	   new MyTask().execute();
		}
		if (m_settingFragment != null) {
			m_settingFragment.setNewContent();
		}
		if (m_pageIndex == 1 && m_musicFragment != null) {
			m_musicFragment.startCheckPlayStateTimer();
		}
		// The home timer restarts only when the home tab is shown and the monthly total is 0;
		// onPause stops it unconditionally.
		if (m_countTime == 0 && m_pageIndex == 0 && m_homeFragment != null) {
			m_homeFragment.startTimer();
		}
        // Resuming always removes the mask, so a mask left from before the pause cannot keep
        // blocking tab changes.
        m_isMaskShow = false;
        if (m_maskDialog != null) {
			m_maskDialog.dismiss();
			m_maskDialog = null;
		}
		// The static flag chooses between the Bugtags and MobclickAgent session calls; onPause
		// mirrors the same choice.
		if (CalvibexApplication.m_isBugTags) {
			Bugtags.onResume(this);
		} else {
			MobclickAgent.onResume(this);
		}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registerReceiver in onResume; timers stop here and restart in onResume
        // from m_pageIndex.
        unregisterReceiver(m_broadcastReceiver);
        if (m_musicFragment != null) {
			m_musicFragment.stopCheckPlayStateTimer();
		}
        if(m_homeFragment != null){
        	m_homeFragment.stopTimer();
        }
		if (CalvibexApplication.m_isBugTags) {
			Bugtags.onPause(this);
		} else {
			MobclickAgent.onPause(this);
		}

    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Bugtags 监听屏幕点击事件
		if (CalvibexApplication.m_isBugTags) {
			// Touches are reported to Bugtags only when it is enabled, and are then dispatched
			// normally.
			Bugtags.onDispatchTouchEvent(this, ev);
		}
    	return super.dispatchTouchEvent(ev);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        m_calvibexApplication.removeActivity(this);
        if (m_musicFragment != null) {
			m_musicFragment.stopCheckPlayStateTimer();
		}
        BtLog.logOutPut("MainActivity onDestroy");
    }

    /**
     * Hides every existing tab in one transaction, then adds the chosen fragment under the tag
     * onCreate looks up, or shows it if it already exists. The home timer starts only when an
     * existing home tab is shown again, not when it is first added, and every other index stops
     * it. The commit is applied asynchronously by the FragmentManager.
     */
    private void setTabSelection(int index) {
        FragmentTransaction transaction = m_fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (m_homeFragment == null) {
                    m_homeFragment = new HomeFragment(this);
                    transaction.add(R.id.view_frgment, m_homeFragment, "home");
                } else {
                    transaction.show(m_homeFragment);
                    m_homeFragment.startTimer();
                }
                break;
            case 1:
            	if(m_homeFragment != null){
            		m_homeFragment.stopTimer();
            	}
                if (m_musicFragment == null) {
                    m_musicFragment = new MusicFragment(this);
                    transaction.add(R.id.view_frgment, m_musicFragment, "music");
                    m_musicFragment.startCheckPlayStateTimer();
                } else {
                    transaction.show(m_musicFragment);
                    m_musicFragment.startCheckPlayStateTimer();
                }
                break;
            case 2:
            	if(m_homeFragment != null){
            		m_homeFragment.stopTimer();
            	}
                if (m_dataFragment == null) {
                    m_dataFragment = new DataFragment(this);
                    transaction.add(R.id.view_frgment, m_dataFragment, "data");
                } else {
                    transaction.show(m_dataFragment);
                }
                break;
            case 3:
        	  if(m_homeFragment != null){
        		  m_homeFragment.stopTimer();
        	  }
                if (m_settingFragment == null) {
                    m_settingFragment = new SettingFragment(this);
                    transaction.add(R.id.view_frgment, m_settingFragment, "setting");
                } else {
                    transaction.show(m_settingFragment);
                }
                break;
        }
        transaction.commit();
    }


    private void hideFragments(FragmentTransaction transaction) {
        if (m_homeFragment != null) {
            transaction.hide(m_homeFragment);
        }
        if (m_musicFragment != null) {
            transaction.hide(m_musicFragment);
            // Hiding the music tab also stops its timer, so leaving it stops play-state checks;
            // setTabSelection restarts them only for index 1.
            m_musicFragment.stopCheckPlayStateTimer();
        }
        if (m_dataFragment != null) {
            transaction.hide(m_dataFragment);
        }
        if (m_settingFragment != null) {
            transaction.hide(m_settingFragment);
        }
    }
   
    /**
     * Returns the live field list, so callers see later refills by MyTask.
     */
    public List<String> getStudyTime(){
    	return m_studyTime;
    }
    
    public List<String> getStudySeat(){
    	return m_studySeat;
    }
    
    public int getMax(){
    	return m_max;
    }
    
    public int getMin(){
    	return m_min;
    }
    
    public int getCurrentAverage(){
    	return m_currentAverage;
    }
    
    public int getMaxSeatCount(){
    	return m_maxSeatCount;
    }
    
    public int getCountTime(){
    	return m_countTime;
    }
    
    /**
     * The value set here feeds onResume's check of m_countTime against 0.
     */
    public void setCountTime(int countTime){
    	m_countTime=countTime;
    }
    
    public int getCountSeat(){
    	return m_countSeat;
    }
    
    public void setCounSeat(int counSeat){
    	m_countSeat=counSeat;
    }
    
    /**
     * Runs in the background and builds monthly statistics; onPostExecute then hands them to the
     * fragments. For example, records of 90 min / 4 seats on day 3 and 30 min / 2 seats on day 5
     * give max 90, min 30, max seats 4, time[2] "1.5", time[4] "0.5", total 120, seats 6 and
     * average 60.
     */
    class MyTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			m_max = 0;
			m_min = 0;
			m_countTime = 0;
			m_currentAverage = 0;
			m_maxSeatCount = 0;
			m_prevAverage = 0;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM");
			// Formats the current date as year:month and splits on the colon, giving the year and
			// month strings the database query expects.
			String[] array = dateFormat.format(new Date()).split(":");
			List<StudyData> list = DbManager.getInstance(getApplicationContext()).getStudyData(array[0], array[1]);
			if (Helper.isSimulators()) {
			}
			if (list != null && list.size() > 0) {
				// A run again (a clear, a second sync) starts from no days, not after the last run's.
				m_studyTime.clear();
				m_studySeat.clear();
				for (int i = 0; i < m_maxDays; i++) {
					m_studyTime.add("0");
					m_studySeat.add("0");
				}
				// Keeps at most two decimals, so 100 minutes becomes 100 / 60 = 1.666… and is
				// shown as "1.67".
				DecimalFormat df = new DecimalFormat("##.##");
				// min and max start from the first record, so the comparisons begin from real
				// data; m_maxSeatCount starts from the 0 set above.
				m_min = list.get(0).getMinute();
				m_max = list.get(0).getMinute();
				int size = list.size();
				m_countSeat = 0;
				m_countTime = 0;
				for (int i = 0; i < size; i++) {
					StudyData studyData = list.get(i);
					int nMinute = studyData.getMinute();
					int seatCount = studyData.getSeatCount();
					if (nMinute >= m_max) {
						m_max = nMinute;
					}
					if (nMinute <= m_min) {
						m_min = nMinute;
					}
					if (seatCount >= m_maxSeatCount) {
						m_maxSeatCount = seatCount;
					}
					int day = studyData.getDay();
					// Days are taken as 1-based. A record whose day exceeds the list length stays
					// out of the lists and totals, but still counts in max, min and the average's
					// divisor.
					if (day <= m_studyTime.size()) {
						m_studyTime.set(day - 1, df.format(nMinute / 60.0f));
						m_studySeat.set(day - 1, "" + seatCount);
						m_countTime += nMinute;
						m_countSeat += seatCount;
					}
				}
				// The average divides the total minutes by the number of records, not by the days
				// of the month, and truncates to int.
				m_currentAverage = (int) ((float)m_countTime / list.size());
			} else {
				// With no records the lists are emptied, not padded with zeros, and every
				// statistic becomes 0.
				m_studySeat.clear();
				m_studyTime.clear();
				DecimalFormat df = new DecimalFormat("##.##");
				m_min = 0;
				m_max = 0;
				m_countSeat = 0;
				m_countTime = 0;
				m_currentAverage = 0;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute already runs on the main thread, where runOnUiThread executes the
			// runnable at once.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(!m_clearCache){
						if(m_homeFragment != null){
							m_homeFragment.setSeatData(m_studySeat);
							m_homeFragment.setTimeData(m_studyTime);
						}
					}else{
						// The flag is reset before clearing, so the next run pushes data normally
						// again.
						m_clearCache = false;
						if(m_homeFragment != null){
							m_homeFragment.clearData();
							m_homeFragment.updateView();
						}
						if(m_dataFragment != null){
							m_dataFragment.clearData();
						}
					}
				}
			});

		}
		
	}

    /**
     * Converts each filtered action into a Handler message. The play-state bytes travel in a
     * Bundle under "PlayStateData", while sync-finished and clear-data are acted on directly.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.calvibex.showmodelview")) {
                Message msg = new Message();
                msg.arg1 = SHOW_MODEL_VIEW;
                m_handler.sendMessage(msg);
            } else if (intent.getAction().equals("com.calvibex.showvolumeview")) {
                Message msg = new Message();
                msg.arg1 = SHOW_VOLUME_VIEW;
                m_handler.sendMessage(msg);
            } else if (intent.getAction().equals("com.calvibex.light.play_state")) {
                Message msg = new Message();
                msg.arg1 = PLAY_STATE;
                Bundle bundle=new Bundle();
                bundle.putByteArray("PlayStateData", intent.getByteArrayExtra("PlayStateData"));
                msg.setData(bundle);
                m_handler.sendMessage(msg);
            }else if (intent.getAction().equals("com.calvibex.showmask")) {
                Message msg = new Message();
                msg.arg1 = SHOW_MASK_VIEW;
                m_handler.sendMessage(msg);
            }else if (intent.getAction().equals("com.calvibex.hidemask")) {
                Message msg = new Message();
                msg.arg1 = HIDE_MASK_VIEW;
                m_handler.sendMessage(msg);
            }else if (intent.getAction().equals("com.example.ti.ble.common.SYNCDATA_FINISH")) {
            	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Statistics are loaded only if no run has started yet, and the home timer
						// starts only when the home tab is showing.
						if(m_max == -1){
		            		new MyTask().execute();
		            		if (m_pageIndex == 0 && m_homeFragment != null) {
								m_homeFragment.startTimer();
							}
		            	}
					}
				});
			}else if (intent.getAction().equals("com.calvibex.showhelperdialog")) {
                Message msg = new Message();
                msg.arg1 = SHOW_HELPERDIALOG;
                m_handler.sendMessage(msg);
            }else if (intent.getAction().equals("com.calvibex.cleardata")) {
            	// The flag is set before execute, so this run's onPostExecute takes the clearing
            	// path.
            	m_clearCache = true;
            	new MyTask().execute();
            }
        }
    }
}
