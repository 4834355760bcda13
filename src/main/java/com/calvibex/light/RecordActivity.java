/*
 * Records a clip of at most 5 s, plays back the latest clip, and saves its path, date and length
 * to the database, with an optional new name. The record button toggles on m_isRecord and starts a
 * Timer. The Timer advances m_count and redraws the elapsed time through runOnUiThread, stopping
 * by itself at 5000 ms. Stopping captures the shown time in m_duringTime. Cancel resets m_count to
 * 0, which keeps saveRecord from offering the save dialog.
 */
package com.calvibex.light;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.calvibex.database.DbManager;
import com.calvibex.untils.Helper;
import com.calvibex.untils.RecordData;
import com.calvibex.untils.RecordUtility;
import com.syvatec.dialog.InputDialog;
import com.syvatec.dialog.InputDialog.InputSelectListener;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RecordActivity extends BaseActivity {
	private Button m_backButton = null; // 返回按钮
	private Button m_cancelButton = null; // 取消按钮
	private Button m_recordButton = null; // 开始/停止录音
	private Button m_playButton = null; // 播放录音按钮
	/**
	 * True only between a successful start() and the next stop; the record button and saveRecord
	 * branch on it.
	 */
	private Boolean m_isRecord = false;
	private TextView m_recordText = null;	
	private Timer m_timer = null;
	/**
	 * Elapsed recording time in ms, counted as 10 per tick; cancel and each new start reset it,
	 * and saveRecord needs it above 0.
	 */
	private int m_count = 0;
	private RecordUtility m_recordUtility;
	
	private MediaPlayer m_mediaPlayer = null;
	
	private Button m_saveButton = null; // 保存按钮
	
	/**
	 * The display text captured when a recording stops; it is stored as the record's length.
	 */
	private String m_duringTime = ""; // 录音长度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		
		m_backButton = (Button)findViewById(R.id.back_button);
		m_backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		m_recordUtility = new RecordUtility();
		
		m_cancelButton = (Button)findViewById(R.id.record_cancel);
		m_recordButton = (Button)findViewById(R.id.record_button);
		m_playButton = (Button)findViewById(R.id.record_play);
		m_recordText = (TextView)findViewById(R.id.record_text);
		
		m_cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling stops the recording and sets m_count to 0, so the save dialog no
				// longer appears for this clip.
				m_isRecord = false;
				try {
					m_recordUtility.stop();
				} catch (IOException e) {
					e.printStackTrace();
				}
				m_recordButton.setBackgroundResource(R.drawable.record_stop);
				m_count = 0;
				m_recordText.setText("00:00:00");
				
				if (m_timer != null) {
					m_timer.cancel();
					m_timer = null;
				}
				
			}
		});
		
		m_recordButton.setOnClickListener(new OnClickListener() {
			
			// 点击录音按钮
			@Override
			public void onClick(View v) {
				if (m_isRecord == false) {
					// Each recording gets a new name from the current time plus ".wav".
					m_recordUtility.setPath(getTimeString() + ".wav");
					try {
						m_recordUtility.start();
						// m_isRecord, the timer and the button image below start only if start()
						// succeeds; on failure nothing is left to save.
						m_isRecord = true;
					} catch (IOException e) {
						e.printStackTrace();
						m_count = 0;
						return;
					}
								
					m_recordButton.setBackgroundResource(R.drawable.record_recording);
					// Clears any earlier timer so only one ever advances m_count.
					if (m_timer != null) {
						m_timer.cancel();
						m_timer = null;
					}
					m_count = 0;
					m_timer = new Timer();
					// The first tick comes after 100 ms, then one every 10 ms; each tick adds 10,
					// so the shown time follows the tick count, not the wall clock.
					m_timer.schedule(new TimerTask() {	
						@Override
						public void run() {
							m_count += 10;
							// After 500 ticks (5 * 1000 ms) the timer cancels itself and stops the
							// recording on the UI thread.
							if (m_count >= 5*1000) {
								// A local copy, as the UI thread may clear m_timer meanwhile.
								Timer timer = m_timer;
								if (timer != null) {
									timer.cancel();
									m_timer = null;
								}
								
								runOnUiThread(new Runnable() {	
									@Override
									public void run() {
										// Read before the final redraw, so m_duringTime holds the
										// previous tick's reading.
										m_duringTime = m_recordText.getText().toString();
										
										DecimalFormat decimalFormat = new DecimalFormat("00");
										
										// Display is minutes:seconds:hundredths; e.g. m_count
										// 61230 gives 23 hundredths, 61 % 60 = 1 second and 1
										// minute, shown as "01:01:23".
										int nMilSecond = m_count % 1000 / 10;
										int nSecond = m_count / 1000 % 60;
										int nMinute = (m_count / 1000) / 60 % 60;
										m_recordText.setText(decimalFormat.format(nMinute) + ":" + 
												decimalFormat.format(nSecond) + ":" + decimalFormat.format(nMilSecond));
										
										m_isRecord = false;
										try {
											m_recordUtility.stop();
										} catch (IOException e) {
											e.printStackTrace();
										}
										m_recordButton.setBackgroundResource(R.drawable.record_stop);
									}
								});
							}else {
								runOnUiThread(new Runnable() {	
									@Override
									public void run() {
										DecimalFormat decimalFormat = new DecimalFormat("00");
										
										int nMilSecond = m_count % 1000 / 10;
										int nSecond = m_count / 1000 % 60;
										int nMinute = (m_count / 1000) / 60 % 60;
										m_recordText.setText(decimalFormat.format(nMinute) + ":" + 
												decimalFormat.format(nSecond) + ":" + decimalFormat.format(nMilSecond));
									}
								});
							}
						}
					}, 100, 10);
				}else {
					// A manual stop keeps m_count, so the clip can still be saved; only the
					// display is reset.
					m_isRecord = false;
					try {
						m_recordUtility.stop();
					} catch (IOException e) {
						e.printStackTrace();
					}
					m_recordButton.setBackgroundResource(R.drawable.record_stop);
					
					if (m_timer != null) {
						m_timer.cancel();
						m_timer = null;
					}
					
					m_duringTime = m_recordText.getText().toString();
					m_recordText.setText("00:00:00");
				}
			}
		});
		
		// 点击播放录音按钮
		m_playButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playRecord();
			}
		});
		
		this.m_saveButton = (Button)findViewById(R.id.save_button);
		this.m_saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveRecord();
			}
		});
	}
	
	// 播放录音
	private void playRecord() {
		// One player is reused until playback completes and the completion listener releases it.
		if (m_mediaPlayer == null) {
			m_mediaPlayer = new MediaPlayer();
		}
		
		// The path is empty until a recording has been started.
		if (m_recordUtility.getPath().length() > 0) {
			try {
				// A failed earlier attempt may have left its data source.
				m_mediaPlayer.reset();
				m_mediaPlayer.setDataSource(m_recordUtility.getPath());
				m_mediaPlayer.prepare();
				m_mediaPlayer.start();
				// Disabled during playback to prevent overlapping starts; only completion enables
				// it again, and an exception thrown before this line leaves it enabled.
				m_playButton.setEnabled(false);
				
				m_mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					
					// 播放完毕
					@Override
					public void onCompletion(MediaPlayer mp) {
						m_playButton.setEnabled(true);
						// Released and set to null so the next click builds a fresh player.
						m_mediaPlayer.release();
						m_mediaPlayer = null;
					}
				});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// A recording goes on while the screen is paused, up to its 5 s; leaving ends it and playback.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		try {
			m_recordUtility.stop();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (m_mediaPlayer != null) {
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
	}
	
	
	// 获取时间字符串
	private String getTimeString() {
		// Underscores keep the timestamp usable as a file name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		return dateFormat.format(new Date());
	}
	
	// 弹出自定义dialog提示
	private void saveRecord() {
		// Saving during a recording stops it first and captures its length, as a manual stop does.
		if (m_isRecord == true) {
			m_isRecord = false;
			try {
				m_recordUtility.stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_recordButton.setBackgroundResource(R.drawable.record_stop);
			m_duringTime = m_recordText.getText().toString(); // 记录录制时间;
 		}
		
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
				
		// The dialog needs a path and at least one timer tick since the last start or cancel.
		if (m_recordUtility.getPath() != null && m_recordUtility.getPath().length() > 0 && m_count > 0) { // 如果已经生成了录音文件
			final String path = m_recordUtility.getPath();
			final String[] arrString = path.split("/");
			// The dialog starts with the file's current name, the last "/" segment of the path.
			final InputDialog inputDialog = new InputDialog(this, R.style.dialog, R.string.record_save_title, arrString[arrString.length - 1], R.string.record_save_tip);
			inputDialog.show();
			
			inputDialog.setInputSelectListener(new InputSelectListener() {
				
				@Override
				public void sure(String str) {
					// Empty input keeps the recorded file under its original path.
					if (str == null || str.length() == 0) {
						// Stores the creation date only, in "yyyy:MM:dd" form.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd");
						String createTime = dateFormat.format(new Date()); // 录音创建的时间
						
						RecordData recordData = new RecordData(path, createTime, m_duringTime);
						DbManager.getInstance(getApplicationContext()).insertRecordData(recordData);
						finish();
					}else {
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd");
						String createTime = dateFormat.format(new Date()); // 录音创建的时间
						
						File file = new File(path);
						if (file.exists()) {
							// The file is renamed to exactly the typed name under
							// Helper.getSdcardPath(), with no extension added. If renaming fails,
							// the original path is saved instead. If the file is missing, nothing
							// is inserted and the screen stays open.
							if (file.renameTo(new File(Helper.getSdcardPath() + "/" + str))) {
								RecordData recordData = new RecordData(Helper.getSdcardPath() + "/" + str, createTime, m_duringTime);
								DbManager.getInstance(getApplicationContext()).insertRecordData(recordData);
								finish();
							}else {
								RecordData recordData = new RecordData(path, createTime, m_duringTime);
								DbManager.getInstance(getApplicationContext()).insertRecordData(recordData);
								finish();
							}
						}
					}
				}
			});
		}
	}
}
