/*
 * Shows the playback screen for a device that plays songs by number, sending commands through
 * SendHelper and mirroring the device's state in the UI. onCreate reads the initial mode, state
 * and last index from the launching Intent and wires the buttons. Each button sends a command.
 * Between onResume and onPause, a Timer calls SendHelper.sendCheckPlayState once a second and a
 * receiver listens for "com.calvibex.light.play_state" broadcasts. The receiver hands each byte
 * payload to m_handler on the main thread. The handler decodes index, state and volume, then
 * updates the song name, CD spin and play button.
 */
package com.calvibex.light;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvibex.application.CalvibexApplication;
import com.calvibex.untils.SendHelper;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends BaseActivity {
	
	private Button m_eqButton = null; // eq界面的入口
	private Button m_backButton = null;
	private TextView m_songNameTextView; // 显示歌名的textView
	/**
	 * Set only by the state handler, from the device's reply; while it is -1, setSongName shows
	 * nothing.
	 */
	private int m_playIndex = -1; // 正在播放第几首歌
	/**
	 * The code acts on 4 (playing), 5 (paused) and 0 (stopped); it is -1 when the Intent carries
	 * no "state".
	 */
	private int m_playState = -1; // 正在播放还是暂停
	/**
	 * Taken from byte 4 of each state message and handed to EqActivity; stays 0 until the first
	 * message arrives.
	 */
	private int m_volume = 0; // 播放的声音大小
	/**
	 * Cycles through 0, 1 and 2; it is -1 if the Intent has no "model", and the first click then
	 * moves it to 0.
	 */
	private int m_playModel = 0; // 播放模式
	private MyBroadcastReceiver m_myBroadcastReceiver = null; // 接收播放状态的BroadcastReceiver	
	private Handler m_handler = null; // 处理传送过来的数据
	/**
	 * Put in Message.arg1 by the receiver so the handler only decodes its own messages.
	 */
	private int PLAY_STATE = 102; // 数据类型的标记
	
	private Button m_playButton = null; // 播放/暂停
	private Button m_nextButton = null; // 下一首
	private Button m_prevButton = null; // 上一首
	
	private Button m_modelButton = null; // 播放模式
	
	private Timer m_checkPlayStateTimer = null; // 获取当前播放歌曲状态的定时器
	
	private ImageView m_cdImageView = null; // 显示CD的imageView
	private Animation m_animation = null; // CD转动的动画
	
	private CalvibexApplication m_calvibexApplication = null;
	
	private int m_lastIndex = -1; // 前一首或者后一首的index
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		
		// Requires the application object to be a CalvibexApplication; every SendHelper call is
		// given this object.
		m_calvibexApplication = (CalvibexApplication)getApplicationContext();
		
		this.m_eqButton = (Button) findViewById(R.id.eq_button);
		
		this.m_backButton = (Button)findViewById(R.id.back_button);
		this.m_backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				finish();
			}
		});
				
		this.m_animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate); // 加载动画资源 
	    // Linear timing keeps the CD turning at an even speed instead of easing at each cycle.
	    LinearInterpolator lin = new LinearInterpolator(); // 设置动画匀速运动 
	    this.m_animation.setInterpolator(lin);
		
		this.m_songNameTextView = (TextView)findViewById(R.id.song_name);
		this.m_playModel = getIntent().getIntExtra("model", -1);
		this.m_playState = getIntent().getIntExtra("state", -1);
		this.m_lastIndex = getIntent().getIntExtra("lastIndex", -1);
		this.m_eqButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), EqActivity.class);
				// Hands over the volume from the latest state message, or 0 if none has arrived
				// yet.
				intent.putExtra("volume", m_volume);
				startActivity(intent);
			}
		});
		

		this.m_cdImageView = (ImageView)findViewById(R.id.cd_imageView);
		
		// 点击播放模式按钮的处理
		this.m_modelButton = (Button)findViewById(R.id.model_button);
		this.m_modelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_playModel++; // 点击一次,模式累加一次
				
				// Wraps the mode, e.g. 2 becomes 3 here and then 0; from -1 the first click gives
				// 0.
				if (m_playModel >= 3) {
					m_playModel = 0;
				}
				
				// Three-byte payload: the first byte is always 0x08, the second is the new mode
				// index and the third stays 0.
				byte data[] = new byte[3];
				data[0] = 0x08;
				data[1] = 0x00;
				data[2] = 0x00;
								
				if (m_playModel == 0) { // 顺序播放
					m_modelButton.setBackgroundResource(R.drawable.player_model_sequence_button);
					data[1] = 0x00;
				}else if (m_playModel == 1) { // 随机播放
					m_modelButton.setBackgroundResource(R.drawable.player_model_random_button);
					data[1] = 0x01;
				}else if (m_playModel == 2) { // 重复一首
					m_modelButton.setBackgroundResource(R.drawable.player_model_repetone_button);
					data[1] = 0x02;
				}
								
				SendHelper.sendPlayModel(data, m_calvibexApplication);
			}
		});
		// Matches the button image to the mode from the Intent; any other value leaves the
		// layout's default image.
		if (m_playModel == 0) { // 顺序播放
			this.m_modelButton.setBackgroundResource(R.drawable.player_model_sequence_button);
		}else if (m_playModel == 1) { // 随机播放
			this.m_modelButton.setBackgroundResource(R.drawable.player_model_random_button);
		}else if (m_playModel == 2) { // 重复一首
			this.m_modelButton.setBackgroundResource(R.drawable.player_model_repetone_button);
		}
		
		// Only the CD spin follows the initial state here; the play button image is not set until
		// a click or a state message.
		if (this.m_playState == 4) { // 正在播放
			this.m_cdImageView.startAnimation(m_animation);
		}else if (this.m_playState == 5) { // 暂停
			m_cdImageView.clearAnimation();    
		}
				
		// m_playIndex is still -1 at this point, so the name appears only after the first state
		// message gives a real index.
		setSongName(m_playIndex);
		
		// 上一首按钮
		this.m_prevButton = (Button)findViewById(R.id.prev_button);
		this.m_prevButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Command 32 is relative, with 0 here and 1 for next; m_playIndex itself changes
				// only when the next state message reports the new song.
				m_lastIndex = m_playIndex - 1;
				SendHelper.sendCmdControl(32, 0, 0,m_calvibexApplication);
			}
		});
		
		// 播放/暂停按钮
		this.m_playButton = (Button)findViewById(R.id.play_button);
		this.m_playButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Chooses the command from the last reported state without changing m_playState,
				// so a second click before the next message sends the same command again.
				if (m_playState == 5) { // 当前暂停
					SendHelper.sendCmdControl(4, m_playIndex, 0,m_calvibexApplication); // 发送恢复播放的指令
					m_playButton.setBackgroundResource(R.drawable.play_button);
					m_cdImageView.startAnimation(m_animation);
				}else if (m_playState == 4) { // 当前正在播放
					SendHelper.sendCmdControl(5, m_playIndex, 0,m_calvibexApplication); // 发送暂停播放的指令
					m_playButton.setBackgroundResource(R.drawable.pause_button);
					m_cdImageView.clearAnimation();
				}else if (m_playState == 0){ // 当前停止
					SendHelper.sendCmdControl(0, m_playIndex, 0,m_calvibexApplication); // 发送播放的指令
					m_playButton.setBackgroundResource(R.drawable.play_button);
					m_cdImageView.startAnimation(m_animation);
				}
			}
		});
	
		// 下一首按钮
		this.m_nextButton = (Button)findViewById(R.id.next_button);
		this.m_nextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_lastIndex = m_playIndex + 1;
				SendHelper.sendCmdControl(32, 1, 0,m_calvibexApplication);
			}
		});
		
		this.m_myBroadcastReceiver = new MyBroadcastReceiver();
				
		// Created on the main thread, so handleMessage runs there and may touch views; the
		// receiver posts to it from onReceive.
		this.m_handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 处理UI
				if (msg.arg1 == PLAY_STATE) { // 播放状态
					byte data[] = msg.getData().getByteArray("PlayStateData");
					// Payload layout: bytes 0–1 are the song index, decoded by bytesToInt; byte 2
					// is the state; byte 4 is the volume. Byte 3 is not read, and payloads shorter
					// than 5 bytes are ignored.
					if (data.length >= 5) {
						byte buffer[] = new byte[2]; 
						buffer[0] = data[0];
						buffer[1] = data[1];
						int index = SendHelper.bytesToInt(buffer); // 正在播放的歌曲编号
						int state = data[2]; // 当前歌曲的播放/暂停状态
						
						if (index != m_playIndex) { // 播放歌曲发生变化
							setSongName(index);
						}
						
						// Only a change of state restarts or clears the animation, so
						// once-a-second messages don't reset the spin; other state values are
						// stored with no UI change.
						if (m_playState != state) { // 歌曲切换了播放/暂停状态
							if (state == 4) { // 播放
								m_cdImageView.startAnimation(m_animation);
								m_playButton.setBackgroundResource(R.drawable.play_button);
							}else if (state == 5 || state == 0) { // 暂停或停止				
								m_cdImageView.clearAnimation();
								m_playButton.setBackgroundResource(R.drawable.pause_button);
							}
						}
						
						m_playIndex = SendHelper.bytesToInt(buffer);
						m_playState = state;
						// Java bytes are signed, so a volume byte above 127 is stored as a
						// negative number.
						m_volume = data[4]; // 音量大小
					}
				}
			};
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
		IntentFilter intentFilter = new IntentFilter(); // 创建IntentFilter对象
		// Registered only while the screen is in the foreground and unregistered in onPause, so
		// each register has exactly one unregister.
		intentFilter.addAction("com.calvibex.light.play_state"); // 监听播放状态的广播
		registerReceiver(m_myBroadcastReceiver, intentFilter); // 注册BroadcastReceiver
		
		startCheckPlayStateTimer();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(m_myBroadcastReceiver); // 反注册
		stopCheckPlayStateTimer();
	}
	
	/**
	 * Does nothing when no timer is running, so onPause and startCheckPlayStateTimer can both call
	 * it.
	 */
	public void stopCheckPlayStateTimer() {
		if (m_checkPlayStateTimer != null) {
			m_checkPlayStateTimer.cancel();
			m_checkPlayStateTimer = null;
		}
	}
	
	// 获取当前音箱播放歌曲状态
	public void startCheckPlayStateTimer() {
		// Stopping first ensures a second start leaves only one polling timer.
		stopCheckPlayStateTimer();
		
		m_checkPlayStateTimer = new Timer();
		// Polls at once and then every 1000 ms, on the Timer's own thread, not the UI thread.
		m_checkPlayStateTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				SendHelper.sendCheckPlayState(m_calvibexApplication);
			}
		}, 0, 1000);
		
	}
	
	/**
	 * Looks the index up in the application's song map and shows the last "/"-separated part, e.g.
	 * "music/a/song.mp3" shows "song.mp3". It does nothing if the map is null or the index is -1.
	 */
	private void setSongName(int nIndex) {
		CalvibexApplication calvibexApplication = (CalvibexApplication)getApplicationContext();
		if (calvibexApplication.m_songNameMap != null) {
			if (nIndex != -1) {
				String str = calvibexApplication.m_songNameMap.get(nIndex);
				String arrString[] = str.split("/");
				if (arrString.length > 0) {
					m_songNameTextView.setText(arrString[arrString.length - 1]);
				}
			}
		}
	}
	
	/*
	 * BroadcastReceiver的实现类
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
 
		/**
		 * Runs on the main thread; it copies the "PlayStateData" byte extra into a Message so that
		 * all decoding happens in m_handler.
		 */
		@Override
		public void onReceive(Context context, Intent intent) { // 重载onReceive方法
			
			if (intent.getAction().equals("com.calvibex.light.play_state")) {
				Message message = new Message();
				message.arg1 = PLAY_STATE;
				Bundle bundle = new Bundle();
				bundle.putByteArray("PlayStateData", intent.getByteArrayExtra("PlayStateData"));
				message.setData(bundle);
				m_handler.sendMessage(message); // 发送消息 
			}
		}
	}	
}
