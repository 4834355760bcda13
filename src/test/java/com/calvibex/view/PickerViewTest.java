package com.calvibex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickerViewTest {
	private PickerView m_picker;
	private final List<String> m_heard = new ArrayList<String>();
	private final List<Integer> m_indexInCallback = new ArrayList<Integer>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		m_picker = new PickerView(activity, null);
		// 250 px high shows five items of 50 px
		activity.setContentView(m_picker, new ViewGroup.LayoutParams(100, 250));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> hours = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			hours.add("" + i);
		}
		m_picker.setData(hours);
		m_picker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				m_heard.add(text);
				m_indexInCallback.add(m_picker.getmCurrentSelected());
			}
		});
	}

	/** Drags up by two items, slowly (no fling), and lets the wheel settle. */
	private void dragUpTwoItems() {
		long t = SystemClock.uptimeMillis();
		m_picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 125, 0));
		m_picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 50, 75, 0));
		m_picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, 25, 0));
		m_picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 50, 25, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void indexIsTheHourAndOnlyAUserTurnCallsTheListener() {
		m_picker.setSelected(5);
		assertEquals(5, m_picker.getmCurrentSelected());
		assertTrue(m_heard.isEmpty());

		dragUpTwoItems();
		assertEquals(7, m_picker.getmCurrentSelected());
		assertEquals(1, m_heard.size());
		assertEquals("7", m_heard.get(0));
		assertEquals(7, (int) m_indexInCallback.get(0));

		// Wrapping past the end keeps the index the hour: 23 then 0
		m_picker.setSelected(22);
		dragUpTwoItems();
		assertEquals(0, m_picker.getmCurrentSelected());
	}

	@Test
	public void setTouchFalseKeepsTheSelection() {
		m_picker.setSelected(5);
		m_picker.setTouch(false);
		dragUpTwoItems();
		assertEquals(5, m_picker.getmCurrentSelected());
		assertTrue(m_heard.isEmpty());

		m_picker.setTouch(true);
		dragUpTwoItems();
		assertEquals(7, m_picker.getmCurrentSelected());
	}
}
