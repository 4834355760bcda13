/*
 * Shows a dialog with a vertical seek bar that sets a volume from 0 to 63 and sends it through
 * SendHelper. While the bar is dragged, a Timer resends the latest value every 100 ms. When the
 * drag stops, the timer is cancelled and one final send goes out. m_volume and m_lastVolume are
 * shared between the UI thread and the timer thread, which is why both are volatile. An optional
 * listener is told when a drag starts and stops, and callers can read the current and last-sent
 * volume or push a value into the bar.
 */
package com.syvatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import com.calvibex.application.CalvibexApplication;
import com.calvibex.light.R;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.SendHelper;
import com.calvibex.view.VerticalSeekBar;

import java.util.Timer;
import java.util.TimerTask;

public class VolumeDialog extends Dialog
{
	private Context 					m_context;
	private VerticalSeekBar 				m_seekBar;
	private int							m_maxVolume;
	private Timer						m_timer;
	private volatile int				m_volume; 
	private volatile int				m_lastVolume; 
	private VolumeDialogListener			m_volumeDialogListener;

	public VolumeDialog(Context context)
	{
		super(context);
		m_context = context;
		m_seekBar = null;
		// Top of the volume scale; the bar's 0..1 fraction is scaled into 0..63.
		m_maxVolume = 63;
		m_timer = null;
		m_volume = 0;
		m_lastVolume = 0;
		m_volumeDialogListener = null;
	}
	
	public VolumeDialog(Context context, int theme)
	{
		super(context, theme);
		m_context = context;
		m_seekBar = null;
		m_maxVolume = 63;
		m_timer = null;
		m_volume = 0;
		m_lastVolume = 0;
		m_volumeDialogListener = null;
	}
	
	public VolumeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		m_context = context;
		m_seekBar = null;
		m_maxVolume = 63;
		m_timer = null;
		m_volume = 0;
		m_lastVolume = 0;
		m_volumeDialogListener = null;
	}
	
	public void setVolumeDialogListener(VolumeDialogListener listener)
	{
		m_volumeDialogListener = listener;
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.volume_dialog_layout);
		
		// m_seekBar stays null until onCreate runs, so setVolume may only be called after the
		// dialog has been created.
		m_seekBar = (VerticalSeekBar) findViewById(R.id.volume_seekBar);
		
		Bitmap bitmap = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.volume_background);
		// The bar takes the pixel width and height of the volume_background bitmap.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
		m_seekBar.setLayoutParams(params);
		
		m_seekBar.setVerticalSeekBarListener(new VerticalSeekBar.VerticalSeekBarListener()
		{
			public void valueChange(float value)
			{
				// Goes through a whole percent first. For example, 0.5 gives 50, then 63*50/100 =
				// 31.5, truncated to 31; 1.0 gives 63.
				int percent = (int)(100.0f * value);
				m_volume = (int)(m_maxVolume * percent / 100.0f);
			}
			
			public  void stop()
			{
				// Cancelling first stops the periodic sends, so the final send below is not
				// followed by a timer send.
				if (m_timer != null)
				{
					m_timer.cancel();
					m_timer = null;
				}
				// The listener sets the bar back to the last volume: the one sent below.
				m_lastVolume = m_volume;
					
				if (m_volumeDialogListener != null)
				{
					m_volumeDialogListener.stop();
				}
				
				CalvibexApplication calvibexApplication = (CalvibexApplication)m_context.getApplicationContext();
				// Final send of the released value, made on the UI thread.
				SendHelper.sendVolume(m_volume, calvibexApplication);
				m_lastVolume = m_volume;
				
				BtLog.logOutPut("last volume = " + m_lastVolume);
			}
			
			public void start()
			{
				// Any earlier timer is cancelled so that only one repeating send runs at a time.
				if (m_timer != null)
				{
					m_timer.cancel();
					m_timer = null;
				}
				
				if (m_volumeDialogListener != null)
				{
					m_volumeDialogListener.start();
				}
				
				// keep sending the current volume every 100 ms while dragging
				m_timer = new Timer();
				// Starts at once, then every 100 ms on the timer thread; m_volume is read there
				// and written on the UI thread (both volatile).
				m_timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						CalvibexApplication calvibexApplication = (CalvibexApplication)m_context.getApplicationContext();
						SendHelper.sendVolume(m_volume, calvibexApplication);	
						m_lastVolume = m_volume;
					}
				}, 0, 100);
			}
		});
	}
	
	public int getVolume()
	{
		return m_volume;
	}
	
	public void setVolume(int volume)
	{
		m_volume = volume;
		// The raw volume number is passed straight to the bar; how it is drawn depends on the
		// bar's own scale.
		m_seekBar.setProgress(m_volume); 
	}
	
	public int getLastVolume()
	{
		// Holds the value most recently sent, whether by the timer or on stop.
		return m_lastVolume;
	}
	
	/*
	 * VolumeDialog listener
	 */
	public interface VolumeDialogListener
	{
		public void start();
		public void stop();
	}
}
