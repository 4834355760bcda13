/*
 * Displays two line charts in a two-page ViewPager, one for per-day time values and one for
 * per-day seat counts, above text fields for average, maximum and minimum durations and a
 * month-to-month difference. The hosting MainActivity supplies every number, which initView and
 * clearData read through casts of m_context. A background MyTask fills the difference field
 * afterwards. Selecting a page, by swiping or with a button, changes the header text and slides a
 * cursor image under the buttons. The share button writes a window screenshot to a PNG file and
 * opens ShareActivity with its path. initTimePager and initSeatPager must run before setTimeData,
 * setSeatData and the adapter, because they create both charts and both page views.
 */
package com.calvibex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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
import com.calvibex.database.DbManager;
import com.calvibex.light.MainActivity;
import com.calvibex.light.R;
import com.calvibex.light.ShareActivity;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.Helper;
import com.calvibex.untils.StudyData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every cast of m_context in this class is to MainActivity, so the fragment only works inside that
 * activity. Duration values here are whole minutes, and the setters below split them into hours
 * and minutes.
 */
public class DataFragment extends Fragment {

    /**
     * Set by the one-argument constructor and replaced in onAttach. Used to inflate the pages,
     * load assets and reach the host activity.
     */
    private Context m_context = null ;

    private ViewPager m_viewPager = null ;

    /**
     * Holds the time page at index 0 and the seat page at index 1, in the order initView builds
     * them. MyPageAdapter reads this list, so its order fixes which page sits at each pager
     * position.
     */
    private List<View> m_viewList = null ;

    private  LineChart m_timeChart = null ;

    private  LineChart m_seatChart = null ;

    /**
     * Line and fill colour of the time chart; m_seatColor plays the same role for the seat chart.
     */
    private  int m_timeColor = Color.rgb(96, 96, 115);
    private  int m_seatColor = Color.rgb(80, 227, 194);

    /**
     * Found in initView and filled by setAverageContext, setAddContext, setMaxContext and
     * setMinContext.
     */
    private TextView m_averageContext = null ;
    private TextView m_addContext = null ;
    private TextView m_maxContext = null ;
    private TextView m_minContext = null ;

    /**
     * m_imageView is the cursor that onPageSelected slides; m_arrowImageView is the arrow that
     * setAddContext rotates.
     */
    private ImageView m_imageView = null ;
    private ImageView m_arrowImageView = null ;

    /**
     * offset is the left margin that centres the indicator in half the screen width, set in
     * InitImageView. bmpW is the indicator bitmap's width. currIndex is the last selected page and
     * becomes the start position of the next cursor animation.
     */
    private int offset = 0 ;
    private int bmpW ;
    private int currIndex = 0 ;

    private Button m_timeButton = null ;
    private Button m_seatButton = null ;
    private Button m_shareButton = null ;

    /**
     * Minute values and counts copied from the host in initView and clearData. -1 means not loaded
     * yet, and the text setters turn it into 0.
     */
    int m_max = -1 ;
    int m_min = -1 ;
    int m_currentAverage = -1 ;
    int m_prevAverage = -1 ;
    //分别记录 seat值和time值
    int m_maxSeatCount = -1 ;
    /**
     * One string per day of the previous month, written by MyTask as hours with up to two
     * decimals, with "0" for days that have no record.
     */
    private List<String> m_studyTime = new ArrayList<String>();

    /**
     * m_dataText is the header line above the pager. tf is loaded only in the branch of
     * initTimePager taken when m_newChart is false, so otherwise it stays null when passed to
     * setValueTypeface.
     */
    private TextView m_dataText = null ;
    private Typeface tf ;

    /**
     * m_countTime is a total in minutes and m_countSeat a count, both shown by setTopDatText.
     * m_maxTime is in whole hours and is computed lazily; -1 means not yet computed.
     */
    public int m_countTime = -1 ;
    public int m_countSeat = -1 ;
    private int m_maxTime = - 1 ;
    /**
     * Chooses between the two chart setups in initTimePager, initSeatPager, setTimeData and
     * setSeatData. No method of this class assigns it.
     */
    private boolean m_newChart = true ;

    public DataFragment(){
    }

    /**
     * Stores the context so it is known before attachment; onAttach replaces it with the activity.
     */
    public DataFragment( Context context ){
        m_context = context ;
    }

    // Also when the framework re-creates the fragment (no-argument constructor), the context is
    // the activity it is attached to now.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        m_context = activity ;
    }

    /**
     * m_viewList must exist before initView, because the page builders add to it. The task starts
     * only after the views are found, because its onPostExecute writes to m_addContext and
     * m_arrowImageView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.data_fragment , container , false);
        m_viewList = new ArrayList<>();
        initView( view );
        new MyTask().execute() ;
        return view ;
    }

    /**
     * Reads the previous month's records off the UI thread and works out their average minutes per
     * record into m_prevAverage. onPostExecute then shows that average against the current one.
     */
    class MyTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... params) {
            // The date is moved back one month and then formatted as year and two-digit month
            // joined by a colon, which the split turns into the two query arguments. Calendar.add
            // rolls the year back when the current month is January. Only the year, the month and
            // that month's length are read afterwards, so the day of the month does not matter.
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy:MM");
            Calendar calendar = Calendar.getInstance();
            Date date=new Date();
            calendar.setTime(date);
            calendar.add(Calendar.MONTH,-1);
            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            String str = dateFormat.format(calendar.getTime()) ;
            String[] strs = str.split(":");
            int sumTime = 0 ;
            // Reset to 0 so a month without records compares the current average against zero.
            m_prevAverage = 0 ;
            List<StudyData> datas = DbManager.getInstance(null).getStudyData(strs[0],strs[1]);
            if ( datas != null && datas.size() > 0){
                // Every day slot exists before any set(day - 1, ...), so each record can replace
                // its slot and days without records keep "0".
                for ( int i = 0 ; i < maxDays ; i++ ){
                    m_studyTime.add("0");
                }
                DecimalFormat decimalFormat=new DecimalFormat("##.##");
                int count = datas.size() ;
                for ( int i = 0 ; i < count ; i++ ){
                    StudyData data = datas.get(i);
                    int studyTime = data.getMinute() ;
                    int seatCount = data.getSeatCount() ;
                    int day = data.getDay() ;
                    // Day d goes to slot d - 1, as in MainActivity, so the month's last day
                    // also counts.
                    if ( day <= m_studyTime.size() ) {
                        // Minutes become hours with at most two decimals, and trailing zeros are
                        // dropped. For example, 95 minutes gives 1.5833 and is written "1.58"; 90
                        // minutes is written "1.5".
                        m_studyTime.set(day - 1, decimalFormat.format(studyTime / 60.0f));
                        sumTime += studyTime ;
                    }
                }

                // Divides by the number of records, not the number of days in the month, and
                // truncates. For example, 3 records totalling 320 minutes give 106.
                m_prevAverage = (int)(((float)sumTime)/datas.size()) ;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs after doInBackground, so m_prevAverage holds last month's average here. A
            // fragment the user has left by then is no longer attached and shows nothing.
            if ( isAdded() ) {
                setAddContext(m_prevAverage);
            }
        }
    }

    /**
     * Order matters here. Both pages are built before the adapter is set, since the adapter reads
     * m_viewList. The cursor is set up before the listener can move it. Host values are loaded
     * before the charts and text fields are filled.
     */
    private void initView( View view ){
        initTimePager();
        initSeatPager();
        m_viewPager = (ViewPager)view.findViewById(R.id.menu_home_viewpager);
        m_viewPager.setAdapter( new MyPageAdapter() );
        m_viewPager.setCurrentItem( 0 );

        // Only onPageSelected acts; the other two callbacks are left empty.
        m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // The cursor moves by one indicator width plus two side offsets per page, half the
                // screen. For example with screen width 1080 and bmpW 60, offset is 240 and one
                // step is 540.
                int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
                int two = one * 2;// 页卡1 -> 页卡3 偏移量
                // Page 0 shows the time total in the header. On the first visit m_maxTime is
                // derived from the host's maximum minutes as floor(max / 60) + 1, because rounding
                // x + 0.5 always lands on floor(x) + 1. For example, 150 minutes gives round(3.0)
                // = 3, and 120 minutes gives round(2.5) = 3.
                if ( position == 0 ){
                    String str = getResources().getString(R.string.time_tip) ;
                    String tip = String.format(str,30);
                    setTopDatText( 0 );
                    if ( m_maxTime == -1 ){
                        MainActivity activity = (MainActivity)m_context ;
                        int max = activity.getMax();
                        m_maxTime =(int) Math.round((max / 60.0f) + 0.5);
                    }
                    BtLog.logOutPut( "maxtime = " + m_maxTime ) ;
                    int ymax  = (int)Math.round((m_maxTime / 6.0f) + 0.5);
                }else if ( position == 1 ){
                    String str = getResources().getString( R.string.seat_tip ) ;
                    String tip = String.format(str,30) ;
                    setTopDatText(1);
                    if ( m_maxSeatCount == -1 ){
                        MainActivity activity = (MainActivity)m_context ;
                        m_maxSeatCount = activity.getMaxSeatCount() ;
                    }
                    int ymax  = (int)Math.round((m_maxSeatCount / 5.0f) + 0.5);
                }
                // The animation runs from the old page's position to the new one; currIndex is
                // updated only after the animation has read it. setFillAfter keeps the cursor at
                // its end point instead of letting it jump back.
                Animation animation = new TranslateAnimation(currIndex * one, one * position, 0, 0);
                currIndex = position;
                animation.setFillAfter(true);
                animation.setDuration(300);
                m_imageView.startAnimation(animation);
            }
        }) ;

        m_averageContext = (TextView)view.findViewById(R.id.average_context);
        m_addContext = (TextView)view.findViewById(R.id.add_context);
        m_maxContext = (TextView)view.findViewById(R.id.max_context);
        m_minContext = (TextView)view.findViewById(R.id.min_context);

        // Must run before any page change, since onPageSelected reads offset and bmpW.
        InitImageView(view);

        // The two buttons only change the pager's item; the header and cursor updates happen in
        // onPageSelected.
        m_timeButton = (Button)view.findViewById(R.id.menu_data_time_button);
        m_seatButton = (Button)view.findViewById(R.id.menu_data_seat_button);
        m_arrowImageView = (ImageView)view.findViewById(R.id.add_arrow);
        m_timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
            }
        });
        m_seatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
            }
        });
        m_shareButton = (Button) view.findViewById(R.id.share_button);
        m_shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screenshot is saved as test.png under the path from Helper.getSdcardPath(),
                // so each share overwrites the same file. The same full path goes to ShareActivity
                // under the "path" extra. If saving throws IOException, the stack trace is printed
                // and no activity starts.
                MainActivity activity = (MainActivity)m_context;
                Bitmap bitmap = takeScreenshot( activity );
                try {
                    saveToSD( bitmap , Helper.getSdcardPath() + "/" , "test.png" );
                    Intent intent = new Intent() ;
                    intent.setClass( m_context , ShareActivity.class );
                    intent.putExtra("path",Helper.getSdcardPath() + "/test.png" );
                    startActivity( intent );
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // setTimeData and setSeatData can run here because initTimePager and initSeatPager have
        // already created both charts.
        MainActivity activity = (MainActivity)m_context ;
        m_max = activity.getMax();
        m_min = activity.getMin();
        m_currentAverage = activity.getCurrentAverage() ;
        m_maxSeatCount = activity.getMaxSeatCount();
        m_countSeat = activity.getCountSeat();
        m_countTime = activity.getCountTime();
        setTimeData( activity.getStudyTime());
        setSeatData( activity.getStudySeat() );

        // m_dataText must be found before setTopDatText(0), which writes to it.
        m_dataText = (TextView) view.findViewById(R.id.menu_data_text_view);
        setAverageContext( m_currentAverage );
        setMaxContext( m_max );
        setMinContext(m_min);
        setTopDatText(0);
    }

    /**
     * Example: with screen width 720 and a 40-pixel indicator, offset is (360 - 40) / 2 = 160, so
     * the cursor starts centred under the left half. setImageMatrix only affects how the image is
     * drawn when the ImageView's scale type is MATRIX. The bitmap is decoded only to read its
     * width.
     */
    private void InitImageView( View view ){
        m_imageView = (ImageView)view.findViewById(R.id.cursor);
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.indicator).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        MainActivity activity = (MainActivity)m_context ;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        offset = (screenW/2 - bmpW) / 2 ;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        m_imageView.setImageMatrix(matrix);
    }

    /**
     * Non-positive minutes are shown as 0, and the value is split into hours and minutes: 135
     * gives "2", the hour unit, "15" and the minute unit. The numbers get 36 dp monospace spans
     * and the unit strings 12 dp serif spans, all in the same grey. The running index walks the
     * parts in the order they were joined, so changing the joined text means changing the span
     * ranges too.
     */
    private void setAverageContext( int time ){

        if ( time <= 0 ){
            time = 0 ;
        }
        int hour = time / 60 ;
        int minute = time % 60 ;
        String shour = String.valueOf(hour);
        String sminute = String.valueOf(minute);
        String str = getResources().getString(R.string.hour);
        String minutestr = getResources().getString(R.string.minute);
        SpannableString msp = new SpannableString( shour + str + sminute + minutestr);
        msp.setSpan(new TypefaceSpan("monospace"), 0, shour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(36, true), 0, shour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), 0, shour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int index = shour.length();
        msp.setSpan(new TypefaceSpan("serif"), index, index + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan( 12, true), index, index + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), index, index + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        index += str.length() ;
        msp.setSpan(new TypefaceSpan("monospace"), index, index + sminute.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(36, true), index, index + sminute.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), index, index + sminute.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        index += sminute.length() ;
        msp.setSpan(new TypefaceSpan("serif"), index, index + minutestr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan( 12, true), index, index + minutestr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), index, index + minutestr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        m_averageContext.setText( msp );

    }

    /**
     * Example: current average 100 and prevAverage 130 give diff -30. The arrow is set to rotation
     * 0, and the field shows 0 hours 30 minutes after Math.abs. A tie gives diff 0 and rotation
     * 180.
     */
    private void setAddContext( int prevAverage ){

        // The difference of this month's average to prevAverage (0 after clearData). A difference
        // of 0 or more rotates the arrow by 180 degrees; a negative one turns it back.
        int diff = m_currentAverage - prevAverage ;
        if ( diff >= 0 ){
            m_arrowImageView.setRotation(180);
        } else {
            m_arrowImageView.setRotation(0);
        }
        diff = Math.abs( diff ) ;

        if ( diff <= 0 ){
            diff = 0 ;
        }
        int hour = diff / 60 ;
        int minute = diff % 60 ;
        String shour = String.valueOf(hour);
        String sminute = String.valueOf(minute);
        String str = getResources().getString(R.string.hour);
        String minutestr = getResources().getString(R.string.minute);
        SpannableString msp = new SpannableString( shour + str + sminute + minutestr);
        msp.setSpan(new TypefaceSpan("monospace"), 0, shour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan( 36 , true ), 0, shour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), 0, shour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int index = shour.length();
        msp.setSpan(new TypefaceSpan("serif"), index, index + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan( 12, true), index, index + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), index, index + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        index += str.length() ;
        msp.setSpan(new TypefaceSpan("monospace"), index, index + sminute.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan( 36 , true ), index, index + sminute.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), index, index + sminute.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        index += sminute.length() ;
        msp.setSpan(new TypefaceSpan("serif"), index, index + minutestr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan( 12, true), index, index + minutestr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), index, index + minutestr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        m_addContext.setText( msp );
    }

    /**
     * Uses the same layout as setAverageContext; for example, 61 minutes shows 1 hour 1 minute.
     * The -1 placeholder shows as 0.
     */
    private void setMaxContext( int max ){
        if ( max <= 0 )
            max = 0 ;
        int hour = max / 60 ;
        int minute = max % 60 ;
        String shour = String.valueOf(hour);
        String sminute = String.valueOf(minute);
        String str = getResources().getString(R.string.hour);
        String minutestr = getResources().getString(R.string.minute);
        SpannableString msp = new SpannableString( shour + str + sminute + minutestr);
        msp.setSpan(new TypefaceSpan("monospace"), 0, shour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan( 36 , true ), 0, shour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), 0, shour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int index = shour.length();
        msp.setSpan(new TypefaceSpan("serif"), index, index + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan( 12 , true ), index, index + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), index, index + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        index += str.length() ;
        msp.setSpan(new TypefaceSpan("monospace"), index, index + sminute.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan( 36 , true ), index, index + sminute.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), index, index + sminute.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        index += sminute.length() ;
        msp.setSpan(new TypefaceSpan("serif"), index, index + minutestr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan( 12 , true), index, index + minutestr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), index, index + minutestr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        m_maxContext.setText( msp );
    }

    /**
     * Formats the minimum exactly as setMaxContext formats the maximum; 59 minutes shows 0 hours
     * 59 minutes.
     */
    private void setMinContext( int min ){
        if ( min <= 0 )
            min  = 0 ;
        int hour = min / 60 ;
        int minute = min % 60 ;
        String shour = String.valueOf(hour);
        String sminute = String.valueOf(minute);
        String str = getResources().getString(R.string.hour);
        String minutestr = getResources().getString(R.string.minute);
        SpannableString msp = new SpannableString( shour + str + sminute + minutestr);
        msp.setSpan(new TypefaceSpan("monospace"), 0, shour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan( 36, true ), 0, shour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), 0, shour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int index = shour.length();
        msp.setSpan(new TypefaceSpan("serif"), index, index + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan( 12 , true ), index, index + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), index, index + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        index += str.length() ;
        msp.setSpan(new TypefaceSpan("monospace"), index, index + sminute.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan( 36 , true ), index, index + sminute.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), index, index + sminute.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        index += sminute.length() ;
        msp.setSpan(new TypefaceSpan("serif"), index, index + minutestr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan( 12, true), index, index + minutestr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), index, index + minutestr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        m_minContext.setText(msp);
    }

    /**
     * 设置上面的时间 座位统计
     * @param page
     */
    private void setTopDatText( int page ){
        // Page 0 writes the time total in hours with up to two decimals: 150 minutes gives "2.5".
        // Any other page writes the seat count, fetching it from the host again if it is not
        // positive. Both branches clamp negative fields to 0, which changes the stored field as
        // well. Label text gets 16 dp spans and the number a 28 dp span.
        if ( page == 0 ){
            final DecimalFormat decimalFormat=new DecimalFormat("##.##");
            if ( m_countTime <= 0 ){
                m_countTime = 0 ;
            }

            String prev = getResources().getString(R.string.count_study) ;
            String center = decimalFormat.format( m_countTime / 60.0f ) ;
            String post = getResources().getString(R.string.hour);
            SpannableString msp = new SpannableString( prev + center + post );
            msp.setSpan(new TypefaceSpan("monospace"), 0, prev.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan( 16, true), 0, prev.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), 0, prev.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int index = prev.length();
            msp.setSpan(new TypefaceSpan("serif"), index, index + center.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan( 28 , true), index, index + center.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), index, index + center.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index += center.length();
            msp.setSpan(new TypefaceSpan("monospace"), index, index + post.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan( 16 , true), index, index + post.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), index, index + post.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            m_dataText.setText( msp );
        }else {
            if ( m_countSeat <= 0 ){
                MainActivity activity = (MainActivity)m_context;
                m_countSeat = activity.getCountSeat() ;
            }
            if ( m_countSeat <= 0 ){
                m_countSeat = 0 ;
            }
            String prev = getResources().getString(R.string.count_seat);
            String center = m_countSeat + "" ;
            String post = getResources().getString(R.string.times) ;
            SpannableString msp = new SpannableString( prev + center + post );
            msp.setSpan(new TypefaceSpan("monospace"), 0, prev.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan( 16, true), 0, prev.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), 0, prev.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int index = prev.length();
            msp.setSpan(new TypefaceSpan("serif"), index, index + center.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan( 28 , true), index, index + center.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), index, index + center.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index += center.length();
            msp.setSpan(new TypefaceSpan("monospace"), index, index + post.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan( 16 , true), index, index + post.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(Color.rgb(95, 100, 115)), index, index + post.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            m_dataText.setText(msp);
        }

    }

    /**
     * Builds the time page and adds it to m_viewList. Because initView calls it first, the page
     * lands at index 0. It is inflated without a parent, and MyPageAdapter attaches it to the
     * pager later.
     */
    private void initTimePager(){
        View view = LayoutInflater.from(m_context).inflate( R.layout.pager_time , null );
        if ( m_newChart ){
            m_timeChart = (LineChart)view.findViewById(R.id.time_chart);
            m_timeChart.setDescription("");

            // enable touch gestures
            m_timeChart.setTouchEnabled(true);

            // enable scaling and dragging
            m_timeChart.setDragEnabled(true);
            m_timeChart.setScaleEnabled(true);

            // if disabled, scaling can be done on x- and y-axis separately
            m_timeChart.setPinchZoom(true);
            // The text the chart shows until setData gives it entries, and again after clearData.
            m_timeChart.setNoDataText( getResources().getString(R.string.no_data));
            m_timeChart.setBackgroundColor(getResources().getColor(R.color.data_area_color));
            //得到x轴和，设置颜色和线条宽度。
            XAxis xAxis = m_timeChart.getXAxis() ;
            // Configures an X axis with labels at the bottom and no grid lines, and a left axis
            // with exactly 6 evenly spaced labels; the right axis is turned off below.
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setSpaceBetweenLabels( 6);
            xAxis.setDrawGridLines( false );
            xAxis.setAxisLineColor(getResources().getColor(R.color.menu_home_line_color));
            xAxis.setAxisLineWidth(1f);
            YAxis yAxis = m_timeChart.getAxisLeft();
            yAxis.setDrawGridLines(false);
            yAxis.setAxisLineColor(getResources().getColor(R.color.menu_home_line_color));
            yAxis.setAxisLineWidth(1f);
            yAxis.setLabelCount(6,true);
            m_timeChart.getAxisRight().setEnabled(false);
            m_timeChart.setDrawGridBackground(false);
            // The entry animation starts here, during setup, before setTimeData supplies the data.
            m_timeChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
            Legend l = m_timeChart.getLegend();
            l.setForm(Legend.LegendForm.LINE);
            // Each call flips the axis's current start-at-zero flag instead of setting a fixed
            // value. setTimeData flips it again, so after both calls the flag is back to its
            // earlier setting.
            m_timeChart.getAxisLeft().setStartAtZero(!m_timeChart.getAxisLeft().isStartAtZeroEnabled());
            m_timeChart.getAxisRight().setStartAtZero(!m_timeChart.getAxisRight().isStartAtZeroEnabled());
            // This later call leaves touch turned off, overriding the earlier
            // setTouchEnabled(true), so the chart does not react to drags or pinches.
            m_timeChart.setTouchEnabled(false);
            m_timeChart.getLegend().setEnabled(false);
            m_timeChart.invalidate();

            m_viewList.add(view) ;
        } else {
            // Alternate setup: no axes, legend or grid; viewport offsets of 20 at the top and 0 on
            // the other sides; touch off. This branch also loads the OpenSans-Regular.ttf asset
            // into tf.
            m_timeChart = (LineChart)view.findViewById(R.id.time_chart);
            m_timeChart.setViewPortOffsets( 0 , 20, 0, 0);
            m_timeChart.setDescription("");
            m_timeChart.setTouchEnabled(false);
            m_timeChart.setNoDataText( getResources().getString(R.string.no_data));
            m_timeChart.setPinchZoom(false);
            m_timeChart.setDrawGridBackground(false);
            tf = Typeface.createFromAsset(m_context.getAssets(), "OpenSans-Regular.ttf");
            XAxis x = m_timeChart.getXAxis();
            x.setEnabled(false);
            m_timeChart.getAxisLeft().setEnabled(false);
            m_timeChart.getAxisRight().setEnabled(false);
            m_timeChart.setPinchZoom(false);
            m_timeChart.getLegend().setEnabled(false);
            m_timeChart.invalidate();
            m_viewList.add(view) ;
        }


    }

    /**
     * Mirrors initTimePager for the seat page, which goes to index 1. The left axis here uses 5
     * labels.
     */
    private void initSeatPager(){
        View view = LayoutInflater.from(m_context).inflate( R.layout.pager_seat , null );
        if ( m_newChart ){
            m_seatChart = (LineChart)view.findViewById(R.id.time_seat);
            m_seatChart.setDescription("");

            // enable touch gestures
            m_seatChart.setTouchEnabled(true);

            // enable scaling and dragging
            m_seatChart.setDragEnabled(true);
            m_seatChart.setScaleEnabled(true);

            // if disabled, scaling can be done on x- and y-axis separately
            m_seatChart.setPinchZoom(true);
            m_seatChart.setNoDataText( getResources().getString(R.string.no_data));
            m_seatChart.setBackgroundColor(getResources().getColor(R.color.data_area_color));
            //得到x轴和，设置颜色和线条宽度。
            XAxis xAxis = m_seatChart.getXAxis() ;
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setSpaceBetweenLabels( 6);
            xAxis.setDrawGridLines( false );
            xAxis.setAxisLineColor(getResources().getColor(R.color.menu_home_line_color));
            xAxis.setAxisLineWidth(1f);
            YAxis yAxis = m_seatChart.getAxisLeft();
            yAxis.setDrawGridLines( false );
            yAxis.setAxisLineColor(getResources().getColor(R.color.menu_home_line_color));
            yAxis.setAxisLineWidth(1f);
            yAxis.setLabelCount(5,true);
            m_seatChart.getAxisRight().setEnabled(false);
            m_seatChart.setDrawGridBackground(false);
            m_seatChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
            Legend l = m_seatChart.getLegend();
            l.setForm(Legend.LegendForm.LINE);
            // Flips the flag in the same way as initTimePager does; setSeatData flips it once more
            // when data is present.
            m_seatChart.getAxisLeft().setStartAtZero(!m_seatChart.getAxisLeft().isStartAtZeroEnabled());
            m_seatChart.getAxisRight().setStartAtZero(!m_seatChart.getAxisRight().isStartAtZeroEnabled());
            m_seatChart.setTouchEnabled(false);
            m_seatChart.getLegend().setEnabled(false);
            m_seatChart.invalidate();
            m_viewList.add(view);
        } else {
            m_seatChart = (LineChart)view.findViewById(R.id.time_seat);
            m_seatChart.setViewPortOffsets( 0 , 20, 0, 0);
            m_seatChart.setDescription("");
            m_seatChart.setTouchEnabled(false);
            m_seatChart.setNoDataText( getResources().getString(R.string.no_data));
            m_seatChart.setPinchZoom(false);
            m_seatChart.setDrawGridBackground(false);
            XAxis x = m_seatChart.getXAxis();
            x.setEnabled(false);
            m_seatChart.getAxisLeft().setEnabled(false);
            m_seatChart.getAxisRight().setEnabled(false);
            m_seatChart.setPinchZoom(false);
            m_seatChart.getLegend().setEnabled(false);
            m_seatChart.invalidate();
            m_viewList.add(view) ;

        }

    }

    /**
     * Takes one string per point, and each must parse as a float, or parseFloat throws
     * NumberFormatException. X labels are "1" to "n". Nothing is drawn for a null or empty list.
     */
    public void setSeatData( List<String> seats  ){
        if ( m_newChart ){
            if ( seats != null && seats.size() > 0 ){
                int count = seats.size() ;
                float largetData = 0f ;
                ArrayList<String> xVals = new ArrayList<String>() ;
                for ( int i = 0 ; i < count ; i++  ){
                    xVals.add( (i + 1) + "" );
                }
                ArrayList<Entry> yVals = new ArrayList<Entry>() ;
                for ( int i = 0 ; i < count ; i++ ){
                    float val = Float.parseFloat( seats.get( i ) ) ;
                    yVals.add( new Entry( val , i ) ) ;
                    if ( largetData <= val )
                        largetData = val ;
                }

                // The axis top is the next multiple of 4 strictly above the largest value, with 4
                // as the lowest top. For example, 9 gives (2 + 1) * 4 = 12, 8 also gives 12, and 3
                // gives 4.
                YAxis yAxis = m_seatChart.getAxisLeft();
                if ( largetData <= 4 )
                    yAxis.setAxisMaxValue(4f);
                else
                    yAxis.setAxisMaxValue(((int)(largetData/4) + 1) * 4 );
                // Draws a smooth cubic curve as an opaque filled area with no circles and no value
                // labels; the fill uses the seat colour.
                LineDataSet set1 = new LineDataSet( yVals , "" );
                set1.setDrawValues(false);
                set1.setDrawFilled(true);
                set1.setDrawCircles(false);
                set1.setDrawCubic(true);
                set1.setValueTextSize(0);
                set1.setColor(m_seatColor);
                set1.setCircleColor(Color.BLACK);
                set1.setLineWidth(0f);
                set1.setCircleSize(3f);
                set1.setDrawCircleHole(false);
                set1.setValueTextSize( 9f );
                set1.setFillColor(m_seatColor);
                set1.setFillAlpha(255);
                LineData data = new LineData( xVals , set1 ) ;
                data.setValueTypeface(tf);
                data.setValueTextSize( 9f );
                data.setDrawValues(false);
                m_seatChart.setData(data);
                // Data was just set, so notifyDataSetChanged makes the chart recompute its ranges
                // before invalidate redraws it.
                m_seatChart.getAxisLeft().setStartAtZero(!m_seatChart.getAxisLeft().isStartAtZeroEnabled());
                m_seatChart.getAxisRight().setStartAtZero(!m_seatChart.getAxisRight().isStartAtZeroEnabled());
                m_seatChart.notifyDataSetChanged();
                m_seatChart.invalidate();
            }
        }else {
            // Alternate branch: one label per value, counting up by one from a fixed start. The
            // fill runs down to y = -10 through the FillFormatter.
            if (seats != null && seats.size() > 0 ) {
                ArrayList<String> xValue = new ArrayList<String>() ;
                for (int i = 0 ; i < seats.size() ; i++ ){
                    String s = (1990 + i ) + "" ;
                    xValue.add( s );
                }
                ArrayList<Entry> yValue = new ArrayList<Entry>() ;
                int maxvalue = 0 ;
                for ( int i = 0 ; i < seats.size() ; i++ ){
                    float y = Float.parseFloat( seats.get(i)) ;
                    yValue.add( new Entry( y, i ) ) ;
                    if ( (int)y >  maxvalue )
                        maxvalue = (int)y ;
                }

                LineDataSet set1 = new LineDataSet(yValue, "DataSet 1");
                set1.setDrawFilled(true);
                set1.setDrawCubic(true);
                set1.setCubicIntensity(0.2f);
                set1.setDrawCircles(false);
                set1.setLineWidth(0f);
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

                LineData data = new LineData(xValue, set1);
                data.setValueTypeface(tf);
                data.setValueTextSize(9f);
                data.setDrawValues(false);
                m_seatChart.setData(data);
                // The value passed to setMax is derived from m_maxSeatCount. For example, 12 gives
                // round(2.9) = 3 and a value of 15. The -1 placeholder gives round(0.3) = 0, which
                // is raised to 1 and gives 5.
                int ymaxSeat = (int)Math.round((m_maxSeatCount / 5.0f) + 0.5);
                if (ymaxSeat == 0)
                    ymaxSeat = 1;
                m_seatChart.setMax(ymaxSeat * 5);
            }
        }
    }

    /**
     * Parses each string as a float into one point per index and labels the points "1" to "n".
     * Unlike setSeatData, the new-chart branch sets no explicit axis top, so the chart scales to
     * the data.
     */
    public void setTimeData( List<String> times ){
        if ( m_newChart ){
            int count = times.size() ;
            ArrayList<String> xVals = new ArrayList<String>() ;
            for ( int i = 0 ; i < count ; i++  ){
                xVals.add( (i + 1) + "" );
            }
            ArrayList<Entry> yVals = new ArrayList<Entry>() ;
            for ( int i = 0 ; i < count ; i++ ){
                float val = Float.parseFloat( times.get( i ) ) ;
                yVals.add( new Entry( val , i ) ) ;
            }
            LineDataSet set1 = new LineDataSet( yVals , "" );
            set1.setDrawValues(false);
            set1.setDrawFilled(true);
            set1.setDrawCircles(false);
            set1.setDrawCubic(true);
            set1.setValueTextSize(0);
            set1.setColor( m_timeColor );
            set1.setCircleColor(Color.BLACK);
            set1.setLineWidth(0f);
            set1.setCircleSize(3f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize( 9f );
            set1.setFillColor(m_timeColor);
            set1.setFillAlpha(255);
            LineData data = new LineData( xVals , set1 ) ;
            data.setValueTypeface(tf);
            data.setValueTextSize( 9f );
            data.setDrawValues(false);
            // The second start-at-zero flip for the time chart. It cancels the one in
            // initTimePager.
            m_timeChart.setData(data);
            m_timeChart.getAxisLeft().setStartAtZero(!m_timeChart.getAxisLeft().isStartAtZeroEnabled());
            m_timeChart.getAxisRight().setStartAtZero(!m_timeChart.getAxisRight().isStartAtZeroEnabled());
        }else {
            // Alternate branch: builds the same filled curve as the alternate branch of
            // setSeatData, in the time colour.
            if (times != null && times.size() > 0 ) {
                ArrayList<String> xValue = new ArrayList<String>() ;
                for (int i = 0 ; i < times.size() ; i++ ){
                    String s = (1990 + i ) + "" ;
                    xValue.add( s );
                }
                ArrayList<Entry> yValue = new ArrayList<Entry>() ;
                for ( int i = 0 ; i < times.size() ; i++ ){
                    float y = Float.parseFloat( times.get(i)) ;
                    yValue.add( new Entry( y, i ) ) ;
                }

                LineDataSet set1 = new LineDataSet(yValue, "DataSet 1");
                set1.setDrawFilled(true);
                set1.setDrawCubic(true);
                set1.setCubicIntensity(0.2f);
                set1.setDrawCircles(false);
                set1.setLineWidth(0f);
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

                LineData data = new LineData(xValue, set1);
                data.setValueTypeface(tf);
                data.setValueTextSize(9f);
                data.setDrawValues(false);
                m_timeChart.setData(data);
                // m_maxTime is filled here only if onPageSelected has not filled it already; both
                // use floor(max / 60) + 1.
                if ( m_maxTime == - 1 ){
                    MainActivity activity = (MainActivity)m_context ;
                    int max = activity.getMax() ;
                    m_maxTime = (int) Math.round((max / 60.0f) + 0.5);
                }
                BtLog.logOutPut( "maxtime = " + m_maxTime );
                // For example, m_maxTime 3 gives round(0.5 + 0.5) = 1 and a value of 5 for setMax.
                // m_maxTime 13 gives round(2.67) = 3 and 15.
                int ymax = (int) Math.round((m_maxTime / 6.0f) + 0.5);
                if (ymax == 0)
                    ymax = 1 ;
                m_timeChart.setMax(ymax * 5);
                m_timeChart.notifyDataSetChanged();
            }
        }

    }

    /**
     * Copies the window's drawing cache into a new bitmap that starts below the top of the visible
     * frame, which is the status bar height. The bitmap covers the full display width and the
     * display height minus that offset: for example, 1920 - 72 = 1848 rows for a 72-pixel offset.
     */
    public Bitmap takeScreenshot(Activity activity) {
        // 获取windows中最顶层的view
        View view = activity.getWindow().getDecorView();
        view.buildDrawingCache();

        // 获取状态栏高度
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int statusBarHeights = rect.top;
        Display display = activity.getWindowManager().getDefaultDisplay();

        // 获取屏幕宽和高
        int widths = display.getWidth();
        int heights = display.getHeight();

        // 允许当前窗口保存缓存信息
        view.setDrawingCacheEnabled(true);

        // 去掉状态栏
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0,
                statusBarHeights, widths, heights - statusBarHeights);

        // 销毁缓存信息
        view.destroyDrawingCache();

        return bmp;
    }

    /**
     * filepath must end with a separator, because the file name is appended to it directly; the
     * share handler passes a path ending in "/". mkdir creates only the last folder level.
     * FileOutputStream replaces any earlier file contents.
     */
    private void saveToSD(Bitmap bitmap,String filepath,String filename) throws IOException {
        File fold = new File( filepath ) ;
        if ( !fold.exists() ){
            fold.mkdir();
        }
        File file = new File( filepath + filename );
        if ( !file.exists() ){
            file.createNewFile();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            if (out != null) {
                // The PNG format is lossless, so the quality value of 100 is ignored. Exceptions
                // from opening or writing the stream go to the caller, which then shares nothing.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            }

        } catch (FileNotFoundException e) {
            // Each caught exception is printed and rethrown, so the share handler's catch sees it.
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Must run after onCreateView, since it uses both charts and the text views. It empties the
     * charts without refilling them, reloads every host value and passes 0 as the previous
     * average. The difference field therefore shows the current average itself. The header shows
     * the time-page text whichever page is selected.
     */
    public void clearData(){
        m_seatChart.clear();
        m_seatChart.invalidate();
        m_timeChart.clear();
        m_timeChart.invalidate();
        MainActivity activity = (MainActivity)m_context ;
        m_max = activity.getMax();
        m_min = activity.getMin();
        m_currentAverage = activity.getCurrentAverage() ;
        m_maxSeatCount = activity.getMaxSeatCount();
        m_countSeat = activity.getCountSeat();
        m_countTime = activity.getCountTime();
        setAverageContext( m_currentAverage );
        setAddContext( 0 );
        setMaxContext( m_max );
        setMinContext(m_min);
        setTopDatText(0);
    }

    /**
     * Serves the two prebuilt views from m_viewList instead of inflating views per position. Each
     * view is added to the container when instantiated and removed when destroyed. Because
     * instantiateItem returns the view itself, isViewFromObject can compare by identity.
     */
    private class MyPageAdapter extends PagerAdapter{
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = m_viewList.get(position);
            container.addView( view );
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Two once initTimePager and initSeatPager have run, which onCreateView does before
            // setting the adapter.
            return m_viewList.size();
        }
    }





}
