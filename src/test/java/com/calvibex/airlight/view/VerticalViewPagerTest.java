/*
 * Checks that VerticalViewPager stacks its pages top to bottom and turns an upward drag into the
 * next page. An anonymous adapter supplies three plain views, and a listener records every
 * onPageSelected index. The pager is laid out 100 wide and 300 tall, then dragged 200 px upward
 * over 1.5 s, two thirds of a page. Idling the looper for a second lets the settle scroll finish.
 */
package com.calvibex.airlight.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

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
public class VerticalViewPagerTest {

	@Test
	public void anUpwardDragShowsTheNextPageAndReportsIt() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VerticalViewPager pager = new VerticalViewPager(activity, null);
		// Three pages added to the pager by the adapter, as the air screen's MyPageAdapter does
		pager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = new View(activity);
				container.addView(view);
				return view;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return 3;
			}
		});
		pager.setCurrentItem(0);
		final List<Integer> selected = new ArrayList<Integer>();
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int i) {
				selected.add(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		activity.setContentView(pager, new ViewGroup.LayoutParams(100, 300));
		shadowOf(Looper.getMainLooper()).idle();
		// The second child starts one page height (300) below the first, which shows the pages are
		// laid out vertically rather than side by side.
		assertEquals(300, pager.getChildAt(1).getTop());

		// A slow drag of two thirds of a page upwards
		long t = SystemClock.uptimeMillis();
		// The finger moves from y 250 to y 50, and the drag ends with ACTION_UP at y 50.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 250, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 50, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, 50, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 50, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Exactly one selection, of page 1, and a scroll of one page height (1 × 300).
		assertEquals(1, selected.size());
		assertEquals(1, (int) selected.get(0));
		assertEquals(300, pager.getScrollY());
	}
}
