/*
 * Equalizer and volume screen for the lamp. Five disabled vertical bars show the band levels of
 * the stored preset. The preset dialog stores the chosen index and sends the command {0x09,
 * model[select]}. Dragging the volume bar sends the volume every 100 ms and again on release.
 * While resumed, a one-second timer asks the device for its play state, and each play_state
 * broadcast goes through m_handler, which copies byte 4 into the volume bar unless the user is
 * dragging it.
 */
package com.calvibex.light;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvibex.application.CalvibexApplication;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.SendHelper;
import com.calvibex.untils.CalvibexUtils;
import com.calvibex.view.MyVerticalSeekBar;
import com.syvatec.dialog.EqModelDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EqActivity extends BaseActivity
{
	private Button							m_backButton			= null;
	private Button							m_eqModelButton			= null;
	private ToggleButton					m_eqToggleButton		= null;
	private TextView						m_titleTextView			= null;
	private SeekBar							m_volumeSeekBar			= null;
	private MyVerticalSeekBar				m_progress1				= null;
	private MyVerticalSeekBar				m_progress2				= null;
	private MyVerticalSeekBar				m_progress3				= null;
	private MyVerticalSeekBar				m_progress4				= null;
	private MyVerticalSeekBar				m_progress5				= null;
	/**
	 * The five band bars in order. Index i matches column i of model_value.
	 */
	private List<MyVerticalSeekBar>			m_bandBars				= new ArrayList<MyVerticalSeekBar>();
	private CalvibexApplication				m_calvibexApplication	= null;
	private TextView						m_eqTextView			= null;
	private Timer							m_checkPlayStateTimer	= null;
	private MyBroadcastReceiver				m_myBroadcastReceiver	= null;
	/**
	 * Tag put in Message.arg1 so that handleMessage can tell play-state messages apart.
	 */
	private int								PLAY_STATE				= 102;
	private Handler							m_handler				= null;
	/**
	 * False while the volume bar is being dragged, so replies from the device do not move it under
	 * the user's finger.
	 */
	private Boolean							m_showDeviceVolume		= true;
	/**
	 * One row per preset and one value per band, indexed the same way as title_value and model.
	 */
	private int[][]							model_value				= { { 50, 50, 50, 50, 50 }, { 80, 70, 50, 70, 80 }, { 50, 75, 72, 75, 50 }, { 50, 50, 60, 60, 55 },
			{ 50, 70, 50, 60, 70 } };
	private int[]							title_value				= { R.string.eq_model1, R.string.eq_model2, R.string.eq_model3, R.string.eq_model4, R.string.eq_model5 };
	/**
	 * Device code sent for each preset. For example select 0 sends {0x09, 6} and select 1 sends
	 * {0x09, 1}.
	 */
	private byte[]							model					= { 6, 1, 3, 5, 2 };
	/**
	 * Repeating timer that sends the volume during a drag.
	 */
	private Timer	m_timer=null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eq);
		m_calvibexApplication = (CalvibexApplication) getApplicationContext();
		m_backButton = (Button) findViewById(R.id.back_button);
		m_backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		m_eqModelButton = (Button) findViewById(R.id.click_button);
		m_eqModelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Presets can be chosen only while the equalizer switch is on.
				if (m_eqToggleButton.isChecked())
				{
					showEqDialog();
				}
			}
		});
		m_eqTextView = (TextView) findViewById(R.id.eq_model_title);
		m_eqToggleButton = (ToggleButton) findViewById(R.id.eq_toggle);
		m_eqToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The switch only stores its state and sends nothing to the device.
				CalvibexUtils.getInstance(getApplicationContext()).setEqToggle(isChecked);
			}
		});
		m_volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekBar);
		m_volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				if (m_timer != null)
				{
					m_timer.cancel();
					m_timer=null;
				}
				// The last place of the bar is sent, however soon after the timer's last send.
				SendHelper.sendVolume(m_volumeSeekBar.getProgress(), m_calvibexApplication);
				startCheckPlayStateTimer();
				m_showDeviceVolume = true;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				if (m_timer != null)
				{
					m_timer.cancel();
					m_timer=null;
				}
				// While the volume bar is dragged, the current progress is sent every 100 ms, and
				// once more on release. onProgressChanged does nothing.
				m_timer=new Timer();
				m_timer.schedule(new TimerTask()
				{

					@Override
					public void run()
					{
						SendHelper.sendVolume(m_volumeSeekBar.getProgress(), m_calvibexApplication);
					}
				}, 0, 100);
				// Polling pauses during a drag. Any reply already on its way is ignored because
				// m_showDeviceVolume is false.
				stopCheckPlayStateTimer();
				m_showDeviceVolume = false;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
			}
		});
		// Starting volume comes from the launching intent, or 0 if the extra is absent.
		int volume = getIntent().getIntExtra("volume", 0);
		m_volumeSeekBar.setProgress(volume);

		m_progress1 = (MyVerticalSeekBar) findViewById(R.id.model_progress1);
		m_progress2 = (MyVerticalSeekBar) findViewById(R.id.model_progress2);
		m_progress3 = (MyVerticalSeekBar) findViewById(R.id.model_progress3);
		m_progress4 = (MyVerticalSeekBar) findViewById(R.id.model_progress4);
		m_progress5 = (MyVerticalSeekBar) findViewById(R.id.model_progress5);

		// The bars only display preset values and cannot be dragged.
		m_progress1.setEnabled(false);
		m_progress2.setEnabled(false);
		m_progress3.setEnabled(false);
		m_progress4.setEnabled(false);
		m_progress5.setEnabled(false);

		m_bandBars.add(m_progress1);
		m_bandBars.add(m_progress2);
		m_bandBars.add(m_progress3);
		m_bandBars.add(m_progress4);
		m_bandBars.add(m_progress5);
		// The stored index selects a row in model_value and title_value, so it must lie in 0..4.
		int select = CalvibexUtils.getInstance(getApplicationContext()).getEqModel();
		for (int i = 0; i < m_bandBars.size(); i++)
		{
			m_bandBars.get(i).setProgress(model_value[select][i]);
		}
		m_eqToggleButton.setChecked(CalvibexUtils.getInstance(getApplicationContext()).isEqToggle());
		m_eqTextView.setText(title_value[select]);
		m_myBroadcastReceiver = new MyBroadcastReceiver();

		// Created in onCreate on the main thread, so handleMessage updates views on that thread.
		m_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (msg.arg1 == PLAY_STATE)
				{
					byte[] data = msg.getData().getByteArray("PlayStateData");
					if (data.length >= 5)
					{
						// m_showDeviceVolume is false while dragging, so device volume is applied
						// only when the user is not touching the bar.
						if (m_showDeviceVolume)
						{
							// Byte 4 is treated as the device's volume. Because a Java byte is
							// signed, only values 0..127 arrive unchanged.
							m_volumeSeekBar.setProgress(data[4]);
						}
					}
				}
			}
		};
	}

	private void showEqDialog()
	{
		EqModelDialog dialog = new EqModelDialog(EqActivity.this, R.style.dialog);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// With gravity LEFT | TOP, lp.x and lp.y act as offsets from the top-left corner. The
		// dialog opens at the button's position in the window.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
		// The bitmap is decoded only to take its size. For example a 300x400 px image with a 20 px
		// eq_space gives a 300x420 window.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eq_second_bkg);
		int[] location = new int[2];
		m_eqModelButton.getLocationInWindow(location);
		BtLog.logOutPut(m_eqModelButton.getLeft() + "");
		lp.x = location[0];
		lp.y = location[1];
		lp.width = bitmap.getWidth();
		lp.height = bitmap.getHeight()+ getResources().getDimensionPixelOffset(R.dimen.eq_space);
		lp.alpha = 1f;
		dialogWindow.setAttributes(lp);
		dialog.show();
		dialog.setEqModelSelectListener(new EqModelDialog.EqModelSelectListener()
		{
			@Override
			public void onSelect(int select)
			{
				// A choice redraws the bars, stores the index and sets the title before the
				// command is sent.
				for(int i=0;i<m_bandBars.size();i++)
				{
					m_bandBars.get(i).setProgress(model_value[select][i]);
				}
				CalvibexUtils.getInstance(getApplicationContext()).setEqModel(select);
				m_eqTextView.setText(title_value[select]);
				byte[] data =
				{ 0x09, model[select] };
				SendHelper.sendEqModel(data, m_calvibexApplication);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calvibex.light.play_state");
		// Registration here is paired with unregisterReceiver in onPause. Broadcasts are received
		// only while the screen is resumed.
		registerReceiver(m_myBroadcastReceiver, intentFilter);
		startCheckPlayStateTimer();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(m_myBroadcastReceiver);
		stopCheckPlayStateTimer();
		// Stops the drag timer in case the screen is paused mid-drag.
		if (m_timer != null)
		{
			m_timer.cancel();
			m_timer=null;
		}
	}

	public void stopCheckPlayStateTimer()
	{
		if (m_checkPlayStateTimer != null)
		{
			m_checkPlayStateTimer.cancel();
			m_checkPlayStateTimer = null;
		}
	}

	public void startCheckPlayStateTimer()
	{
		// Stopping first means repeated starts, from onResume and from drag release, leave only
		// one polling timer.
		stopCheckPlayStateTimer();
		m_checkPlayStateTimer = new Timer();
		// The first request goes out at once, then one follows every 1000 ms from the timer's
		// thread.
		m_checkPlayStateTimer.schedule(new TimerTask()
		{

			@Override
			public void run()
			{
				SendHelper.sendCheckPlayState(m_calvibexApplication);
			}
		}, 0, 1000);
	}

	/**
	 * Relays play-state broadcasts to m_handler, copying the PlayStateData bytes into the message
	 * bundle.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("com.calvibex.light.play_state"))
			{
				Message msg = new Message();
				msg.arg1 = PLAY_STATE;
				Bundle bundle = new Bundle();
				bundle.putByteArray("PlayStateData", intent.getByteArrayExtra("PlayStateData"));
				msg.setData(bundle);
				m_handler.sendMessage(msg);
			}
		}
	}
}
