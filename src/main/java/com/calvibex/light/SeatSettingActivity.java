/*
 * Binds the seat settings screen to stored preferences and to device commands. onCreate finds each
 * view and attaches listeners, then restores the step check mark and both toggles from
 * CalvibexUtils; onResume restores the two slider positions. Each listener first stores the new
 * value and then calls SendHelper with the application object. When the seat switch is turned on,
 * showToggleToast checks whether the current time of day falls inside the stored sleep window and
 * shows a notice if it does.
 */
package com.calvibex.light;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvibex.application.CalvibexApplication;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.SendHelper;
import com.calvibex.untils.ToastUtil3;
import com.calvibex.untils.Utils;
import com.calvibex.untils.CalvibexUtils;
import com.calvibex.view.CustomSeekBar;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Settings screen for the seat: the seat switch, sensitivity and distance sliders, and the rest
 * timer with three step choices. Every change is written through CalvibexUtils and sent to the
 * device at once.
 */
public class SeatSettingActivity extends BaseActivity  {
	//返回
	private Button m_backButton = null ;
	//座椅见键
	private TextView m_seatTextView = null ;
	/**
	 * Label beside the rest timer switch; it shows the on or off tip text.
	 */
	private TextView m_seatTimerTextView = null ;
	private ToggleButton m_seatToggleButton  = null ;
	private ToggleButton m_timerToggleButton = null ;
	//座椅敏感度
	private CustomSeekBar m_sensitiveSeekbar = null ;
	//距离设置
	private CustomSeekBar m_distanceSeekbar = null ;
	/**
	 * Holds the three step rows. It is shown only while the timer switch is on, and the header row
	 * can fold it away.
	 */
	private ScrollView			m_scrollView		 = null ;
	
	/**
	 * Header row of the timer section; a tap folds or unfolds the step list, but only while the
	 * timer switch is on.
	 */
	private LinearLayout		m_timerLayout		 = null ;
    /**
     * Tappable rows for steps one to three; each stores its step, moves the check mark and sends
     * the rest tip at once.
     */
    private RelativeLayout		m_oneLayout			= null ;
	private RelativeLayout		m_twoLayout			= null ;
	private RelativeLayout		m_threeLayout		= null ;
	
	/**
	 * Check marks for the three steps; the handlers keep at most one visible, matching the stored
	 * timer step.
	 */
	private ImageView			m_imageOne			= null ;
	private ImageView			m_imageTwo			= null ;
	private ImageView			m_imageThree			= null ;
	
	/**
	 * Passed to every SendHelper call made from this screen.
	 */
	private CalvibexApplication m_calvibexApplication = null;
					
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seat_setting);
		
		m_calvibexApplication = (CalvibexApplication)getApplicationContext() ;
		
		m_backButton = (Button)findViewById(R.id.back_button);
		m_backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_seatTextView = (TextView)findViewById(R.id.seat_tip_textview);
		m_seatToggleButton = (ToggleButton)findViewById(R.id.seat_toggle);
		// The listener uses both seek bars, which are found only further down. This works because
		// it runs only on a later change, after onCreate has assigned them.
		m_seatToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CalvibexUtils.getInstance(getApplicationContext()).setSeatToggle(isChecked);
				// Turning on unlocks both sliders and sends sendCmdControl(6, 2, 1); turning off
				// locks them and sends the same call with 0 as the last argument. Only the on path
				// runs the sleep-window check.
				if (isChecked) {
					m_seatTextView.setText(R.string.toggle_on_tip);
					SendHelper.sendCmdControl(6, 2, 1, m_calvibexApplication);
					m_sensitiveSeekbar.setTouch(true);
					m_distanceSeekbar.setTouch(true);
					showToggleToast();
				}else {
					m_seatTextView.setText(R.string.toggle_off_tip);	
					m_sensitiveSeekbar.setTouch(false);
					m_distanceSeekbar.setTouch(false);
					SendHelper.sendCmdControl(6, 2, 0, m_calvibexApplication);
				}
			}
		});
		//灵敏度
		m_sensitiveSeekbar = (CustomSeekBar)findViewById(R.id.seat_sensitive_sekbar);
		m_sensitiveSeekbar.setMySeekBarListener(new CustomSeekBar.MySeekBarListener() {
			@Override
			public void start() {
				
			}
			@Override
			public void valueChange(int progress) {
				CalvibexUtils.getInstance(getApplicationContext()).setSensitiveValue(progress);
				// 发送座椅的灵敏度设置，进度从0到5，发送时加1为1到6
				SendHelper.sendCmdControl(11, progress + 1, 0, m_calvibexApplication);
			}
			@Override
			public void stop() {
				
			}
		});
		//距离
		m_distanceSeekbar = (CustomSeekBar)findViewById(R.id.seat_distance_sekbar);
		m_distanceSeekbar.setMySeekBarListener(new CustomSeekBar.MySeekBarListener() {
			@Override
			public void start() {
				
			}
			@Override
			public void valueChange(int progress) {
				// Unlike sensitivity, the distance progress is sent as it stands, with no offset,
				// so a progress of 3 goes out as 3.
				CalvibexUtils.getInstance(getApplicationContext()).setDistanceValue(progress);
				BtLog.logOutPut("distance progress = "+progress);
				// 发送座椅的距离设置
				SendHelper.sendCmdControl(7, progress, 0, m_calvibexApplication);
			}
			@Override
			public void stop() {
			}
		});
		
		m_scrollView = (ScrollView)findViewById(R.id.timer_layout);
		m_timerToggleButton = (ToggleButton)findViewById(R.id.seat_time_toggle);
		m_seatTimerTextView = (TextView)findViewById(R.id.seat_time_textview);
		m_timerToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CalvibexUtils.getInstance(getApplicationContext()).setTimerToggle(isChecked);
				if (isChecked) {
					m_seatTimerTextView.setText(R.string.toggle_on_tip);
					m_scrollView.setVisibility(View.VISIBLE);
					// Turning the timer on resends the stored step. A stored step of 0 or less
					// becomes 1, is sent as 1 and is written back. A step of 1 to 3 is sent
					// unchanged. A step above 3 is written back as it is and nothing is sent.
					int step = CalvibexUtils.getInstance(getApplicationContext()).getTimerStep();
					if (step <= 0) {
						step = 1;
						SendHelper.sendRestTip(1, m_calvibexApplication);
					}else if (step >= 1 && step <= 3) {
						SendHelper.sendRestTip(step, m_calvibexApplication);
					}
					CalvibexUtils.getInstance(getApplicationContext()).setTimerStep(step);
				}else {
					// Turning off hides the step list and sends the timer-off message; the stored
					// step is kept for the next time the timer is turned on.
					m_seatTimerTextView.setText(R.string.toggle_off_tip);
					m_scrollView.setVisibility(View.INVISIBLE);
					SendHelper.sendTimerOff(m_calvibexApplication);
				}
			}
		});
		
		m_timerLayout = (LinearLayout)findViewById(R.id.timer_click_layout);
		m_timerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_timerToggleButton.isChecked()){
					if (m_scrollView.getVisibility() == View.INVISIBLE) {
						m_scrollView.setVisibility(View.VISIBLE);
					}else {
						m_scrollView.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		
		m_oneLayout = (RelativeLayout)findViewById(R.id.step_one_layout);
		m_oneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three step handlers differ only in the step number; each leaves exactly one
				// check mark visible and saves before sending.
				m_imageOne.setVisibility(View.VISIBLE);
				m_imageTwo.setVisibility(View.INVISIBLE);
				m_imageThree.setVisibility(View.INVISIBLE);
				CalvibexUtils.getInstance(getApplicationContext()).setTimerStep(1);
				SendHelper.sendRestTip(1,m_calvibexApplication);
			}
		});
		
		m_twoLayout = (RelativeLayout)findViewById(R.id.step_two_layout);
		m_twoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_imageOne.setVisibility(View.INVISIBLE);
				m_imageTwo.setVisibility(View.VISIBLE);
				m_imageThree.setVisibility(View.INVISIBLE);
				CalvibexUtils.getInstance(getApplicationContext()).setTimerStep(2);
				SendHelper.sendRestTip(2,m_calvibexApplication);
			}
		});
		
		m_threeLayout = (RelativeLayout)findViewById(R.id.step_three_layout);
		m_threeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_imageOne.setVisibility(View.INVISIBLE);
				m_imageTwo.setVisibility(View.INVISIBLE);
				m_imageThree.setVisibility(View.VISIBLE);
				CalvibexUtils.getInstance(getApplicationContext()).setTimerStep(3);
				SendHelper.sendRestTip(3, m_calvibexApplication);
			}
		});
		
		// The check-mark views are found only here, after the row listeners that use them were
		// attached; those listeners run later on taps, so the fields are set by then.
		m_imageOne = (ImageView)findViewById(R.id.step_one_image);
		m_imageTwo = (ImageView)findViewById(R.id.step_two_image);
		m_imageThree = (ImageView)findViewById(R.id.step_three_image);
		
		// All marks start hidden, so a stored step outside 1 to 3 shows none.
		m_imageOne.setVisibility(View.INVISIBLE);
		m_imageTwo.setVisibility(View.INVISIBLE);
		m_imageThree.setVisibility(View.INVISIBLE);
		//获取震动频率
		int step = CalvibexUtils.getInstance(getApplicationContext()).getTimerStep();
		if (step == 1) {
			m_imageOne.setVisibility(View.VISIBLE);
		}else if (step == 2) {
			m_imageTwo.setVisibility(View.VISIBLE);
		}else if (step == 3) {
			m_imageThree.setVisibility(View.VISIBLE);
		}
		//座椅设置开关
		m_seatToggleButton.setChecked(CalvibexUtils.getInstance(getApplicationContext()).isSeatToggle());
		// setChecked(false) on a toggle already off calls no listener, so the bars take its state here.
		m_sensitiveSeekbar.setTouch(m_seatToggleButton.isChecked());
		m_distanceSeekbar.setTouch(m_seatToggleButton.isChecked());
		//休息时间设置开关
		m_timerToggleButton.setChecked(CalvibexUtils.getInstance(getApplicationContext()).isTimerToggle());
	}
	
	@Override
	protected void onResume() 
	{
		// Slider positions are restored here rather than in onCreate, so they are applied again
		// each time the screen comes back to the front.
		super.onResume();
		//座椅灵敏度与距离
		m_sensitiveSeekbar.setProgress(CalvibexUtils.getInstance(getApplicationContext()).getSensitiveValue());
		m_distanceSeekbar.setProgress(CalvibexUtils.getInstance(getApplicationContext()).getDistanceValue());
	}
			
	// 当前处于睡眠模式时间段内时提示
	private void showToggleToast()
	{
		// 睡眠模式开关是开着的
		if (CalvibexUtils.getInstance(null).isSleepToggle()) 
		{
			CalvibexUtils.getInstance(null);
			// The stored sleep setting is read as four colon-separated numbers: start hour, start
			// minute, end hour, end minute, for example 22:30:6:0.
			String sleepTime = CalvibexUtils.getInstance(null).getSleepModel();
			
			// Pads each number to two digits, so 6 becomes 06. Every built string then has the
			// fixed form yyyy-MM-dd HH:mm:ss that sdf reads.
			DecimalFormat df=new DecimalFormat("00");
			
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String[] array = sleepTime.split(":");
			// 看时间是否正确
			if (array.length == 4) 
			{
				// Both ends are placed on 1970-01-01, so only the time of day is compared; 22:30
				// gives 1970-01-01 22:30:00.
				String sleepStart="1970-"+df.format(1)+"-"+df.format(1)+" "+df.format(Integer.parseInt(array[0]))+":"+df.format(Integer.parseInt(array[1]))+":00";
				String sleepEnd="1970-"+df.format(1)+"-"+df.format(1)+" "+df.format(Integer.parseInt(array[2]))+":"+df.format(Integer.parseInt(array[3]))+":00";
			
				try 
				{
					//结束时间与开始事件对比
					boolean compare =Utils.compare(sleepStart, sleepEnd);
					// When compare holds for start against end, the end stays on the same day: the
					// day is read and set back unchanged, so sleepEnd2 equals sleepEnd.
					if (compare) 
					{
						Date  date=null;
						Calendar c = Calendar.getInstance();
						try 
						{
							date = sdf.parse(sleepEnd);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						c.setTime(date);
						int day=c.get(Calendar.DATE);  
						c.set(Calendar.DATE, day);
						String sleepEnd2=sdf.format(c.getTime()); 
						
						
						SimpleDateFormat format=new SimpleDateFormat("HH:mm");
						// The current time is cut to hours and minutes and rebuilt on the same
						// 1970 day, so seconds and the real date play no part; 07:05 becomes
						// 1970-01-01 07:05:00.
						String timeStamp = format.format(new Date());
						String[] hourArray = timeStamp.split(":");
						
						String timenow="1970-"+df.format(1)+"-"+df.format(1)+" "+df.format(Integer.parseInt(hourArray[0]))+":"+df.format(Integer.parseInt(hourArray[1]))+":00";
									

						boolean inSleepWindow = Utils.isInDates(timenow, sleepStart, sleepEnd2);
							
						if (inSleepWindow) 
						{
							ToastUtil3.showToast(getApplicationContext(), R.string.off_sleep_model);
						}
					
					}else 
					{
						// Otherwise the end is moved one day forward: a 22:30 to 06:00 setting
						// becomes 1970-01-01 22:30:00 to 1970-01-02 06:00:00.
						Calendar c = Calendar.getInstance();
						Date date = null;
						try 
						{
							date = sdf.parse(sleepEnd);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						c.setTime(date);
						c.set(Calendar.DAY_OF_MONTH,c.get(Calendar.DAY_OF_MONTH)+1);
						String sleepEnd2=sdf.format(c.getTime());    
						
						
						SimpleDateFormat format=new SimpleDateFormat("HH:mm");
						String timeStamp = format.format(new Date());
						String[] hourArray = timeStamp.split(":");
						
						String timenow="1970-"+df.format(1)+"-"+df.format(1)+" "+df.format(Integer.parseInt(hourArray[0]))+":"+df.format(Integer.parseInt(hourArray[1]))+":00";
						// A time before the start is after midnight, on the day the window ends.
						if (Utils.compare(timenow, sleepStart)) {
							// For a current time of 01:15 the date part is swapped, giving
							// 1970-01-02 01:15:00, so it can be set against the 06:00 end on day
							// two.
							timenow=timenow.replace("1970-01-01", "1970-01-02");
						}
									
						boolean inSleepWindow = Utils.isInDates(timenow, sleepStart, sleepEnd2);
							
						if (inSleepWindow) {
							ToastUtil3.showToast(getApplicationContext(), R.string.off_sleep_model);
						}
					}
					
					
				} catch (ParseException e) 
				{
					// A ParseException from the Utils comparisons is only printed, and no toast is
					// shown.
					e.printStackTrace();
				}	
			}
		}
	}
}
