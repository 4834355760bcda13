package com.calvibex.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {
	private PullToRefreshListView m_list;
	private int m_refreshes = 0;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		m_list = new PullToRefreshListView(activity, null);
		m_list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		m_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				m_refreshes++;
			}
		});
		activity.setContentView(m_list);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void headerIsRowZero() {
		assertEquals(1, m_list.getHeaderViewsCount());
		assertEquals("a", m_list.getItemAtPosition(1));
	}

	@Test
	public void clickRefreshAndPullReleaseCallTheListener() {
		m_list.clickRefresh();
		assertEquals(1, m_refreshes);
		m_list.onRefreshComplete();
		m_list.onRefreshComplete();

		long t = SystemClock.uptimeMillis();
		m_list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		m_list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 200, 0));
		m_list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 50, 900, 0));
		m_list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 900, 0));
		assertEquals(2, m_refreshes);

		// A short pull that is let go before the header is out does not refresh
		m_list.onRefreshComplete();
		t = SystemClock.uptimeMillis();
		m_list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		m_list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 16, 0));
		m_list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 16, 0));
		assertEquals(2, m_refreshes);
	}
}
