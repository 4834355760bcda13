/*
 * Lets the user pick two clock times, one with the top hour and minute pickers and one with the
 * bottom pair, switch sleep mode on or off, and save. Both settings persist through the
 * CalvibexUtils singleton: the four values as a colon-joined string and the switch as a boolean,
 * while SendHelper passes each change on through the application object. onCreate must build the
 * pickers before restoring the stored string into them, and must attach the toggle listener before
 * calling setChecked so that a restored "on" state unlocks the pickers. Saving is refused while
 * the switch is off or when both times are equal; a successful save shows a dialog whose button
 * closes the screen.
 */
package com.calvibex.light;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.calvibex.application.CalvibexApplication;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.SendHelper;
import com.calvibex.untils.CalvibexUtils;
import com.calvibex.view.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sleep model settings.
 */
public class SleepModelActivity extends BaseActivity {
	
	/**
	 * The top pair is the first time in the saved string and in the values sent on save.
	 */
	private PickerView m_topHourPickView;
	private PickerView m_topMinutePickView;
	
	private RelativeLayout m_bottomTimeTextLayout;
	private TextView m_bottomTextViewOne;
	private TextView m_bottomTextViewTwo;
	private TextView m_bottomTextViewThree;
	private PickerView m_bottomHourPickView;
	private PickerView m_bottomMinutePickView;
	
	private Button m_backButton = null;
	private Button m_saveButton = null;
	private ToggleButton m_toggleButton = null;
	
	private RelativeLayout m_topTimeTextLayout = null;
	private TextView m_topTextViewOne = null;
	private TextView m_topTextViewTwo = null;
	private TextView m_topTextViewThree = null;
	
	private int m_hour = 0;
	private int m_minute = 0;
	
	private LinearLayout m_repetLayout = null;
	
	private String[] m_week = { "\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94", "\u516d", "\u65e5" };
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_model);
		
		initTopView();
		initBottomView();
		
		m_backButton = (Button) findViewById(R.id.back_button);
		m_backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// A stored value such as "22:30:7:0" splits into four parts, and because hours are listed
		// 0..23 and minutes 0..59, each number equals its picker index. Any other count, such as
		// the single part from an empty string, leaves the pickers at their defaults; a
		// non-numeric part makes parseInt throw.
		String[] array = CalvibexUtils.getInstance(null).getSleepModel().split(":");
		if (array.length == 4) {
			m_topHourPickView.setSelected(Integer.parseInt(array[0]));
			m_topMinutePickView.setSelected(Integer.parseInt(array[1]));
			m_bottomHourPickView.setSelected(Integer.parseInt(array[2]));
			m_bottomMinutePickView.setSelected(Integer.parseInt(array[3]));
		}
		
		
		
		m_saveButton = (Button) findViewById(R.id.save_button);
		m_saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// The stored switch state, not the picker touch state, decides whether saving is
				// allowed.
				if (CalvibexUtils.getInstance(null).isSleepToggle()) {
					// Identical times are rejected, for example 23:00 to 23:00, so the range can
					// never be empty.
					if (m_topHourPickView.getmCurrentSelected() == m_bottomHourPickView.getmCurrentSelected()
							&& m_topMinutePickView.getmCurrentSelected() == m_bottomMinutePickView.getmCurrentSelected()) {
						Toast.makeText(getApplicationContext(), R.string.sleep_unusing_tips, 
								Toast.LENGTH_LONG).show();
						return;
					}
					
					CalvibexApplication application = (CalvibexApplication) getApplicationContext();
					// The four values are sent first and then stored, so the saved string always
					// matches what was last sent.
					SendHelper.sendSleepModelData(m_topHourPickView.getmCurrentSelected(), 
							m_topMinutePickView.getmCurrentSelected(), m_bottomHourPickView.getmCurrentSelected(), 
							m_bottomMinutePickView.getmCurrentSelected(), application);
					// The parts are not zero padded, so 7:05 to 22:30 is stored as "7:5:22:30",
					// which parseInt reads back the same way.
					CalvibexUtils.getInstance(null).setSleepModel(
							(m_topHourPickView.getmCurrentSelected()
							+ ":" + m_topMinutePickView.getmCurrentSelected() + ":" 
							+ m_bottomHourPickView.getmCurrentSelected() + ":" 
							+ m_bottomMinutePickView.getmCurrentSelected()));
					showDialog();
				} else {
					Toast.makeText(getApplicationContext(), R.string.sleep_toast_tips, 
							Toast.LENGTH_LONG).show();
				}
			}
		});
		
		m_toggleButton = (ToggleButton) findViewById(R.id.toggle_button);
		
		// Each change sends 1 or 0, enables or disables touch on all four pickers together, and
		// then stores the new state for the save check above.
		m_toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				CalvibexApplication application = (CalvibexApplication) getApplicationContext();
				if (isChecked) {
					SendHelper.sendSleepModelData(1, application);
					m_topHourPickView.setTouch(true);
					m_topMinutePickView.setTouch(true);
					m_bottomHourPickView.setTouch(true);
					m_bottomMinutePickView.setTouch(true);
				} else {
					SendHelper.sendSleepModelData(0, application);
					m_topHourPickView.setTouch(false);
					m_topMinutePickView.setTouch(false);
					m_bottomHourPickView.setTouch(false);
					m_bottomMinutePickView.setTouch(false);
				}
				CalvibexUtils.getInstance(null).setSleepToggle(isChecked);
			}
		});
		
		// CompoundButton fires the listener only when this changes the checked state, so restoring
		// "on" sends 1 and unlocks the pickers, while restoring "off" runs nothing and leaves the
		// pickers at their layout default.
		m_toggleButton.setChecked(CalvibexUtils.getInstance(null).isSleepToggle());
		
	}
	
	/**
	 * show sure dialog
	 */
	private void showDialog() {
		// The positive button finishes the activity; dismissing the dialog any other way keeps the
		// screen open after the data has already been saved.
		AlertDialog.Builder builder = new AlertDialog.Builder(SleepModelActivity.this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage(getResources().getString(R.string.sleep_tips));
		builder.setPositiveButton(getResources().getString(R.string.sure), 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				finish();
			}
		});
		builder.show();
	}
	
	/**
	 * Create top time view
	 */
	private void initTopView() {
		// The hour and minute pickers use the ids minute_pv and second_pv as they stand.
		m_topTimeTextLayout = (RelativeLayout) findViewById(R.id.time_text_layout);
		m_topTextViewOne = (TextView) findViewById(R.id.text_one);
		m_topTextViewTwo = (TextView) findViewById(R.id.text_two);
		m_topTextViewThree = (TextView) findViewById(R.id.text_three);
		
		m_topHourPickView = (PickerView) findViewById(R.id.minute_pv);
		m_topMinutePickView = (PickerView) findViewById(R.id.second_pv);

		final List<String> hours = new ArrayList<String>();
		final List<String> minutes = new ArrayList<String>();
		
		// get24HourMode returns true, so the else branch runs: the AM/PM label layout is hidden
		// and set24Model(false) is never called.
		if (!get24HourMode(getApplicationContext())) {
			// 12-hour mode
			for (int i = 0; i < 24; i++) {
				hours.add("" + i);
			}
			for (int i = 0; i < 60; i++) {
				// Minutes below ten get a leading zero, so 5 is listed as "05", keeping the list
				// index equal to the minute.
				minutes.add(i < 10 ? "0" + i : "" + i);
			}
			m_topTimeTextLayout.setVisibility(View.VISIBLE);
			m_topHourPickView.set24Model(false);
		} else {
			// 24-hour mode
			for (int i = 0; i < 24; i++) {
				hours.add("" + i);
			}
			for (int i = 0; i < 60; i++) {
				minutes.add(i < 10 ? "0" + i : "" + i);
			}
			m_topTimeTextLayout.setVisibility(View.GONE);
		}
		
		m_topHourPickView.setData(hours);
		
		m_topHourPickView.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				BtLog.logOutPut("mCurrentSelected = " + m_topHourPickView.getmCurrentSelected());
				// Shifts the three labels with the hour: below 12, the second label reads AM and
				// the third PM; at 14, the first reads AM, the second PM and the third is blank.
				if (m_topHourPickView.getmCurrentSelected() < 12) {
					m_topTextViewTwo.setText(getApplicationContext().getResources().getString(R.string.am));
					m_topTextViewThree.setText(getApplicationContext().getResources().getString(R.string.pm));
					m_topTextViewOne.setText("");
				} else {
					m_topTextViewOne.setText(getApplicationContext().getResources().getString(R.string.am));
					m_topTextViewTwo.setText(getApplicationContext().getResources().getString(R.string.pm));
					m_topTextViewThree.setText("");
				}
			}
		});
		
		m_topMinutePickView.setData(minutes);
		// The minute picker needs no reaction, so its listener is empty; save reads the selection
		// directly.
		m_topMinutePickView.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
			}
		});
		
	}
	
	/**
	 * Create bottom time view
	 */
	private void initBottomView() {
		// Mirrors initTopView for the bottom pair, with its own label layout and picker ids.
		m_bottomTimeTextLayout = (RelativeLayout) findViewById(R.id.bottom_time_text_layout);
		m_bottomTextViewOne = (TextView) findViewById(R.id.bottom_text_one);
		m_bottomTextViewTwo = (TextView) findViewById(R.id.bottom_text_two);
		m_bottomTextViewThree = (TextView) findViewById(R.id.bottom_text_three);
		
		m_bottomHourPickView = (PickerView) findViewById(R.id.bottom_minute_pv);
		m_bottomMinutePickView = (PickerView) findViewById(R.id.bottom_second_pv);

		final List<String> hours = new ArrayList<String>();
		final List<String> minutes = new ArrayList<String>();
		
		if (!get24HourMode(getApplicationContext())) {
			// 12-hour mode
			for (int i = 0; i < 24; i++) {
				hours.add("" + i);
			}
			for (int i = 0; i < 60; i++) {
				minutes.add(i < 10 ? "0" + i : "" + i);
			}
			m_bottomTimeTextLayout.setVisibility(View.VISIBLE);
			m_bottomHourPickView.set24Model(false);
		} else {
			// 24-hour mode
			for (int i = 0; i < 24; i++) {
				hours.add("" + i);
			}
			for (int i = 0; i < 60; i++) {
				minutes.add(i < 10 ? "0" + i : "" + i);
			}
			m_bottomTimeTextLayout.setVisibility(View.GONE);
		}
		
		m_bottomHourPickView.setData(hours);
		
		m_bottomHourPickView.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				BtLog.logOutPut("mCurrentSelected = " + m_bottomHourPickView.getmCurrentSelected());
				// The same label shift as the top hour picker, applied to the bottom labels.
				if (m_bottomHourPickView.getmCurrentSelected() < 12) {
					m_bottomTextViewTwo.setText(getApplicationContext().getResources().getString(R.string.am));
					m_bottomTextViewThree.setText(getApplicationContext().getResources().getString(R.string.pm));
					m_bottomTextViewOne.setText("");
				} else {
					m_bottomTextViewOne.setText(getApplicationContext().getResources().getString(R.string.am));
					m_bottomTextViewTwo.setText(getApplicationContext().getResources().getString(R.string.pm));
					m_bottomTextViewThree.setText("");
				}
			}
		});
		
		m_bottomMinutePickView.setData(minutes);
		m_bottomMinutePickView.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
			}
		});
		
	}

	// Always reports 24-hour mode.
	public static boolean get24HourMode(final Context context) {
		// The context is ignored, so both init methods hide their label layouts on every device.
		return true;
	}
	
}
