/*
 * Runs the home screen: a two-page ViewPager whose pages hold line charts, plus four toggle
 * buttons for auto-on, auto-off, alarm and seat. A click flips a flag in the shared CalvibexUtils
 * state, swaps the button background and sends the new on/off value through SendHelper to the
 * Bluetooth service held by the application object. updateView repaints every button from that
 * stored state. It runs on onResume, after a click that turns all toggles on, and when the
 * Bluetooth service reports a change through m_handler. The owning activity pushes chart values
 * through setTimeData and setSeatData, and these need onCreateView to have built both charts
 * first.
 */
package com.calvibex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.LineDataProvider;
import com.calvibex.application.CalvibexApplication;
import com.calvibex.ble.BluetoothLeService;
import com.calvibex.light.MainActivity;
import com.calvibex.light.R;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.SendHelper;
import com.calvibex.untils.ToastUtil3;
import com.calvibex.untils.Utils;
import com.calvibex.untils.CalvibexUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * Lint's check against a constructor with arguments is suppressed because MainActivity passes the
 * context in; the framework re-creates the fragment with the no-argument one, and onAttach sets the
 * context. Code below casts that context to MainActivity, so it must be one.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment
{
	/**
	 * Tag put in Message.arg1 so that handleMessage acts only on repaint requests and ignores any
	 * other message.
	 */
	private static int UPDATE_UI = 100;
	/**
	 * Used to inflate the pages, read resources and send broadcasts. Several places cast it to
	 * MainActivity, so it must be that activity.
	 */
	private Context m_context = null;
	
	private ViewPager m_viewPager = null;
	/**
	 * The two page views, in the order the init methods add them: index 0 is the time chart and
	 * index 1 is the seat chart. MyPageAdapter serves pages straight from this list.
	 */
	private List<View> m_viewList = null;
	
	//time pager
	private LineChart m_timeChart = null;
	private LineChart m_seatChart = null;
	/**
	 * The line colour and the fill colour of the time chart. The fill is drawn at full alpha.
	 */
	private int m_timeColor = Color.rgb(96, 96, 115);
	private int m_seatColor = Color.rgb(80, 227, 194);
	
	//home pager
	private TextView m_tipText = null;
	/**
	 * Page indicator dots. onPageSelected gives the dot of the current page the circle_select
	 * drawable.
	 */
	private ImageView m_imageLeftFlag = null;
	private ImageView m_imageRightFlag = null;
	
	/**
	 * Each of these buttons shows its plain drawable when its feature is on and its _press
	 * drawable when it is off.
	 */
	private Button m_autoOnButton = null;
	private Button m_autoOffButton = null;
	private Button m_alarmButton = null;
	private Button m_seatButton = null;
	
	private CalvibexUtils m_calvibexUtils = null;
	private CalvibexApplication m_wxCalvibexApplication = null;
	
	/**
	 * The value -1 means not fetched yet. Each of the two values is read from MainActivity once,
	 * the first time a page change or a data update needs it, and is kept after that.
	 */
	private int m_maxSeatCount = -1;
	private int m_maxTime = -1;
	
	private Button m_testButton = null;
	
	/**
	 * Chooses between two chart styles in the init and set methods. The field starts true and
	 * nothing in this class changes it, so the first branch is the one that runs.
	 */
	private boolean m_newChart = true;
	
	/**
	 * Month number from 1 to 12, filled into the tip strings of both pages.
	 */
	private int m_month = 1;
	private Timer m_timer = null;
	
	/**
	 * Assigned only in the branch of initTimePager that runs when m_newChart is false.
	 */
	private Typeface tf;
	
	/**
	 * Moves repaint requests from the Bluetooth service's callback onto the thread that created
	 * this handler.
	 */
	private Handler m_handler = null;
	
	public HomeFragment()
	{
	}

	public HomeFragment( Context context )
	{
		m_context = context;
	}

	// Also when the framework re-creates the fragment (no-argument constructor), the context is
	// the activity it is attached to now.
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		m_context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.home_fragment, container, false);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
		// Takes the second field of the formatted date. For example, a date in March gives "03",
		// and parseInt turns that into 3.
		m_month = Integer.parseInt(dateFormat.format(new Date()).split(":")[1].toString());
		
		m_viewList = new ArrayList<View>();
		
		m_wxCalvibexApplication = ( CalvibexApplication ) m_context.getApplicationContext();
		// The service calls this from its own context. The message goes through m_handler, so
		// updateView touches the buttons on the thread that created the handler. The handler is
		// only assigned below, so it exists only once this method has gone past that point.
		m_wxCalvibexApplication.m_blueService.setToggleStateListener(new BluetoothLeService.ToggleStateListener()
		{	
			@Override
			public void toggleStateChange()
			{
				Message msg = new Message();
				msg.arg1 = UPDATE_UI;
				m_handler.sendMessage(msg);
			}
		});
		
		m_handler = new Handler()
		{

			@Override
			public void handleMessage(Message msg) {
				// The no-argument Handler binds to the Looper of the thread running onCreateView,
				// which is the UI thread, so updateView may touch the views here.
				super.handleMessage(msg);
				if (msg.arg1 == UPDATE_UI)
				{
					updateView();
				}
			}
		};

		// initView must come after the handler exists and before onResume, because it assigns
		// m_calvibexUtils and the button fields that updateView uses.
		initView( view );
		return view;
	}
	
	private void initView( View view )
	{		
		// The time page is built before the seat page, and this order sets their indexes in
		// m_viewList.
		initTimePager();
		initSeatPager();
		
		m_testButton = ( Button ) view.findViewById(R.id.test_button);
		m_testButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent();
				intent.setAction("com.calvibex.showhelperdialog");
				// The only effect is a broadcast with this action; whatever receiver is registered
				// for it decides what appears.
				m_context.sendBroadcast(intent);
			}
		});
		
		m_viewPager = ( ViewPager ) view.findViewById(R.id.menu_home_viewpager);
		// A new adapter reads m_viewList, which the two init calls above have already filled.
		m_viewPager.setAdapter(new MyPageAdapter());
		m_viewPager.setCurrentItem(0);
		m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			
			@Override
			public void onPageSelected(int position)
			{
				// Page 0 is the time chart. The tip text and the selected dot change, and
				// m_maxTime is fetched if it is still -1.
				if (position == 0)
				{
					String data = getResources().getString(R.string.time_tip);
					data = String.format(data, m_month);
					m_tipText.setText(data);
					
					m_imageLeftFlag.setImageResource(R.drawable.circle_select);
					m_imageRightFlag.setImageResource(R.drawable.circle);
					if (m_maxTime == -1)
					{
						
						MainActivity activity = (MainActivity) m_context;
						int maxTime = activity.getMax();
						// Divides by 60 and adds 0.5 before rounding. For example, 150 gives 2.5 +
						// 0.5 = 3.0 and so 3, while 120 gives 2.0 + 0.5 = 2.5, which rounds up to
						// 3, and 0 gives 1.
						m_maxTime = (int) Math.round(maxTime/60.0f + 0.5);
						
					}
					
					BtLog.logOutPut("maxtime = " + m_maxTime);
					
					int step = (int) Math.round(m_maxTime/6.0f + 0.5);
				}
				else if (position == 1)
				{
					String data = getResources().getString(R.string.seat_tip);
					data = String.format(data, m_month);
					m_tipText.setText(data);
					
					m_imageLeftFlag.setImageResource(R.drawable.circle);
					m_imageRightFlag.setImageResource(R.drawable.circle_select);
					if (m_maxSeatCount == -1)
					{
						
						MainActivity activity = (MainActivity) m_context;
						m_maxSeatCount = activity.getMaxSeatCount();
						
					}
					
					int step = (int) Math.round(m_maxSeatCount/5.0f + 0.5);
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
				

			}
			
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
				
			}
		});
		
		// The tip is set here for page 0, because the page-change listener does not fire for the
		// page the pager starts on.
		m_tipText = ( TextView ) view.findViewById(R.id.menu_home_tip_text);
		String data = getResources().getString(R.string.time_tip);
		data = String.format(data, m_month);
		m_tipText.setText(data);
		
		m_imageLeftFlag = ( ImageView ) view.findViewById(R.id.menu_home_left_flag);
		m_imageRightFlag = ( ImageView ) view.findViewById(R.id.menu_home_right_flag);
		
		m_autoOnButton = ( Button ) view.findViewById(R.id.menu_autoon_button);
		m_autoOffButton = ( Button ) view.findViewById(R.id.menu_autooff_button);
		m_alarmButton = ( Button ) view.findViewById(R.id.menu_alarm_button);
		m_seatButton = ( Button ) view.findViewById(R.id.menu_seat_button);
		
		// Auto-on button. When all toggles are on, a click flips just this feature and sends 0 or
		// 1. When they are off, a click turns this feature and the all-toggle on, and updateView
		// then repaints the other buttons to their own stored state.
		m_autoOnButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The toast check runs only on a switch from off to on while all toggles are
				// already enabled.
				if(CalvibexUtils.getInstance(null).getAllToggle())				
				{
					if(m_calvibexUtils.isAutoOn())
					{
						m_calvibexUtils.setAutoOn(false);
						m_autoOnButton.setBackgroundResource(R.drawable.menu_home_onlight_press);
						
						SendHelper.sendCmdControl( 6, 3, 0, m_wxCalvibexApplication );
					}
					else
					{
					 	m_calvibexUtils.setAutoOn(true);
					 	m_autoOnButton.setBackgroundResource(R.drawable.menu_home_onlight);
					 	
						SendHelper.sendCmdControl( 6, 3, 1, m_wxCalvibexApplication );	
						showToggleToast();
					}
				}
				else
				{	
					// This branch never sends 0. It only turns things on, whatever isAutoOn held
					// before.
					m_calvibexUtils.setAutoOn(true);
					m_autoOnButton.setBackgroundResource(R.drawable.menu_home_onlight);
					SendHelper.sendCmdControl( 6, 3, 1, m_wxCalvibexApplication );
					
					m_calvibexUtils.setAllToggle(true);
					updateView();
				}
					
			}
		});
		
		// Auto-off button. It follows the same pattern as auto-on, with 4 as the second command
		// argument in place of 3.
		m_autoOffButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(m_calvibexUtils.getAllToggle())
				{
					if(m_calvibexUtils.isAutoOff())
					{
						m_calvibexUtils.setAutoOff(false);
						m_autoOffButton.setBackgroundResource(R.drawable.menu_home_offlight_press);
						
						SendHelper.sendCmdControl( 6, 4, 0, m_wxCalvibexApplication );
					}
					else
					{
						m_calvibexUtils.setAutoOff(true);
						m_autoOffButton.setBackgroundResource(R.drawable.menu_home_offlight);
						
						SendHelper.sendCmdControl( 6, 4, 1, m_wxCalvibexApplication );
						showToggleToast();
					}						
				}
				else
				{
					m_calvibexUtils.setAutoOff(true);
					m_calvibexUtils.setAllToggle(true);
					m_autoOffButton.setBackgroundResource(R.drawable.menu_home_offlight);
					
					SendHelper.sendCmdControl( 6, 4, 1, m_wxCalvibexApplication );
					updateView();
				}
				
			}
		});
		
		m_alarmButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				
				// Integer.reverse moves bit 0 of getRepet to bit 31, and the unsigned shift by 25
				// brings bits 31 to 25 down to bits 0 to 6, so bit k becomes bit 6 - k. For
				// example, 64 (bit 6) becomes 1.
				int hour = m_calvibexUtils.getHour();
				int minute = m_calvibexUtils.getMinute();
				// Reversed to Monday as bit 0, the mask AddAlarmActivity sends to the lamp.
				int repet = Integer.reverse(m_calvibexUtils.getRepet()) >>> 25;
				
				// An hour or minute of -1 means no alarm is stored. The click then shows a toast
				// and changes no state.
				if(hour == -1 || minute == -1)
				{
					ToastUtil3.showToast(m_context, R.string.noalarm_tip);
					return;
				}
				else
				{
					// Unlike the other three buttons, the alarm button does not look at the
					// all-toggle. It flips its own flag and sends the stored time with 0 or 1.
					if(m_calvibexUtils.isAlarmToggle())
					{
						m_calvibexUtils.setAlarmToggle(false);
						m_alarmButton.setBackgroundResource(R.drawable.menu_home_alarm_press);
						SendHelper.sendAlarm(hour, minute, repet,0, m_wxCalvibexApplication );
					}
					else
					{
						m_calvibexUtils.setAlarmToggle(true);
						m_alarmButton.setBackgroundResource(R.drawable.menu_home_alarm);
						SendHelper.sendAlarm(hour, minute, repet, 1, m_wxCalvibexApplication );
					}
				}
				
			}
		});
		
		// Seat button. It follows the same pattern as auto-on, with 2 as the second command
		// argument.
		m_seatButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				if(m_calvibexUtils.getAllToggle())
				{
					if(m_calvibexUtils.isSeatToggle())
					{
						m_calvibexUtils.setSeatToggle(false);
						m_seatButton.setBackgroundResource(R.drawable.menu_home_seat_press);
						
						SendHelper.sendCmdControl(6, 2, 0, m_wxCalvibexApplication);
					}
					else
					{
						m_calvibexUtils.setSeatToggle(true);
						m_seatButton.setBackgroundResource(R.drawable.menu_home_seat);
						SendHelper.sendCmdControl(6, 2, 1, m_wxCalvibexApplication);
						showToggleToast();
					}					
				}
				else
				{
					m_calvibexUtils.setSeatToggle(true);
					m_calvibexUtils.setAllToggle(true);
					m_seatButton.setBackgroundResource(R.drawable.menu_home_seat);
					SendHelper.sendCmdControl(6, 2, 1, m_wxCalvibexApplication);
					updateView();
				}
				
			}
		});	
		// Every click handler and updateView dereference m_calvibexUtils. It is assigned here, at
		// the end of initView, which runs before onResume's first updateView.
		m_calvibexUtils = CalvibexUtils.getInstance(m_context);		
	}
	
	/**
	 * Builds page 0. The layout is inflated with no parent because the adapter attaches it to the
	 * pager later.
	 */
	private void initTimePager()
	{
		View view = LayoutInflater.from(m_context).inflate(R.layout.pager_time, null);
		if (m_newChart)
		{
			m_timeChart = (LineChart) view.findViewById(R.id.time_chart);			
			
			m_timeChart.setDescription("");
			// The later setTouchEnabled(false) call below wins, so while it stays, the drag, scale
			// and pinch settings have no effect.
			m_timeChart.setTouchEnabled(true);
			m_timeChart.setDragEnabled(true);
			m_timeChart.setScaleEnabled(true);
	        m_timeChart.setPinchZoom(true);
	        
	        /**
	         * no data tip
	         */
	        m_timeChart.setNoDataText(getResources().getString(R.string.no_data));
	        
	        m_timeChart.setBackgroundColor(getResources().getColor(R.color.data_area_color));
	        
	        XAxis xAxis = m_timeChart.getXAxis();
	        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
	        xAxis.setSpaceBetweenLabels(6);
	        xAxis.setDrawGridLines(false);
	        xAxis.setAxisLineColor(getResources().getColor(R.color.menu_home_line_color));
	        xAxis.setAxisLineWidth(1);
	        
	        YAxis yAxis = m_timeChart.getAxisLeft();
	        yAxis.setDrawGridLines(false);
	        yAxis.setAxisLineColor(getResources().getColor(R.color.menu_home_line_color));
	        yAxis.setAxisLineWidth(1);
	        
	        // The true flag forces exactly six labels on the left axis, spread evenly across its
	        // range.
	        yAxis.setLabelCount(6, true);
			
			YAxis rightAxis = m_timeChart.getAxisRight();
			rightAxis.setEnabled(false);
			
			m_timeChart.setDrawGridBackground(false);
			
			// Starts a 2500 ms ease-in-out animation along the x axis.
			m_timeChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);

			Legend l = m_timeChart.getLegend();
			// modify the legend ...
			l.setForm(Legend.LegendForm.LINE);

			// This flips the current start-at-zero setting instead of setting a fixed value.
			// setTimeData sets it back on, whatever it was, on every data update.
			m_timeChart.getAxisLeft().setStartAtZero(
					!m_timeChart.getAxisLeft().isStartAtZeroEnabled());
			m_timeChart.getAxisRight().setStartAtZero(
					!m_timeChart.getAxisRight().isStartAtZeroEnabled());
			
			/**
			 * action para
			 */
			m_timeChart.setTouchEnabled(false);
			m_timeChart.getLegend().setEnabled(false);
			
			m_timeChart.invalidate();
			// Adding the view here is what makes it page 0; the adapter only reads the list.
			m_viewList.add(view);
		}
		else
		{
			// The other style hides both axes and the legend, and keeps 20 px of viewport offset
			// at the top.
			m_timeChart = (LineChart) view.findViewById(R.id.time_chart);
	        m_timeChart.setViewPortOffsets(0, 20, 0, 0);
	        m_timeChart.setDescription("");
	        m_timeChart.setTouchEnabled(false);
	        m_timeChart.setPinchZoom(false);
	        m_timeChart.setNoDataText(getResources().getString(R.string.no_data));
	        m_timeChart.setDrawGridBackground(false);
	        
	        tf = Typeface.createFromAsset(m_context.getAssets(), "OpenSans-Regular.ttf");
	        
	        XAxis x = m_timeChart.getXAxis();
	        x.setEnabled(false);
	        
	        YAxis y = m_timeChart.getAxisLeft();
	        y.setEnabled(false);
	        YAxis right = m_timeChart.getAxisRight();
	        right.setEnabled(false);
	        
	        m_timeChart.setPinchZoom(false);
	        m_timeChart.getLegend().setEnabled(false);
	        m_timeChart.invalidate();
	        m_viewList.add( view );
		}
	}
	
	/**
	 * Builds page 1 the same way as initTimePager, but with five y-axis labels and the seat
	 * colour.
	 */
	private void initSeatPager()
	{
		View view = LayoutInflater.from(m_context).inflate(R.layout.pager_seat, null);
		if(m_newChart)
		{
			m_seatChart = (LineChart) view.findViewById(R.id.time_seat);			
			
			m_seatChart.setDescription("");
			m_seatChart.setTouchEnabled(true);
			m_seatChart.setDragEnabled(true);
			m_seatChart.setScaleEnabled(true);
	        m_seatChart.setPinchZoom(true);
	        
	        /**
	         * no data tip
	         */
	        m_seatChart.setNoDataText(getResources().getString(R.string.no_data));
	        
	        m_seatChart.setBackgroundColor(getResources().getColor(R.color.data_area_color));
	        
	        XAxis xAxis = m_seatChart.getXAxis();
	        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
	        xAxis.setSpaceBetweenLabels(6);
	        xAxis.setDrawGridLines(false);
	        xAxis.setAxisLineColor(getResources().getColor(R.color.menu_home_line_color));
	        xAxis.setAxisLineWidth(1);
	        
	        YAxis yAxis = m_seatChart.getAxisLeft();
	        yAxis.setDrawGridLines(false);
	        yAxis.setAxisLineColor(getResources().getColor(R.color.menu_home_line_color));
	        yAxis.setAxisLineWidth(1);
	        
	        // Five evenly spaced labels. The axis maximum that setSeatData picks is always a
	        // multiple of 4 and at least 4, so the labels fall on quarter steps.
	        yAxis.setLabelCount(5, true);
			
			YAxis rightAxis = m_seatChart.getAxisRight();
			rightAxis.setEnabled(false);
			
			m_seatChart.setDrawGridBackground(false);
			
			m_seatChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);

			Legend l = m_seatChart.getLegend();
			// modify the legend ...
			l.setForm(Legend.LegendForm.LINE);

			// Flips the start-at-zero setting as initTimePager does; setSeatData turns it back on
			// with each data update.
			m_seatChart.getAxisLeft().setStartAtZero(
					!m_seatChart.getAxisLeft().isStartAtZeroEnabled());
			m_seatChart.getAxisRight().setStartAtZero(
					!m_seatChart.getAxisRight().isStartAtZeroEnabled());
			
			/**
			 * action para
			 */
			m_seatChart.setTouchEnabled(false);
			m_seatChart.getLegend().setEnabled(false);
			
			m_seatChart.invalidate();
			
			m_viewList.add(view);
		}
		else
		{
			m_seatChart = (LineChart) view.findViewById(R.id.time_seat);
	        m_seatChart.setViewPortOffsets(0, 20, 0, 0);
	        m_seatChart.setDescription("");
	        m_seatChart.setTouchEnabled(false);
	        m_seatChart.setPinchZoom(false);
	        m_seatChart.setNoDataText(getResources().getString(R.string.no_data));
	        m_seatChart.setDrawGridBackground(false);
	        
	        XAxis x = m_seatChart.getXAxis();
	        x.setEnabled(false);
	        
	        YAxis y = m_seatChart.getAxisLeft();
	        y.setEnabled(false);
	        YAxis right = m_seatChart.getAxisRight();
	        right.setEnabled(false);
	        
	        m_seatChart.setPinchZoom(false);
	        m_seatChart.getLegend().setEnabled(false);
	        m_seatChart.invalidate();
	        m_viewList.add(view);
		}
	}
	
	/**
	 * Each string must parse as a float. A non-numeric entry throws NumberFormatException. An
	 * empty list produces a chart with no entries. Slot i is day i + 1, and is labelled so.
	 */
	public void setTimeData( List<String> data )
	{
		if (m_newChart)
		{
			// A new data object replaces the whole chart content each call, so nothing from an
			// earlier call remains.
			int count = data.size();
			ArrayList<String> xVals = new ArrayList<String>();
			for (int i = 0; i < count; i++) {
				// The x labels are "1" to "n". Entry(val, i) ties each value to x index i, so the
				// two lists line up one to one.
				xVals.add("" + (i + 1));
			}

			ArrayList<Entry> yVals = new ArrayList<Entry>();
			for (int i = 0; i < count; i++) {
				float val = Float.parseFloat(data.get(i));
				yVals.add(new Entry(val, i));
			}

			LineDataSet set1;

			set1 = new LineDataSet(yVals, "");
			
			set1.setDrawValues(false);
			set1.setDrawFilled(true);
			set1.setDrawCircles(false);
			set1.setDrawCubic(true);
			set1.setValueTextSize(0.0f);
			set1.setColor( m_timeColor );
			set1.setCircleColor(Color.BLACK);
			set1.setLineWidth(0.0f);
			set1.setCircleSize(3f);
			set1.setDrawCircleHole(false);
			set1.setValueTextSize(9f);
			set1.setFillColor(m_timeColor);
			// An alpha of 255 makes the fill under the curve opaque.
			set1.setFillAlpha(255);

			// create a data object with the datasets
			LineData newData = new LineData(xVals, set1);
			newData.setValueTypeface(tf);
			newData.setValueTextSize(9f);
			newData.setDrawValues(false);
			
			m_timeChart.setData(newData);
			
			// On after setData, what the flip in initTimePager turned off, however often data
			// comes.
			m_timeChart.getAxisLeft().setStartAtZero(true);
			m_timeChart.getAxisRight().setStartAtZero(true);
		}
		else
		{
			// In this style the labels count up from 1990 by index, and the fill reaches down to a
			// fixed line position.
			ArrayList<String> xVals = new ArrayList<String>();
	        
	        for (int i = 0; i < data.size(); i++) {
	            xVals.add((i + 1990) + "");
	        }
	
	        ArrayList<Entry> vals1 = new ArrayList<Entry>();
	
	        for (int i = 0; i < data.size(); i++) {
	            vals1.add(new Entry(Float.parseFloat(data.get(i)), i));
	        }
	        
	        LineDataSet set1 = new LineDataSet(vals1, "DataSet 1");
	        set1.setDrawFilled(true);
	        set1.setDrawCubic(true);
	        set1.setCubicIntensity(0.2f);
	        set1.setDrawCircles(false);
	        set1.setLineWidth(0.000f);
	        set1.setCircleSize(4f);
	        set1.setColor(m_timeColor);
	        set1.setFillColor(m_timeColor);
	        set1.setFillAlpha(255);
	        
	        set1.setDrawHorizontalHighlightIndicator(false);
	        set1.setFillFormatter(new FillFormatter() {
	            @Override
	            public float getFillLinePosition(LineDataSet dataSet, LineDataProvider dataProvider) {
	                return -10;
	            }
	        });
	
	        
	        // create a data object with the datasets
	        LineData setData = new LineData(xVals, set1);
	        setData.setValueTypeface(tf);
	        setData.setValueTextSize(9f);
	        setData.setDrawValues(false);
	        
	        // set data
	        m_timeChart.setData(setData);
	        
		}
		
		// Called after the chart data is set, so m_maxTime is also filled when the time page was
		// never selected. Here it is only logged.
		if(m_maxTime == -1)
		{
			
			MainActivity activity = (MainActivity) m_context;
			int maxTime = activity.getMax();
			m_maxTime = (int) Math.round(maxTime/60.0f + 0.5);
			
		}
		
		BtLog.logOutPut("maxtime = " + m_maxTime);

        // notifyDataSetChanged makes the chart recompute its ranges from the new data before
        // invalidate redraws it.
        m_timeChart.notifyDataSetChanged();
		m_timeChart.invalidate();
	}
	
	/**
	 * Each string must parse as a float. An empty list gives a chart with no entries and a y
	 * maximum of 4. In this style the largest value also sets the top of the y axis.
	 */
	public void setSeatData( List<String> data )
	{
		if( m_newChart )
		{
			int count = data.size();
			float max = 0.0f;
			ArrayList<String> xVals = new ArrayList<String>();
			for (int i = 0; i < count; i++) {
				xVals.add("" + (i + 1));
			}

			ArrayList<Entry> yVals = new ArrayList<Entry>();
			for (int i = 0; i < count; i++) {
				float val = Float.parseFloat(data.get(i));
				yVals.add(new Entry(val, i));
				
				// max starts at 0, so when every value is zero or negative it stays 0 and the axis
				// top falls to 4.
				if(max <= val)
				{
					max = val;
				}
			}

			LineDataSet set1;
			YAxis yAxis = m_seatChart.getAxisLeft();
			if(max <= 4.0f)
			{
				yAxis.setAxisMaxValue(4.0f);
			}
			else
			{
				// Rounds the maximum up to the next multiple of 4, always above it. For example, a
				// max of 9 gives (2 + 1) * 4 = 12, and a max of exactly 8 also gives (2 + 1) * 4 =
				// 12.
				yAxis.setAxisMaxValue(((int)(max/4.0f) + 1) * 4);
			}

			set1 = new LineDataSet(yVals, "");
			
			set1.setDrawValues(false);
			set1.setDrawFilled(true);
			set1.setDrawCircles(false);
			set1.setDrawCubic(true);
			set1.setValueTextSize(0.0f);
			set1.setColor( m_seatColor );
			set1.setCircleColor(Color.BLACK);
			set1.setLineWidth(0.0f);
			set1.setCircleSize(3f);
			set1.setDrawCircleHole(false);
			set1.setValueTextSize(9f);
			set1.setFillColor(m_seatColor);
			set1.setFillAlpha(255);

			// create a data object with the datasets
			LineData newData = new LineData(xVals, set1);
			newData.setValueTypeface(tf);
			newData.setValueTextSize(9f);
			newData.setDrawValues(false);
			
			m_seatChart.setData(newData);
			
			// Turned on after setData, undoing the flip in initSeatPager.
			m_seatChart.getAxisLeft().setStartAtZero(true);
			m_seatChart.getAxisRight().setStartAtZero(true);
			
			m_seatChart.notifyDataSetChanged();
			m_seatChart.invalidate();
		}
		else
		{
			int max = 0;
			ArrayList<String> xVals = new ArrayList<String>();
	        
	        for (int i = 0; i < data.size(); i++) {
	            xVals.add((i + 1990) + "");
	        }
	
	        ArrayList<Entry> vals1 = new ArrayList<Entry>();
	
	        for (int i = 0; i < data.size(); i++) {
	            float value = Float.parseFloat(data.get(i));
	            vals1.add(new Entry(value, i));
	            
	            if ((int)value > max)
	            {
					max = (int)value;
				}
	        }
	        
	        LineDataSet set1 = new LineDataSet(vals1, "DataSet 1");
	        set1.setDrawFilled(true);
	        set1.setDrawCubic(true);
	        set1.setCubicIntensity(0.2f);
	        set1.setDrawCircles(false);
	        set1.setLineWidth(0.000f);
	        set1.setCircleSize(4f);
	        set1.setColor(m_seatColor);
	        set1.setFillColor(m_seatColor);
	        set1.setFillAlpha(255);
	        
	        set1.setDrawHorizontalHighlightIndicator(false);
	        set1.setFillFormatter(new FillFormatter() {
	            @Override
	            public float getFillLinePosition(LineDataSet dataSet, LineDataProvider dataProvider) {
	                return -10;
	            }
	        });
	
	        
	        // create a data object with the datasets
	        LineData setData = new LineData(xVals, set1);
	        setData.setValueTypeface(tf);
	        setData.setValueTextSize(9f);
	        setData.setDrawValues(false);
	        
	        m_seatChart.setData(setData);
	        
	        if (m_maxSeatCount == -1)
			{
	        	
	        	MainActivity activity = (MainActivity) m_context;
	        	m_maxSeatCount = activity.getMaxSeatCount();
	        	
			}
	        // For example, a seat count of 12 gives round(2.4 + 0.5) = 3, so the chart gets 15. A
	        // -1 count gives round(0.3) = 0, which the check below raises to 1.
	        int value = (int) Math.round(m_maxSeatCount/5.0f + 0.5);
	        
	        if(value <= 0)
	        {
	        	value = 1;
	        }

		     BtLog.logOutPut("value = " + value * 5);
		     
			// value is at least 1 at this point, so the chart always gets 5 or more.
			m_seatChart.setMax(value * 5);

			m_seatChart.notifyDataSetChanged();
			m_seatChart.invalidate();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		BtLog.logOutPut("------------onResume");
		// Repaints the buttons from stored state, which may have changed while the fragment was
		// hidden.
		updateView();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The service keeps no listener that repaints a view gone; onCreateView sets a new one.
		m_wxCalvibexApplication.m_blueService.setToggleStateListener(null);
	}
		
	public void updateView()
	{
		// Reads everything from CalvibexUtils, so it can run at any time after initView without
		// any click having happened first.
		int hour = m_calvibexUtils.getHour();
		int minute = m_calvibexUtils.getMinute();
		int repet = m_calvibexUtils.getRepet();
		// The alarm button is painted on its own. With no stored time, it shows off whatever its
		// flag says.
		if(hour == -1 || minute == -1)
		{
			m_alarmButton.setBackgroundResource(R.drawable.menu_home_alarm_press);
		}
		else
		{
			if(m_calvibexUtils.isAlarmToggle())
			{
				m_alarmButton.setBackgroundResource(R.drawable.menu_home_alarm);
			}
			else
			{
				m_alarmButton.setBackgroundResource(R.drawable.menu_home_alarm_press);
			}
		}		
		
		// With the all-toggle off, the other three buttons show off no matter what their own flags
		// hold. These flags are left unchanged, so they come back once the all-toggle returns.
		if(CalvibexUtils.getInstance(null).getAllToggle())
		{
			if(m_calvibexUtils.isAutoOn())
			{
				m_autoOnButton.setBackgroundResource(R.drawable.menu_home_onlight);
			}
			else
			{
				m_autoOnButton.setBackgroundResource(R.drawable.menu_home_onlight_press);
			}
			
			if(m_calvibexUtils.isAutoOff())
			{
				m_autoOffButton.setBackgroundResource(R.drawable.menu_home_offlight);
			}
			else
			{
				m_autoOffButton.setBackgroundResource(R.drawable.menu_home_offlight_press);
			}
			
			if(m_calvibexUtils.isSeatToggle())
			{
				m_seatButton.setBackgroundResource(R.drawable.menu_home_seat);
			}
			else
			{
				m_seatButton.setBackgroundResource(R.drawable.menu_home_seat_press);
			}
		}
		else
		{
			m_autoOnButton.setBackgroundResource(R.drawable.menu_home_onlight_press);
			m_autoOffButton.setBackgroundResource(R.drawable.menu_home_offlight_press);
			m_seatButton.setBackgroundResource(R.drawable.menu_home_seat_press);
		}
	}
	
	public void clearData()
	{
		// The charts then show their no-data text until set*Data runs again.
		m_seatChart.clear();
		m_timeChart.clear();
		
		m_seatChart.invalidate();
		m_timeChart.invalidate();
	}
	
	public void startTimer()
	{
		
	}
	
	public void stopTimer()
	{
		
	}
	
	/**
	 * Shows a sleep-mode toast when the sleep toggle is on and the current time falls inside the
	 * stored sleep window. Called only when a toggle is switched on.
	 */
	private void showToggleToast()
	{
		
		if(m_calvibexUtils.isSleepToggle())
		{
			// Expected as four colon-separated numbers: start hour, start minute, end hour, end
			// minute. Any other count of parts does nothing.
			String sleepTime = CalvibexUtils.getInstance( null ).getSleepModel();
			DecimalFormat format = new DecimalFormat("00");
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			String[] array = sleepTime.split(":");
			if(array.length == 4)
			{
				// Both ends are placed on 1970-01-01 with two-digit fields. For example,
				// "22:30:6:0" gives 1970-01-01 22:30:00 and 1970-01-01 06:00:00. A part that is
				// not a number throws NumberFormatException, which only ParseException handlers
				// follow and so do not catch.
				String start = ("1970"+ "-" + format.format(1) + "-"
						+ format.format(1) + " " + format.format(Integer.parseInt(array[0]))+":"+format.format(Integer.parseInt(array[1]))+":00");
					String end = ("1970"+ "-" + format.format(1) + "-"
							+ format.format(1) + " " + format.format(Integer.parseInt(array[2]))+":"+format.format(Integer.parseInt(array[3]))+":00");
				
					boolean compare = false;
					try
					{
						// The outcome of Utils.compare on start and end picks one of two branches.
						// Only the second one moves the end of the window forward by one day.
						compare = Utils.compare(start, end);
						if(compare)
						{
							Calendar c = Calendar.getInstance();
							Date date = null;
							try {
								
								date = dateFormat.parse(end);
							} catch (ParseException e) {
								
								e.printStackTrace();
							}
							c.setTime(date);
							int day = c.get(Calendar.DATE);
							c.set(Calendar.DATE, day);
							String dateAfter = dateFormat.format(c.getTime());
							
							SimpleDateFormat nowFormat = new SimpleDateFormat("HH:mm");
							// The current hour and minute are placed on the same 1970 date, so
							// that only the time of day is compared.
							String[] hourArray = nowFormat.format(new Date()).split(":");
							String nowTime = ("1970"+ "-" + format.format(1) + "-"
									+ format.format(1) + " " + format.format(Integer.parseInt(hourArray[0]))+":"+format.format(Integer.parseInt(hourArray[1]))+":00");
							
							// The toast shows only when Utils.isInDates places the current time
							// within the window.
							boolean res = Utils.isInDates(nowTime, start, dateAfter);
							if(res)
							{
								ToastUtil3.showToast(m_context.getApplicationContext(), R.string.off_sleep_model);	
							}
							
						}
						else
						{
							// Here the end gets one day added. For example, 06:00 becomes
							// 1970-01-02 06:00:00, so a window such as 22:30 to 06:00 spans
							// midnight.
							Calendar c = Calendar.getInstance();
							Date date = null;
							try {
								
								date = dateFormat.parse(end);
							} catch (ParseException e) {
								
								e.printStackTrace();
							}
							c.setTime(date);
							int day = c.get(Calendar.DATE);
							c.set(Calendar.DATE, day +1);
							String dateAfter = dateFormat.format(c.getTime());
							
							SimpleDateFormat nowFormat = new SimpleDateFormat("HH:mm");
							String[] hourArray = nowFormat.format(new Date()).split(":");
							String nowTime = ("1970"+ "-" + format.format(1) + "-"
									+ format.format(1) + " " + format.format(Integer.parseInt(hourArray[0]))+":"+format.format(Integer.parseInt(hourArray[1]))+":00");
							// Before the start, the time is after midnight: on the end's day.
							if(Utils.compare(nowTime, start))
							{
								nowTime = nowTime.replace("1970-01-01", "1970-01-02");
							}
							
							boolean res = Utils.isInDates(nowTime, start, dateAfter);
							if(res)
							{
								ToastUtil3.showToast(m_context.getApplicationContext(), R.string.off_sleep_model);
							}
						}
					} catch (ParseException e1)
					{
						
						e1.printStackTrace();
					}		
					
			}			
		}
		
	}
	
	/**
	 * Serves the two views held in m_viewList. The same view objects are added and removed again
	 * as pages come and go, so their charts keep their data.
	 */
	private class MyPageAdapter extends PagerAdapter
	{

		@Override
		public View instantiateItem(ViewGroup container, int position)
		{
			// Returns the view itself as the page key, which is what isViewFromObject compares
			// against.
			View view = m_viewList.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Compares by identity, matching the key that instantiateItem returned.
			return view == object;
		}

		@Override
		public int getCount()
		{
			// Two pages once both init methods have run; the count is read from the list each
			// time.
			return m_viewList.size();
		}
	}
	
}
