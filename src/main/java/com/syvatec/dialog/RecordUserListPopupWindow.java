/*
 * Shows a popup menu with four action buttons and a cancel button, and reports which action was
 * tapped to one registered listener as an integer code, then closes itself. The constructor
 * inflates the layout, wires each button, and sets the popup's size, focus, animation and dimmed
 * backdrop, so the popup is ready once built. The listener can be set at any time before a tap; if
 * none is set, taps just dismiss the popup. Three title setters relabel the seat, timer and alarm
 * buttons from string resource ids.
 */
package com.syvatec.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.calvibex.light.R;

public class RecordUserListPopupWindow extends PopupWindow
{
	private View 				m_menuView; // menu view
	private Button 				m_seatButton; // seat
	private Button 				m_timerButton; // timer
	private Button 				m_alarmButton; // alarm
	private Button 				m_removeButton; // remove
	private Button 				m_cancelButton; // cancel
	
	/**
	 * Receives the option code; while it is null, every button only closes the popup.
	 */
	private RecordUserListWindowListener 	m_recordUserListWindowListener = null; // listener
	
	/*
	 * constructed function
	 */
	public RecordUserListPopupWindow(Activity context)
	{
		super(context);
		m_seatButton = null;
		m_timerButton = null;
		m_alarmButton = null;
		m_removeButton = null;
		m_cancelButton = null;
		m_recordUserListWindowListener = null;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with no parent, so the width and height set on the popup below decide its size.
		m_menuView = inflater.inflate(
					R.layout.record_userlist_dialog, null);
		setContentView(m_menuView);

		m_seatButton = (Button) m_menuView.findViewById(R.id.seat_button);
		m_timerButton = (Button) m_menuView.findViewById(R.id.timer_button);
		m_alarmButton = (Button) m_menuView.findViewById(R.id.alarm_button);
		m_removeButton = (Button) m_menuView.findViewById(R.id.remove_button);
		m_cancelButton = (Button) m_menuView.findViewById(R.id.cancel_button);
		
		// Option codes are positional (seat 0, timer 1, alarm 2, remove 3), and receivers must
		// switch on these same numbers.
		m_seatButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (m_recordUserListWindowListener != null)
				{
					m_recordUserListWindowListener.sure(0);		// seat
				}
				
				// Runs whether or not a listener is set, so a tap always closes the popup.
				dismiss();
			}
		});
		
		m_timerButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (m_recordUserListWindowListener != null)
				{
					m_recordUserListWindowListener.sure(1);		// add timing
				}
				
				dismiss();
			}
		});
		
		m_alarmButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (m_recordUserListWindowListener != null)
				{
					m_recordUserListWindowListener.sure(2);		// addAlarm
				}
				
				dismiss();
			}
		});
		
		m_removeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (m_recordUserListWindowListener != null)
				{
					m_recordUserListWindowListener.sure(3);		// remove
				}
				
				dismiss();
			}
		});
		
		// Cancel dismisses without calling the listener, so receivers never get a code for it.
		m_cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// ARGB colour: black at alpha 0xb0 (176 of 255), so content behind the popup shows dimly.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		
		// dismiss when the touch is released above the popup layout
		m_menuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout, in the menu view's own coordinates, marks the upper edge
				// of the button panel. event.getY is in the same coordinates, so a release at
				// y=200 with a top of 300 dismisses the popup.
				int height = m_menuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the menu view, including touches inside
				// the panel.
				return true;
			}
		});
	}
	
	/*
	 * set listener
	 */
	public void setRecordUserListWindowListener(RecordUserListWindowListener listener)
	{
		m_recordUserListWindowListener = listener;
	}
	
	/*
	 * set seat title
	 */
	public void setSeatTitile(int id)
	{
		// The id is a string resource id, which setText(int) resolves to text.
		m_seatButton.setText(id);
	}
	
	/*
	 * set timer title
	 */
	public void setTimerTitile(int id)
	{
		m_timerButton.setText(id);
	}
	
	/*
	 * set alarm title
	 */
	public void setAlarmTitile(int id)
	{
		m_alarmButton.setText(id);
	}
	
	/*
	 * receives the chosen option
	 */
	public interface RecordUserListWindowListener
	{
		public void sure(int option);
	}
}
