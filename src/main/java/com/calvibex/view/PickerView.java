package com.calvibex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.calvibex.light.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: the selected item is drawn large in the middle, its neighbours smaller and fainter
 * above and below, and the list wraps round (after the last item comes the first). A drag or a
 * fling turns the wheel; when it comes to rest on another item the listener is told.
 * m_currentSelected is the index into the list given to setData; the time screens fill it with
 * 0..23 and 00..59, so the index is the hour or minute itself.
 */
public class PickerView extends View {
	// Items shown at once: the selected one and two on each side.
	private static final int SHOW_COUNT = 5;
	/**
	 * Milliseconds.
	 */
	private static final int SETTLE_DURATION = 200;

	private List<String> m_dataList = new ArrayList<String>();
	private int m_currentSelected = 0;
	// The selection when the user touched the wheel; the listener fires only if it changed.
	private int m_startSelected = 0;
	private boolean m_isMoving = false;
	private boolean m_isSettling = false;
	private boolean m_canTouch = true;
	private boolean m_is24 = true;
	private onSelectListener m_selectListener = null;

	private Paint m_paint = null;
	private int m_selectColor = 0;
	private int m_unselectColor = 0;
	private float m_itemHeight = 0;
	// How far the wheel is turned off the selected item, at most half an item either way.
	private float m_moveLen = 0;
	private float m_lastY = 0;

	private Scroller m_scroller = null;
	private int m_lastScrollY = 0;
	private VelocityTracker m_velocityTracker = null;
	private int m_minFlingVelocity = 0;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paint.setTextAlign(Paint.Align.CENTER);
		m_selectColor = getResources().getColor(R.color.picker_select_color);
		m_unselectColor = getResources().getColor(R.color.picker_unselect_color);
		m_scroller = new Scroller(context);
		m_minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setData(List<String> data) {
		// The list is kept as given, so later changes to it show on the next draw. An empty list
		// draws nothing and ignores touches.
		m_dataList = data;
		m_currentSelected = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		m_selectListener = listener;
	}

	public int getmCurrentSelected() {
		return m_currentSelected;
	}

	/**
	 * Shows the item at index; unlike a user's turn this does not call the listener.
	 */
	public void setSelected(int index) {
		// index must lie in 0..size-1: drawing wraps it, but get(m_currentSelected) at the end of
		// a turn does not.
		m_currentSelected = index;
		m_moveLen = 0;
		invalidate();
	}

	/**
	 * false shows the hours 0..23 on a 12-hour face (0 and 12 as 12); the data and the index stay
	 * as they are.
	 */
	public void set24Model(boolean is24) {
		m_is24 = is24;
		invalidate();
	}

	public void setTouch(boolean canTouch) {
		m_canTouch = canTouch;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 250 px high gives 50 px an item.
		m_itemHeight = h / (float) SHOW_COUNT;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = m_dataList.size();
		if (size == 0) {
			return;
		}
		float centerY = getHeight() / 2.0f;
		float maxTextSize = m_itemHeight * 0.8f;
		// One extra item on each side comes into view while the wheel turns.
		for (int i = -SHOW_COUNT / 2 - 1; i <= SHOW_COUNT / 2 + 1; i++) {
			float y = centerY + i * m_itemHeight + m_moveLen;
			// 1 in the middle, 0 at the top and bottom edge.
			float scale = Math.max(0, 1 - Math.abs(y - centerY) / centerY);
			m_paint.setTextSize(maxTextSize * (0.5f + 0.5f * scale));
			// While turning, only the item within half an item of the middle has the selected
			// colour.
			m_paint.setColor(Math.abs(y - centerY) < m_itemHeight / 2 ? m_selectColor : m_unselectColor);
			m_paint.setAlpha((int) (255 * (0.3f + 0.7f * scale)));
			// Java's % keeps the sign, so size is added back: (0 - 3) % 24 is -3, then 21.
			String text = m_dataList.get(((m_currentSelected + i) % size + size) % size);
			if (!m_is24) {
				// Needs numeric items: "13" shows 1, "0" shows 12; text that is no number throws.
				int hour = Integer.parseInt(text) % 12;
				text = "" + (hour == 0 ? 12 : hour);
			}
			FontMetrics fm = m_paint.getFontMetrics();
			// ascent is negative, so this puts the glyphs' middle on y.
			canvas.drawText(text, getWidth() / 2.0f, y - (fm.ascent + fm.descent) / 2, m_paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!m_canTouch || m_dataList.size() == 0) {
			return false;
		}
		if (m_velocityTracker == null) {
			m_velocityTracker = VelocityTracker.obtain();
		}
		m_velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops a turning wheel; the change is then counted from where that turn began.
			m_scroller.forceFinished(true);
			removeCallbacks(m_scrollRunnable);
			m_isSettling = false;
			// m_isMoving stays set through fling and settle, so a touch during either keeps the
			// first start.
			if (!m_isMoving) {
				m_isMoving = true;
				m_startSelected = m_currentSelected;
			}
			m_lastY = event.getY();
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			moveBy(event.getY() - m_lastY);
			m_lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Pixels per second, as fling() expects.
			m_velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) m_velocityTracker.getYVelocity();
			m_velocityTracker.recycle();
			m_velocityTracker = null;
			m_lastScrollY = 0;
			if (Math.abs(velocity) > m_minFlingVelocity) {
				// Bounds of half the int range leave the fling free while the difference of two
				// positions still fits an int.
				m_scroller.fling(0, 0, 0, velocity, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
			} else {
				m_isSettling = true;
				// Scroller positions start at 0 each time; m_lastScrollY was reset so the first
				// frame's delta is right.
				m_scroller.startScroll(0, 0, 0, Math.round(-m_moveLen), SETTLE_DURATION);
			}
			postOnAnimation(m_scrollRunnable);
			break;
		}
		return true;
	}

	/**
	 * Turns the wheel by dy pixels (down is positive, bringing the items above towards the
	 * middle); each half item passed moves the selection by one.
	 */
	private void moveBy(float dy) {
		int size = m_dataList.size();
		m_moveLen += dy;
		// Each half item passed moves the selection: with 50 px items a drag of +30 selects the
		// item above and leaves m_moveLen at -20. The loop covers several items in one fast frame.
		while (m_moveLen > m_itemHeight / 2) {
			m_currentSelected = (m_currentSelected - 1 + size) % size;
			m_moveLen -= m_itemHeight;
		}
		while (m_moveLen < -m_itemHeight / 2) {
			m_currentSelected = (m_currentSelected + 1) % size;
			m_moveLen += m_itemHeight;
		}
		invalidate();
	}

	// Runs a fling, then the settle onto the nearest item, frame by frame.
	private Runnable m_scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (m_scroller.computeScrollOffset()) {
				int y = m_scroller.getCurrY();
				moveBy(y - m_lastScrollY);
				m_lastScrollY = y;
				if (!m_scroller.isFinished()) {
					postOnAnimation(this);
					return;
				}
			}
			// A fling is always followed by a settle; only after the settle is the wheel at rest.
			if (!m_isSettling) {
				m_isSettling = true;
				m_lastScrollY = 0;
				m_scroller.startScroll(0, 0, 0, Math.round(-m_moveLen), SETTLE_DURATION);
				postOnAnimation(this);
				return;
			}
			m_isSettling = false;
			m_isMoving = false;
			// Drops what rounding left of the offset.
			m_moveLen = 0;
			invalidate();
			// A turn that comes back to the starting item, even a full turn, does not call the
			// listener.
			if (m_currentSelected != m_startSelected && m_selectListener != null) {
				m_selectListener.onSelect(m_dataList.get(m_currentSelected));
			}
		}
	};

	public interface onSelectListener {
		void onSelect(String text);
	}
}
