/*
 * Shows and edits the single lamp alarm whose hour, minute, repeat mask and on/off flag live in
 * the CalvibexUtils settings. An hour or minute of -1 means no alarm is set: the add button is
 * then shown, taps on the row are ignored, and a swipe delete writes those -1 values and sends
 * them to the device. Adding or editing opens AddAlarmActivity for a result. The adapter's switch
 * stores the on/off flag and sends the alarm. While resumed, two timers redraw the list at each
 * minute boundary.
 */
package com.calvibex.light;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.calvibex.adapter.AlarmAdapter;
import com.calvibex.application.CalvibexApplication;
import com.calvibex.untils.SendHelper;
import com.calvibex.untils.CalvibexUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmActivity extends BaseActivity
{
	/**
	 * Swipe list that shows the alarm row, and the adapter that feeds it. The adapter reports
	 * switch changes back through valueChange.
	 */
	private SwipeMenuListView	m_swipeMenuListView	= null;
	private AlarmAdapter		m_alarmAdapter		= null;
	private Button				m_backButton		= null;
	private Button				m_addButton			= null;
	/**
	 * Repeats every 60 s after the first minute boundary. It is set up by m_secondTimer's task.
	 */
	private Timer				m_timer				= null;
	/**
	 * One-shot timer that waits until the next whole minute and then starts m_timer.
	 */
	private Timer				m_secondTimer		= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		m_swipeMenuListView = (SwipeMenuListView) findViewById(R.id.alarm_listView);
		m_backButton = (Button) findViewById(R.id.back_button);
		m_addButton = (Button) findViewById(R.id.add_button);
		m_backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		m_addButton = (Button) findViewById(R.id.add_button);
		m_addButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), AddAlarmActivity.class);
				startActivityForResult(intent, 10);
			}
		});
		m_alarmAdapter = new AlarmAdapter(getApplicationContext());
		m_alarmAdapter.setAlarmAdapterListener(new AlarmAdapter.AlarmAdapterListener()
		{

			@Override
			public void valueChange(int position, boolean ischeck)
			{
				int hour = CalvibexUtils.getInstance(getApplicationContext()).getHour();
				int minute = CalvibexUtils.getInstance(getApplicationContext()).getMinute();
				// Reversed to Monday as bit 0, the mask AddAlarmActivity sends to the lamp.
				int repet = Integer.reverse(CalvibexUtils.getInstance(getApplicationContext()).getRepet()) >>> 25;
				// toggle carries the on/off state to the device: 1 when on, 0 when off.
				int toggle = 0;
				if (ischeck)
				{
					toggle = 1;
				}
				else
				{
					toggle = 0;
				}
				CalvibexUtils.getInstance(getApplicationContext()).setAlarmToggle(ischeck);
				SendHelper.sendAlarm(hour, minute, repet, toggle, (CalvibexApplication) getApplicationContext());
			}
		});
		m_swipeMenuListView.setAdapter(m_alarmAdapter);
		m_alarmAdapter.notifyDataSetChanged();

		m_swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				int hour = CalvibexUtils.getInstance(getApplicationContext()).getHour();
				int minute = CalvibexUtils.getInstance(getApplicationContext()).getMinute();
				int repet = CalvibexUtils.getInstance(getApplicationContext()).getRepet();
				// With no alarm stored, a tap does nothing. The editor is only opened to change an
				// existing alarm.
				if (hour == -1 || minute == -1)
				{
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), AddAlarmActivity.class);
				// Flag 100 marks an edit. The add button opens the same screen with no flag.
				intent.putExtra("flag", 100);
				startActivityForResult(intent, 10);
			}
		});
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{

			@Override
			public void create(SwipeMenu menu)
			{
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0x5f, 0x64, 0x73)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.alarm_delete_big);
				menu.addMenuItem(deleteItem);
			}
		};
		m_swipeMenuListView.setMenuCreator(creator);
		m_swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				// Deletion clears the alarm by storing -1 hour and minute. The values are then
				// read back, so the device gets whatever the store now returns.
				CalvibexUtils.getInstance(getApplicationContext()).setHour(-1);
				CalvibexUtils.getInstance(getApplicationContext()).setMinute(-1);
				int hour = CalvibexUtils.getInstance(getApplicationContext()).getHour();
				int minute = CalvibexUtils.getInstance(getApplicationContext()).getMinute();
				int repet = CalvibexUtils.getInstance(getApplicationContext()).getRepet();
				int toggle = 0;
				CalvibexUtils.getInstance(getApplicationContext()).setAlarmToggle(false);
				SendHelper.sendAlarm(hour, minute, repet, toggle, (CalvibexApplication) getApplicationContext());
				// With the alarm cleared, adding becomes possible again.
				m_addButton.setVisibility(View.VISIBLE);
				m_alarmAdapter.notifyDataSetChanged();
				return false;
			}
		});

		// set SwipeListener
		m_swipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener()
		{

			@Override
			public void onSwipeStart(int position)
			{

			}

			@Override
			public void onSwipeEnd(int position)
			{

			}
		});

		int hour = CalvibexUtils.getInstance(getApplicationContext()).getHour();
		int minute = CalvibexUtils.getInstance(getApplicationContext()).getMinute();
		// Add is offered only when no alarm exists, so at most one alarm is created from this
		// screen.
		if (hour == -1 || minute == -1)
		{
			m_addButton.setVisibility(View.VISIBLE);
		}
		else
		{
			m_addButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked. Any result of 100 that carries both an hour and a
		// minute other than -1 refreshes the list.
		if (resultCode == 100)
		{
			int hour = data.getIntExtra("hour", -1);
			int minute = data.getIntExtra("minute", -1);
			if (hour != -1 && minute != -1)
			{
				m_alarmAdapter.notifyDataSetChanged();
			}
		}
	}

	private int dp2px(int dp)
	{
		// Converts dp to pixels for the current density. For example 90 dp at density 2.0 gives
		// 180 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Leftover timers are cancelled first, so that repeated resumes do not stack timers.
		if (m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
		if (m_secondTimer != null)
		{
			m_secondTimer.cancel();
			m_secondTimer = null;
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
		// The result splits into six fields, and array[5] holds the seconds.
		String[] array = dateFormat.format(new Date()).split(":");
		m_secondTimer = new Timer();
		// TimerTask.run executes on the timer's thread. For that reason adapter refreshes are
		// posted with runOnUiThread.
		m_secondTimer.schedule(new TimerTask()
		{

			@Override
			public void run()
			{
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						m_alarmAdapter.notifyDataSetChanged();
					}
				});
				// The one-shot timer has fired, so it is released here. m_timer then takes over
				// the minute ticks.
				if (m_secondTimer != null)
				{
					m_secondTimer.cancel();
					m_secondTimer = null;
				}
				m_timer = new Timer();
				m_timer.schedule(new TimerTask()
				{

					@Override
					public void run()
					{
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								m_alarmAdapter.notifyDataSetChanged();
							}
						});
					}
				}, 60000, 60000);

			}
		}, (60 - Integer.parseInt(array[5])) * 1000);
		int hour = CalvibexUtils.getInstance(getApplicationContext()).getHour();
		int minute = CalvibexUtils.getInstance(getApplicationContext()).getMinute();
		if (hour != -1 && minute != -1)
		{
			m_addButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			m_addButton.setVisibility(View.VISIBLE);
		}

		m_alarmAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Both timers stop while the screen is not visible. onResume rebuilds them.
		if (m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
		if (m_secondTimer != null)
		{
			m_secondTimer.cancel();
			m_secondTimer = null;
		}
	}
}
