/*
 * Lets the user choose an alarm time and its repeat days, then stores them and sends them to the
 * device. onCreate fills two PickerViews with hours 0–23 and minutes 00–59. When the flag extra is
 * 0 it preselects the current time; otherwise it preselects the stored alarm. Picker selections
 * refresh a large time preview, and the hour picker also refreshes an AM/PM label row. The repeat
 * days live in m_alarmRepet as '0'/'1' flags, edited through RepetPopupWindow and shown as a
 * joined label. On confirm the choice is returned to the caller, saved in CalvibexUtils with the
 * alarm switched on, sent through SendHelper with the flag order reversed, and the screen closes.
 */
package com.calvibex.light;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvibex.application.CalvibexApplication;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.Helper;
import com.calvibex.untils.SendHelper;
import com.calvibex.untils.CalvibexUtils;
import com.calvibex.view.PickerView;
import com.calvibex.view.RepetPopupWindow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddAlarmActivity extends BaseActivity {
    
    private Button m_backButton = null;
    private Button m_addButton = null;
    private RelativeLayout m_timeTextLayout = null;
    private TextView m_textViewOne = null;
    private TextView m_textViewTwo = null;
    private TextView m_textViewThree = null;
    private TextView m_repetTextView = null;
    
    private PickerView m_hourPickView;
    private PickerView m_minutePickView;
    private int m_hour = 0;
    private int m_minute = 0;
    private LinearLayout m_repetLayout = null;
    
    /**
     * Day labels indexed like the flags in m_alarmRepet: a '1' at index i appends 周 and m_week[i]
     * to the repeat label.
     */
    private String[] m_week = {"一", "二", "三", "四", "五", "六", "日"};
    
    /**
     * Seven '0'/'1' flags, where all zeros shows alarm_once. It must hold only those characters,
     * because the confirm handler parses it with Integer.valueOf in base 2, which throws
     * NumberFormatException otherwise.
     */
    private String m_alarmRepet = "0000000";
    
    private TextView m_timeTipTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarm);
        
        m_backButton = (Button)findViewById(R.id.back_button);
        m_backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        m_addButton = (Button)findViewById(R.id.remove_button);
        m_addButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("hour", m_hourPickView.getmCurrentSelected());
                intent.putExtra("minute", m_minutePickView.getmCurrentSelected());
                // Result code 100 with hour and minute extras hands the new time to the calling
                // screen; setResult has to come before finish for the caller to receive it.
                setResult(100, intent);

               //save alarm
                CalvibexUtils.getInstance(getApplicationContext()).setHour(m_hourPickView.getmCurrentSelected());
                CalvibexUtils.getInstance(getApplicationContext()).setMinute(m_minutePickView.getmCurrentSelected());
                // The stored mask keeps the flag string in its own order, while the device gets it
                // reversed. For example, "1100000" is saved as 96, but the reversed "0000011" is
                // sent as 3.
                CalvibexUtils.getInstance(getApplicationContext()).setRepet(Integer.valueOf(m_alarmRepet, 2));
                CalvibexUtils.getInstance(getApplicationContext()).setAlarmToggle(true);
                
                CalvibexApplication calvibexApplication = (CalvibexApplication)getApplicationContext();
                // The 1 passed as fourth argument is the same for every alarm saved from this
                // screen.
                SendHelper.sendAlarm(m_hourPickView.getmCurrentSelected(), 
                        m_minutePickView.getmCurrentSelected(), 
                        Integer.valueOf(reverseStr(m_alarmRepet), 2), 
                        1,
                        calvibexApplication);   
                
                Toast.makeText(getApplicationContext(), R.string.alarm_save, Toast.LENGTH_LONG).show();
                
                finish();
            }
        });

        // The current hour and minute are read once here and are used only as the preselection
        // when flag is 0.
        Calendar c = Calendar.getInstance();
        m_hour = c.get(Calendar.HOUR_OF_DAY);
        m_minute = c.get(Calendar.MINUTE);
        
        m_timeTextLayout = (RelativeLayout) findViewById(R.id.time_text_layout);
        m_textViewOne = (TextView) findViewById(R.id.text_one);
        m_textViewTwo = (TextView) findViewById(R.id.text_two);
        m_textViewThree = (TextView) findViewById(R.id.text_three);
        m_repetTextView = (TextView)findViewById(R.id.repet_text_view);

        // The hour picker is bound to the view with id minute_pv and the minute picker to
        // second_pv; any change to the layout ids must keep this pairing.
        m_hourPickView = (PickerView) findViewById(R.id.minute_pv);
        m_minutePickView = (PickerView) findViewById(R.id.second_pv);

        List<String> hours = new ArrayList<String>();
        List<String> minutes = new ArrayList<String>();
        // Both branches fill the same 24 hour labels, 0 to 23, and 60 minute labels padded to two
        // digits, so 7 gives "07". They differ only in showing the AM/PM row and switching the
        // hour picker out of 24-hour mode.
        if (!get24HourMode(getApplicationContext())) {//12小时
            for (int i = 0; i < 24; i++) {
                hours.add("" + (i));
            }
            for (int i = 0; i < 60; i++) {
                minutes.add((i < 10 ? "0" + i : "" + i));
            }
            m_timeTextLayout.setVisibility(View.VISIBLE);
            m_hourPickView.set24Model(false);
            

        } else {
            for (int i = 0; i < 24; i++) {
                hours.add("" + (i));
            }
            for (int i = 0; i < 60; i++) {
                minutes.add((i < 10 ? "0" + i : "" + i));
            }

            m_timeTextLayout.setVisibility(View.GONE);
        }
        m_hourPickView.setData(hours);
        m_hourPickView.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // The selected index is used instead of the text argument; it equals the hour
                // because the labels run 0 to 23 in order.
                BtLog.logOutPut("mCurrentSelected = " + m_hourPickView.getmCurrentSelected());
                setTime(m_hourPickView.getmCurrentSelected(), m_minutePickView.getmCurrentSelected());
                // Hours 0–11 set texts one, two and three to blank, am, pm; hours 12–23 set them
                // to am, pm, blank. Either way the current half is the second text, so hour 15
                // shows pm there.
                if (m_hourPickView.getmCurrentSelected() < 12 ) {
                    m_textViewTwo.setText(getApplicationContext().getResources().getString(R.string.am));
                    m_textViewThree.setText(getApplicationContext().getResources().getString(R.string.pm));
                    m_textViewOne.setText("");
                }else {
                    m_textViewOne.setText(getApplicationContext().getResources().getString(R.string.am));
                    m_textViewTwo.setText(getApplicationContext().getResources().getString(R.string.pm));
                    m_textViewThree.setText("");
                }
            }
        });

        m_minutePickView.setData(minutes);
        m_minutePickView.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // Only the preview is refreshed; the minute never affects the AM/PM labels.
                setTime(m_hourPickView.getmCurrentSelected(), m_minutePickView.getmCurrentSelected());
                
            }
        });
        
        // A flag of 0, which is also the default when the extra is absent, starts from the current
        // time; any other value loads the saved alarm from CalvibexUtils.
        int flag = getIntent().getIntExtra("flag", 0);
        if (0 == flag)
        {
            if (!get24HourMode(getApplicationContext())) {//12小时
                m_hourPickView.setSelected(m_hour);
                m_minutePickView.setSelected(m_minute);
                // The same label rule as the hour listener, applied once to the current hour.
                if (m_hour >= 12 ) {
                    m_textViewOne.setText(getApplicationContext().getResources().getString(R.string.am));
                    m_textViewTwo.setText(getApplicationContext().getResources().getString(R.string.pm));
                    m_textViewThree.setText("");
                }else {
                    m_textViewTwo.setText(getApplicationContext().getResources().getString(R.string.am));
                    m_textViewThree.setText(getApplicationContext().getResources().getString(R.string.pm));
                    m_textViewOne.setText("");
                }
            } else {
                m_hourPickView.setSelected(m_hour);
                m_minutePickView.setSelected(m_minute);
            }
        }else if(0 != flag){
            int hour = CalvibexUtils.getInstance(getApplicationContext()).getHour();
            int minute = CalvibexUtils.getInstance(getApplicationContext()).getMinute();
            int repet = CalvibexUtils.getInstance(getApplicationContext()).getRepet();
            // The stored mask is turned into 8 binary digits, reversed, and the first character
            // dropped to leave seven day flags, e.g. 65 gives "10000010", then "01000001", then
            // "1000001".
            String repetBinary = Helper.reverseConvertBinary(repet, 8);
            repetBinary = reverseStr(repetBinary);
            m_alarmRepet = repetBinary.substring(1, repetBinary.length());
            BtLog.logOutPut("repet = " + repet + " " + repetBinary + "  " + m_alarmRepet + "  " + repetBinary);
            // Builds the repeat label from the loaded flags. With 65 the flags are "1000001", so
            // indexes 0 and 6 give 周一周日.
            int size = m_alarmRepet.length();
            StringBuffer stringBuffer = new StringBuffer();
            for(int index = 0; index < size; index++){
                if(m_alarmRepet.charAt(index) == '1'){
                    stringBuffer.append("周").append(m_week[index]);
                }
            }
            if(stringBuffer.toString().length() == 0){
                m_repetTextView.setText(R.string.alarm_once);
            }else{
                m_repetTextView.setText(stringBuffer.toString());
            }
            // A stored hour or minute of -1 leaves both pickers at their existing selection; they
            // are moved only when both values are set.
            if(hour == -1 || minute == -1){
                    
            }else{
                m_hourPickView.setSelected(hour);
                m_minutePickView.setSelected(minute);
            }

        }
        
        m_repetLayout = (LinearLayout)findViewById(R.id.repet_layout);
        m_repetLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showRepetPopupWindow ();
            }
        });

        m_timeTipTextView = (TextView)findViewById(R.id.time_tip_text);
    }
    /**
     * Reverses a string by splitting it at len/2 and joining the reversed back half before the
     * reversed front half, recursing until the pieces are one character or empty. For example,
     * "abcde" splits into "ab" and "cde", giving "edc" + "ba" = "edcba". An empty string comes
     * back unchanged, and a null argument fails at str.length().
     */
    public String reverseStr(String str){
        String retStr = null;
        int len = str.length();

        if (len > 1) {
         String frontStr = str.substring(0, len / 2);
         String backStr = str.substring(len / 2, len);//如果是奇数，那么后半部分字符数多一个
         retStr = reverseStr(backStr) + reverseStr(frontStr);
        }else {
         retStr=str;
        }
        return retStr;
       }
    
    /**
     * Formats the title, a space and HH:MM with two-digit padding, so hour 7 and minute 5 give
     * "07:05". Characters 0–2 are styled black at normal size and the rest in an accent colour at
     * 3.5 times the size, all monospace. The split at index 3 is fixed, so where the styling
     * changes depends on the length of the alarm_title string.
     */
    private void setTime(int hour, int minute){
        DecimalFormat df = new DecimalFormat("00"); 
        String text = getResources().getString(R.string.alarm_title) + " " + df.format(hour) + ":" + df.format(minute);
        SpannableString msp = new SpannableString(text);
        msp.setSpan(new TypefaceSpan("monospace"), 0, 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
        msp.setSpan(new RelativeSizeSpan(1.0f), 0, 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        
        msp.setSpan(new TypefaceSpan("monospace"), 3, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(111, 192, 174)), 3, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new RelativeSizeSpan(3.5f), 3, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
       m_timeTipTextView.setText(msp);
    }
    
    /**
     * The popup is shown at the bottom centre of R.id.main before it receives the current flags.
     * Its sure callback replaces m_alarmRepet and rebuilds the label with the same rule used in
     * onCreate.
     */
    private void showRepetPopupWindow (){
        RepetPopupWindow repetPopupWindow = new RepetPopupWindow(this);
        repetPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        repetPopupWindow.setRepetTag(m_alarmRepet);
       repetPopupWindow.setRepetPopopWindowListener(new RepetPopupWindow.RepetPopopWindowListener() {
            
            @Override
            public void sure(String repetTag) {
                // The loop indexes m_week by flag position, so repetTag must be at most seven
                // characters; an all-zero or empty tag shows alarm_once.
                int size = repetTag.length();
                StringBuffer stringBuffer = new StringBuffer();
                for(int index = 0; index < size; index++){
                    if(repetTag.charAt(index) == '1'){
                        stringBuffer.append("周").append(m_week[index]);
                    }
                }
                m_alarmRepet = repetTag;
                if(stringBuffer.toString().length() == 0){
                    m_repetTextView.setText(R.string.alarm_once);
                }else{
                    m_repetTextView.setText(stringBuffer.toString());
                }
            }
        });
    }
    
    
    
    
    /**
     * Reads the system's 12/24-hour preference for the given context; true selects the branch that
     * hides the AM/PM row.
     */
    public static boolean get24HourMode(final Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
        }
}
