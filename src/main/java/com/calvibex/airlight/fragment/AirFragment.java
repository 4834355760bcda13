/*
 * Shows the air readings reported by a purifier, lets the user pick a purification mode, and shows
 * day, week and month history charts in a vertical pager. onCreateView calls initView, which
 * builds the three chart pages into m_viewList, binds the text views and mode buttons, and then
 * sets the pager adapter. A mode click encodes an AirAgModelCmd into bytes, wraps them with Helper
 * and hands them to MainActivity's UDP service through sendData. Device data comes back through
 * setAirAttributeCmd and the three set*ChartData methods. Those methods use fields that initView
 * sets, so they need the fragment's view to exist first.
 */
package com.calvibex.airlight.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.calvibex.airlight.MainActivity;
import com.calvibex.airlight.net.AirAgModelCmd;
import com.calvibex.airlight.net.AirAttributeCmd;
import com.calvibex.airlight.net.Helper;
import com.calvibex.airlight.view.VerticalViewPager;
import com.calvibex.light.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The context is the activity the fragment is attached to (also given to the constructor), and
 * sendData casts it to MainActivity, so this fragment only works in that activity.
 */
@SuppressLint("ValidFragment")
public class AirFragment extends Fragment{
	
	/**
	 * Set by the constructor or by onAttach. It is used to inflate the chart pages, to read the
	 * local IP for outgoing commands, and as the MainActivity in sendData.
	 */
	private Context m_context = null;
	/**
	 * Holds the day, week and month chart pages served by MyPageAdapter.
	 */
	private VerticalViewPager m_viewPager = null;
	
	/**
	 * Reading views filled by setAirAttributeCmd. They stay null until initView runs, so a reading
	 * that arrives before the view exists would throw a NullPointerException.
	 */
	private TextView m_pmTextView = null;
	private TextView m_vocTextView = null;
	private TextView m_ch20TextView = null;
	private TextView m_temperatureTextView = null;
	private TextView m_humidityTextView = null;
	private TextView m_aqiValueTextView = null;
	private TextView m_aqiLevelTextView = null;
	
	/**
	 * The four mode buttons share one click listener, which tells them apart by object identity.
	 */
	private Button m_mildButton = null;
	private Button m_strongButton = null;
	private Button m_smartButton = null;
	private Button m_disableButton = null;
	
	//与净化无关的变量
	private LineChart m_dayChart = null;
	/**
	 * Each chart is created by its init*Pager method and filled later by the matching
	 * set*ChartData method.
	 */
	private LineChart m_weekChart = null;
	private LineChart m_monthChart = null;
	/**
	 * Labels for the three pages. onPageSelected shows the label of the current page in full white
	 * and dims the other two.
	 */
	private TextView m_dayChartTextView = null;
	private TextView m_weekChartTextView = null;
	private TextView m_monthChartTextView = null;
	/**
	 * White is used as both the line colour and the fill colour in every chart data set.
	 */
	private int m_timeColor = Color.rgb(255, 255, 255);
	/**
	 * Page views in pager order. The adapter's count and positions come straight from this list.
	 */
	private List<View> m_viewList = new ArrayList<View>();
	//与净化无关的变量
	
	public AirFragment(Context context){
		// onAttach overwrites this with the activity, so both constructors end with the same
		// context.
		m_context = context;
	}
	
	/** The framework recreates the fragment through this constructor; onAttach gives the context. */
	public AirFragment(){
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Storing the activity here lets sendData cast m_context to MainActivity after the
		// framework recreates the fragment with the no-argument constructor.
		m_context = activity;
	}
	
	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the view without attaching it. The container only supplies layout parameters,
        // because the framework adds the returned view itself.
        View view = inflater.inflate(R.layout.air_fragment, container, false);
        // initView must finish before the view is returned, because the public setters rely on the
        // fields it assigns.
        initView(view);
        return view;
    }
	
	private void initView(View view){
		// The order here fixes the page order in m_viewList: 0 is day, 1 is week and 2 is month.
		// MyPageAdapter and onPageSelected both rely on these indexes, so the three calls must run
		// before the adapter is set. The pages of an earlier view go, so a new view starts again at 0.
		m_viewList.clear();
		initDayPager();
		initWeekPager();
		initMonthPager();
		//前面这一部分和净化无关
		m_pmTextView = (TextView)view.findViewById(R.id.pm_value_textview);
		m_vocTextView = (TextView)view.findViewById(R.id.voc_value_textview);
		m_temperatureTextView = (TextView)view.findViewById(R.id.temperature_value_textview);
		m_humidityTextView = (TextView)view.findViewById(R.id.humidity_value_textview);
		m_ch20TextView =(TextView)view.findViewById(R.id.ch20_value_textview);
		m_aqiValueTextView = (TextView)view.findViewById(R.id.aqi_value_textview);
		m_aqiLevelTextView = (TextView)view.findViewById(R.id.aqi_level_textview);
		
		//初始化底部按钮
		m_mildButton = (Button)view.findViewById(R.id.button_mild);
		m_strongButton = (Button)view.findViewById(R.id.button_strong);
		m_smartButton = (Button)view.findViewById(R.id.button_smart);
		m_disableButton = (Button)view.findViewById(R.id.button_disable);
		// One listener for all four buttons. If the clicked view matches none of them, m_model
		// keeps AirAgModelCmd's default.
		View.OnClickListener buttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//构造净化模式命令并发送
				AirAgModelCmd cmd = new AirAgModelCmd();
				byte sendBuf[] = new byte[7];
				if( view == m_mildButton){
					// The mode codes are 1 for mild, 2 for strong, -1 for smart and 0 for
					// disabled. setBottomButtonStatus and the device's m_agConfiguration use the
					// same codes, so they must stay in step.
					cmd.m_model = 1;
				}else if( view == m_strongButton){
					cmd.m_model = 2;
				}else if( view == m_smartButton){
					cmd.m_model = -1;
				}else if( view == m_disableButton){
					cmd.m_model = 0;
				}
				// Serialises the command into sendBuf starting at offset 0.
				cmd.WriteToByteArray(sendBuf, 0);
				// getByteString turns the raw buffer into a string, and getSendData wraps it with
				// Helper.m_tid and this device's local IP. getBytes then encodes the result in the
				// platform's default charset.
				byte[] sendData = Helper.getSendData(Helper.m_tid, Helper.getByteString(sendBuf), Helper.getLocalHostIp(m_context)).getBytes();
				sendData(sendData);
				// Highlights the chosen button straight away, without waiting for the device to
				// reply. The next setAirAttributeCmd call replaces it with the mode the device
				// reports.
				setBottomButtonStatus(cmd.m_model);
			}
		};
		m_mildButton.setOnClickListener(buttonListener);
		m_strongButton.setOnClickListener(buttonListener);
		m_smartButton.setOnClickListener(buttonListener);
		m_disableButton.setOnClickListener(buttonListener);
		
		//初始化文本内容
		m_dayChartTextView = (TextView)view.findViewById(R.id.day_text_view);
		m_weekChartTextView = (TextView)view.findViewById(R.id.week_text_view);
		m_monthChartTextView = (TextView)view.findViewById(R.id.month_text_view);
		
		m_viewPager = (VerticalViewPager)view.findViewById(R.id.air_viewpager);
		m_viewPager.setAdapter(new MyPageAdapter());
		// The page listener is registered after this call, so selecting page 0 here does not run
		// onPageSelected, and the labels keep the colours from the layout.
		m_viewPager.setCurrentItem(0);
		
		m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
				
			}
			
			@Override
			public void onPageSelected(int i) {
				// All three labels are dimmed first, and then only the selected one is brightened.
				// A position outside 0 to 2 leaves all three dimmed.
				m_dayChartTextView.setTextColor(getResources().getColor(R.color.white_alpha));
				m_weekChartTextView.setTextColor(getResources().getColor(R.color.white_alpha));
				m_monthChartTextView.setTextColor(getResources().getColor(R.color.white_alpha));
				if( i == 0){
					m_dayChartTextView.setTextColor(getResources().getColor(R.color.white));
				}else if( i == 1){
					m_weekChartTextView.setTextColor(getResources().getColor(R.color.white));
				}else if( i == 2){
					m_monthChartTextView.setTextColor(getResources().getColor(R.color.white));
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int i) {
				
			}
		});
	}
	
	@Override
	public void onResume() {
		// Adds nothing to the base class behaviour.
		super.onResume();
	}

	private void initDayPager(){
		// Each page view is inflated once per fragment view, without a parent, and kept in
		// m_viewList. The pager attaches it later.
		View dayView = LayoutInflater.from(m_context).inflate(R.layout.air_pager_day, null);
		m_dayChart = (LineChart) dayView.findViewById(R.id.air_day_chart);
		m_dayChart.setDescription("");
		m_dayChart.setTouchEnabled(true);
		m_dayChart.setDragEnabled(true);
		m_dayChart.setScaleEnabled(true);
		m_dayChart.setPinchZoom(true);
		// This text shows until setDayChartData supplies data.
		m_dayChart.setNoDataText(getResources().getString(R.string.no_data));
		m_dayChart.setBackgroundColor(getResources().getColor(R.color.data_area_color_alpha));
		
		XAxis xAxis = m_dayChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setSpaceBetweenLabels(3);
		xAxis.setDrawGridLines(false);
		xAxis.setAxisLineColor(getResources().getColor(R.color.white_alpha));
		xAxis.setAxisLineWidth(0);
		xAxis.setTextColor(getResources().getColor(R.color.white));
		
		YAxis leftAxis = m_dayChart.getAxisLeft();
		leftAxis.setDrawGridLines(false);
		leftAxis.setAxisLineColor(getResources().getColor(R.color.menu_home_line_color));
		leftAxis.setAxisLineWidth(1);
		// Asks for six left-axis labels and forces that count. The set*ChartData methods later
		// disable this axis.
		leftAxis.setLabelCount(6, true);
		
		YAxis rightAxis = m_dayChart.getAxisRight();
		// Only the left axis is configured to draw values. The right axis is turned off.
		rightAxis.setEnabled(false);
		m_dayChart.setDrawGridBackground(false);
		// The 2500 ms X-axis animation starts here, before any data has been set.
		m_dayChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
		
		Legend l = m_dayChart.getLegend();
		l.setForm(Legend.LegendForm.LINE);
		
		//切换两侧坐标轴是否从0开始
		m_dayChart.getAxisLeft().setStartAtZero(!m_dayChart.getAxisLeft().isStartAtZeroEnabled());
		// Each call inverts the current setting, so the result depends on the library's default.
		// setDayChartData later fixes both axes to start at zero.
		m_dayChart.getAxisRight().setStartAtZero(!m_dayChart.getAxisRight().isStartAtZeroEnabled());

		
		// Touch is turned off after drag, scale and pinch were enabled, so the chart ends up
		// taking no touch input.
		m_dayChart.setTouchEnabled(false);
		m_dayChart.getLegend().setEnabled(false);
		m_dayChart.invalidate();
		// Added first, so the day chart is page 0.
		m_viewList.add(dayView);
	}
	
	/**
	 * Same setup as the day chart, but for the week layout. Its page is added second, at index 1.
	 */
	private void initWeekPager(){
		View weekView = LayoutInflater.from(m_context).inflate(R.layout.air_pager_week, null);
		m_weekChart = (LineChart) weekView.findViewById(R.id.air_week_chart);
		m_weekChart.setDescription("");
		m_weekChart.setTouchEnabled(true);
		m_weekChart.setDragEnabled(true);
		m_weekChart.setScaleEnabled(true);
		m_weekChart.setPinchZoom(true);
		m_weekChart.setNoDataText(getResources().getString(R.string.no_data));
		m_weekChart.setBackgroundColor(getResources().getColor(R.color.data_area_color_alpha));
		
		XAxis xAxis = m_weekChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setSpaceBetweenLabels(3);
		xAxis.setDrawGridLines(false);
		xAxis.setAxisLineColor(getResources().getColor(R.color.white_alpha));
		xAxis.setAxisLineWidth(0);
		xAxis.setTextColor(getResources().getColor(R.color.white));
		
		YAxis leftAxis = m_weekChart.getAxisLeft();
		leftAxis.setDrawGridLines(false);
		leftAxis.setAxisLineColor(getResources().getColor(R.color.menu_home_line_color));
		leftAxis.setAxisLineWidth(1);
		leftAxis.setLabelCount(6, true);

		
		YAxis rightAxis = m_weekChart.getAxisRight();
		rightAxis.setEnabled(false);
		m_weekChart.setDrawGridBackground(false);
		m_weekChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
		
		Legend l = m_weekChart.getLegend();
		l.setForm(Legend.LegendForm.LINE);
		// Inverts the start-at-zero setting of both axes, as the day chart does.
		m_weekChart.getAxisLeft().setStartAtZero(!m_weekChart.getAxisLeft().isStartAtZeroEnabled());
		m_weekChart.getAxisRight().setStartAtZero(!m_weekChart.getAxisRight().isStartAtZeroEnabled());

		m_weekChart.setTouchEnabled(false);
		m_weekChart.getLegend().setEnabled(false);
		m_weekChart.invalidate();
		// Page index 1.
		m_viewList.add(weekView);
	}
	
	/**
	 * Same setup again for the month layout. Its page is added third, at index 2.
	 */
	private void initMonthPager(){
		View monthView = LayoutInflater.from(m_context).inflate(R.layout.air_pager_month, null);
		m_monthChart = (LineChart) monthView.findViewById(R.id.air_month_chart);
		m_monthChart.setDescription("");
		m_monthChart.setTouchEnabled(true);
		m_monthChart.setDragEnabled(true);
		m_monthChart.setScaleEnabled(true);
		m_monthChart.setPinchZoom(true);
		m_monthChart.setNoDataText(getResources().getString(R.string.no_data));
		m_monthChart.setBackgroundColor(getResources().getColor(R.color.data_area_color_alpha));
		
		XAxis xAxis = m_monthChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setSpaceBetweenLabels(3);
		xAxis.setDrawGridLines(false);
		xAxis.setAxisLineColor(getResources().getColor(R.color.white_alpha));
		xAxis.setAxisLineWidth(0);
		xAxis.setTextColor(getResources().getColor(R.color.white));
		
		YAxis leftAxis = m_monthChart.getAxisLeft();
		leftAxis.setDrawGridLines(false);
		leftAxis.setAxisLineColor(getResources().getColor(R.color.menu_home_line_color));
		leftAxis.setAxisLineWidth(1);
		leftAxis.setLabelCount(6, true);

		YAxis rightAxis = m_monthChart.getAxisRight();
		rightAxis.setEnabled(false);
		
		m_monthChart.setDrawGridBackground(false);
		m_monthChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
		
		Legend l = m_monthChart.getLegend();
		l.setForm(Legend.LegendForm.LINE);		
		m_monthChart.getAxisLeft().setStartAtZero(!m_monthChart.getAxisLeft().isStartAtZeroEnabled());
		m_monthChart.getAxisRight().setStartAtZero(!m_monthChart.getAxisRight().isStartAtZeroEnabled());

		m_monthChart.setTouchEnabled(false);
		m_monthChart.getLegend().setEnabled(false);
		m_monthChart.invalidate();
		// Page index 2. The pager now has three pages.
		m_viewList.add(monthView);
	}	
	
	//设置一日的数据
	public void setDayChartData(List<String> values){
		// An empty list gives a data set with no entries.
		int count = values.size();
		ArrayList<String> xValues = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Day labels start at 0. For three values they are "0", "1" and "2", while the week
			// and month charts start counting at 1.
			xValues.add(i+"");
		}
		//LineDataSet代表一条线
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		for (int i = 0; i < count; i++) {
			// Each string must parse as a float. A non-numeric entry throws NumberFormatException,
			// and a null entry throws NullPointerException, so the chart is left unchanged. Entry
			// takes the y value first and the x index second.
			float value = Float.parseFloat(values.get(i));
			yValues.add(new Entry(value, i));
		}
		
		// The empty label is never seen, because the legend was disabled in initDayPager.
		LineDataSet tempSet = new LineDataSet(yValues, "");
		tempSet.setDrawValues(false);
		tempSet.setDrawFilled(false);
		tempSet.setDrawCircles(false);//是否画出圆点
		tempSet.setDrawCubic(true);//设置该值后线条是平滑的
		tempSet.setValueTextSize(0);//字体的大小
		tempSet.setColor(m_timeColor);//线条的颜色
		tempSet.setCircleColor(Color.BLACK);
		tempSet.setLineWidth(0);
		tempSet.setCircleSize(3f);
		tempSet.setDrawCircleHole(false);
		tempSet.setValueTextSize(9f);
		tempSet.setFillColor(m_timeColor);
		tempSet.setFillAlpha(255);//透明度
        
		//加入到数据的整个序列中去
		LineData data = new LineData(xValues, tempSet);
		data.setValueTextSize(9f);
		//设置不显示数值
		data.setDrawValues(false);

		// Replaces any earlier day data with the new set.
		m_dayChart.setData(data);
		//固定两端的t值为0
		m_dayChart.getAxisLeft().setStartAtZero(true);
		// Unlike the week and month setters, this sets a fixed value rather than inverting, so
		// repeated updates give the same axis.
		m_dayChart.getAxisRight().setStartAtZero(true);

		// Hides the left axis once data is present, leaving only the x-axis labels.
		m_dayChart.getAxisLeft().setEnabled(false);
	}
	
	public void setWeekChartData(List<String> values){
		int count = values.size();
		ArrayList<String> xValues = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Week labels run from 1 upward. Seven values give "1" to "7".
			xValues.add((i+1)+"");
		}
		
		//LineDataSet代表一条线
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		for (int i = 0; i < count; i++) {
			float value = Float.parseFloat(values.get(i));
			yValues.add(new Entry(value, i));
		}
		
		LineDataSet tempSet = new LineDataSet(yValues, "");
		tempSet.setDrawValues(false);
		tempSet.setDrawFilled(false);
		tempSet.setDrawCircles(false);//是否画出圆点
		tempSet.setDrawCubic(true);//设置该值后线条是平滑的
		tempSet.setValueTextSize(0);//字体的大小
		tempSet.setColor(m_timeColor);//线条的颜色
		tempSet.setCircleColor(Color.BLACK);
		tempSet.setLineWidth(0);
		tempSet.setCircleSize(3f);
		tempSet.setDrawCircleHole(false);
		tempSet.setValueTextSize(9f);
		tempSet.setFillColor(m_timeColor);
		tempSet.setFillAlpha(255);//透明度
        
		//加入到数据的整个序列中去
		LineData data = new LineData(xValues, tempSet);
		data.setValueTextSize(9f);

		data.setDrawValues(false);

		m_weekChart.setData(data);
		// Each call inverts the current setting, so successive week updates alternate between
		// starting at zero and not.
		m_weekChart.getAxisLeft().setStartAtZero(!m_weekChart.getAxisLeft().isStartAtZeroEnabled());
		m_weekChart.getAxisRight().setStartAtZero(!m_weekChart.getAxisRight().isStartAtZeroEnabled());
		// As on the day chart, only the x axis stays visible.
		m_weekChart.getAxisLeft().setEnabled(false);

	}
	
	public void setMonthChartData(List<String> values){
		int count = values.size();
		ArrayList<String> xValues = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Month labels run from 1 upward. Thirty values give "1" to "30".
			xValues.add((i+1)+"");
		}
		
		//LineDataSet代表一条线
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		for (int i = 0; i < count; i++) {
			float value = Float.parseFloat(values.get(i));
			yValues.add(new Entry(value, i));
		}
		
		LineDataSet tempSet = new LineDataSet(yValues, "");
		tempSet.setDrawValues(false);
		tempSet.setDrawFilled(false);
		tempSet.setDrawCircles(false);//是否画出圆点
		tempSet.setDrawCubic(true);//设置该值后线条是平滑的
		tempSet.setValueTextSize(0);//字体的大小
		tempSet.setColor(m_timeColor);//线条的颜色
		tempSet.setCircleColor(Color.BLACK);
		tempSet.setLineWidth(0);
		tempSet.setCircleSize(3f);
		tempSet.setDrawCircleHole(false);
		tempSet.setValueTextSize(9f);
		tempSet.setFillColor(m_timeColor);
		tempSet.setFillAlpha(255);//透明度
        
		//加入到数据的整个序列中去
		LineData data = new LineData(xValues, tempSet);
		data.setValueTextSize(9f);
		//设置不显示数值
		data.setDrawValues(false);

		m_monthChart.setData(data);
		// Inverts on every call, in the same way as the week chart.
		m_monthChart.getAxisLeft().setStartAtZero(!m_monthChart.getAxisLeft().isStartAtZeroEnabled());
		m_monthChart.getAxisRight().setStartAtZero(!m_monthChart.getAxisRight().isStartAtZeroEnabled());
		m_monthChart.getAxisLeft().setEnabled(false);

	}	

	/**
	 * Resets all four buttons to their normal drawables, then gives the pressed drawable to the
	 * one matching model. It uses the same codes as the click listener: 0 disabled, 1 mild, 2
	 * strong, -1 smart. Any other value leaves all four unpressed.
	 */
	private void setBottomButtonStatus(int model){
		m_mildButton.setBackgroundResource(R.drawable.button_air_mild);
		m_strongButton.setBackgroundResource(R.drawable.button_air_strong);
		m_smartButton.setBackgroundResource(R.drawable.button_air_smart);
		m_disableButton.setBackgroundResource(R.drawable.button_air_disable);
		if( model == 0){
			m_disableButton.setBackgroundResource(R.drawable.air_disable_press);
		}else if( model == 1){
			m_mildButton.setBackgroundResource(R.drawable.air_mild_press);
		}else if( model == 2){
			m_strongButton.setBackgroundResource(R.drawable.air_strong_press);
		}else if( model == -1){
			m_smartButton.setBackgroundResource(R.drawable.air_smart_press);
		}
		return;
	}
	/**
	 * Puts the bytes in a Message, with arg1 set to 100 and the bytes in a Bundle under
	 * "extra_data", and posts it to the UDP service's send handler.
	 */
	private void sendData(byte[] sendData){
		Message msg = new Message();
		msg.arg1 = 100;
		Bundle bundle = new Bundle();
		bundle.putByteArray("extra_data", sendData);
		msg.setData(bundle);
		// Throws ClassCastException if the fragment is attached to any other activity.
		MainActivity mainActivity = (MainActivity) m_context;
		// If the service is not running, the command is dropped without notice.
		if( mainActivity.m_udpService != null){
			mainActivity.m_udpService.m_sendhandler.sendMessage(msg);
		}
	}
	
	public void setAirAttributeCmd(AirAttributeCmd cmd){
		// PM2.5 is shown as the raw value, with no scaling.
		m_pmTextView.setText(cmd.m_measuredPM2_5 + "");
		// VOC levels 0 to 3 map to voc_level1 to voc_level4. Any other level leaves the previous
		// text in place.
		if( cmd.m_measuredVOCLevel == 0){
			m_vocTextView.setText(getResources().getString(R.string.voc_level1));
		}else if( cmd.m_measuredVOCLevel == 1){
			m_vocTextView.setText(getResources().getString(R.string.voc_level2));
		}else if( cmd.m_measuredVOCLevel == 2){
			m_vocTextView.setText(getResources().getString(R.string.voc_level3));
		}else if( cmd.m_measuredVOCLevel == 3){
			m_vocTextView.setText(getResources().getString(R.string.voc_level4));
		}
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		// The CH2O value arrives in hundredths and is shown with one decimal. For example, 137
		// becomes 1.37, which is shown as "1.4".
		float ch20Value = cmd.m_measuredCH2OLevel/(float)100;
		m_ch20TextView.setText(decimalFormat.format(ch20Value) + "");
		new DecimalFormat("0.00");
		
		String temperatureValue = getResources().getString(R.string.temperature_value);
		// Integer division truncates toward zero. For example, 2356 becomes 23 and -150 becomes
		// -1, which are then put into the temperature_value format.
		int temperature = cmd.m_measuredtemperature / 100;
		m_temperatureTextView.setText("" + String.format(temperatureValue, temperature));
		String humidityValue = getResources().getString(R.string.humidity_value);
		// The raw value is in hundredths and is truncated. For example, 4532 becomes 45, which is
		// shown as "45%".
		int humidity = (cmd.m_measuredHumidity) / 100;
		m_humidityTextView.setText(String.format(humidityValue, humidity)+"%");
		m_aqiValueTextView.setText(cmd.m_measuredAqi+"");
		// The AQI rating uses the same four level strings as VOC, with the same 0 to 3 mapping.
		if( cmd.m_ratingAQI == 0){
			m_aqiLevelTextView.setText(getResources().getString(R.string.voc_level1));
		}else if( cmd.m_ratingAQI == 1){
			m_aqiLevelTextView.setText(getResources().getString(R.string.voc_level2));
		}else if( cmd.m_ratingAQI == 2){
			m_aqiLevelTextView.setText(getResources().getString(R.string.voc_level3));
		}else if( cmd.m_ratingAQI == 3){
			m_aqiLevelTextView.setText(getResources().getString(R.string.voc_level4));
		}
		// Shows the mode the device reports, which overrides any highlight set by an earlier
		// click.
		setBottomButtonStatus(cmd.m_agConfiguration);
	}

	/**
	 * Serves the page views that were built in advance, instead of inflating new ones.
	 */
	private class MyPageAdapter extends PagerAdapter {

		@Override
		public View instantiateItem(ViewGroup viewGroup, int position) {
			viewGroup.getContext();
			// The same View object is reused every time, so destroyItem has to remove it from the
			// container before it is added again. Otherwise addView fails because the view already
			// has a parent.
			View view = m_viewList.get(position);
			viewGroup.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public int getCount() {
			// Three after initView, one each for day, week and month.
			return m_viewList.size();
		}
	}	
}
