package com.calvibex.airlight.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager whose pages lie one below the other, each the size of the pager. A vertical drag moves
 * them; on release they settle on the nearest page, or a fling goes on to the next one, and the
 * listener's onPageSelected hears the new page. It takes a support-v4 PagerAdapter and asks it
 * for all its pages at once (the air screen has three fixed chart pages); horizontal drags are
 * left to the pages.
 */
public class VerticalViewPager extends ViewGroup {
	private static final int SETTLE_DURATION = 300;

	private PagerAdapter m_adapter = null;
	// The adapter's object for each position.
	private List<Object> m_items = new ArrayList<Object>();
	private int m_curItem = 0;
	private ViewPager.OnPageChangeListener m_onPageChangeListener = null;

	private Scroller m_scroller = null;
	private VelocityTracker m_velocityTracker = null;
	private int m_touchSlop = 0;
	private int m_minFlingVelocity = 0;
	private float m_downX = 0;
	private float m_downY = 0;
	private float m_lastY = 0;
	private boolean m_isBeingDragged = false;

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		m_touchSlop = configuration.getScaledTouchSlop();
		m_minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setAdapter(PagerAdapter adapter) {
		m_adapter = adapter;
		// Every page is instantiated here, and none is destroyed later. Children come only from
		// the adapter; onLayout finds each one by isViewFromObject.
		m_adapter.startUpdate(this);
		for (int i = 0; i < m_adapter.getCount(); i++) {
			m_items.add(m_adapter.instantiateItem(this, i));
		}
		m_adapter.finishUpdate(this);
		requestLayout();
	}

	public void setCurrentItem(int item) {
		m_scroller.abortAnimation();
		setCurrentItemInternal(item);
		// Before the first layout getHeight() is 0, so this scrolls to 0. onLayout scrolls to
		// m_curItem once the size is known.
		scrollTo(0, m_curItem * getHeight());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		m_onPageChangeListener = listener;
	}

	private void setCurrentItemInternal(int item) {
		// The item is clamped to 0..size-1. With no items, min gives -1 and max turns it into 0.
		item = Math.max(0, Math.min(item, m_items.size() - 1));
		if (item != m_curItem) {
			m_curItem = item;
			if (m_onPageChangeListener != null) {
				// The listener hears only a real change; settling back on the same page reports
				// nothing.
				m_onPageChangeListener.onPageSelected(item);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Every page is forced to exactly the pager's size. The paging sums below rely on this.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			for (int position = 0; position < m_items.size(); position++) {
				if (m_adapter.isViewFromObject(child, m_items.get(position))) {
					// Page p covers p*height..(p+1)*height. With height 800, page 2 spans
					// 1600..2400.
					child.layout(0, position * height, width, (position + 1) * height);
				}
			}
		}
		// While a settle is running, layout leaves the scroll alone so the animation is not cut
		// short.
		if (m_scroller.isFinished()) {
			scrollTo(0, m_curItem * height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_downX = ev.getX();
			m_downY = ev.getY();
			m_lastY = m_downY;
			// A touch on pages still settling catches them.
			m_isBeingDragged = !m_scroller.isFinished();
			m_scroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - m_downX);
			float dy = Math.abs(ev.getY() - m_downY);
			// The gesture is taken only past the slop and only when it is more vertical than
			// horizontal, so sideways swipes stay with the pages.
			if (dy > m_touchSlop && dy > dx) {
				m_isBeingDragged = true;
				m_lastY = ev.getY();
				// This stops outer scrolling parents from taking the rest of the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_isBeingDragged = false;
			break;
		}
		if (m_isBeingDragged) {
			// The tracker is fed here too, so a fling measured in onTouchEvent includes the start.
			trackVelocity(ev);
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return m_isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (m_adapter == null || m_items.size() == 0) {
			return false;
		}
		trackVelocity(ev);
		// A DOWN was already taken in onInterceptTouchEvent, which a ViewGroup always calls first.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// When no child takes the touch, events come here directly, so the slop is checked
			// again.
			if (!m_isBeingDragged && Math.abs(ev.getY() - m_downY) > m_touchSlop) {
				m_isBeingDragged = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (m_isBeingDragged) {
				int maxY = (m_items.size() - 1) * getHeight();
				// A finger moving down lowers scrollY and shows the page above. The result is
				// clamped to 0..maxY; with three pages of 800, maxY is 1600.
				float y = getScrollY() + m_lastY - ev.getY();
				scrollTo(0, (int) Math.max(0, Math.min(maxY, y)));
			}
			m_lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Without a drag the pages go back to the current one, e.g. after a touch stopped them.
			int height = getHeight();
			int target = m_curItem;
			if (m_isBeingDragged) {
				// The units are 1000, i.e. pixels per second, the same unit as the minimum fling
				// velocity.
				m_velocityTracker.computeCurrentVelocity(1000);
				float velocity = m_velocityTracker.getYVelocity();
				if (Math.abs(velocity) > m_minFlingVelocity && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					// A fling down shows the page above, a fling up the page below.
					target = velocity > 0 ? getScrollY() / height : getScrollY() / height + 1;
				} else {
					// This rounds to the nearest page: scrollY 1000 gives (1000+400)/800 = 1, and
					// 1250 gives 2.
					target = (getScrollY() + height / 2) / height;
				}
			}
			setCurrentItemInternal(target);
			// The settle covers the remaining distance to the chosen page in SETTLE_DURATION ms.
			m_scroller.startScroll(0, getScrollY(), 0, m_curItem * height - getScrollY(), SETTLE_DURATION);
			postOnAnimation(m_settleRunnable);
			m_isBeingDragged = false;
			// trackVelocity at the top of this method guarantees a tracker here. It is recycled
			// after every gesture, and the next event obtains a new one.
			m_velocityTracker.recycle();
			m_velocityTracker = null;
			break;
		}
		return true;
	}

	private void trackVelocity(MotionEvent ev) {
		if (m_velocityTracker == null) {
			m_velocityTracker = VelocityTracker.obtain();
		}
		m_velocityTracker.addMovement(ev);
	}

	// Moves the pages frame by frame until the settle is done.
	private Runnable m_settleRunnable = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset turns false once the settle ends or is aborted, which stops the
			// reposting.
			if (m_scroller.computeScrollOffset()) {
				scrollTo(0, m_scroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};
}
