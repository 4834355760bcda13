package com.calvibex.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.calvibex.light.R;

import java.util.Calendar;

/**
 * Analog clock showing the current time: a dial with an hour and a minute hand on top. The three
 * drawables come from the dial, hand_hour and hand_minute attributes, or else the clock_* art.
 * Each hand is drawn like the dial, centred and pointing to 12, then rotated about the centre.
 */
public class AnalogClock extends View {
	private Drawable m_dial = null;
	private Drawable m_hourHand = null;
	private Drawable m_minuteHand = null;

	// Time ticks come once a minute; the time itself is read again on each draw.
	private BroadcastReceiver m_timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			invalidate();
		}
	};

	public AnalogClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnalogClock);
		m_dial = a.getDrawable(R.styleable.AnalogClock_dial);
		m_hourHand = a.getDrawable(R.styleable.AnalogClock_hand_hour);
		m_minuteHand = a.getDrawable(R.styleable.AnalogClock_hand_minute);
		a.recycle();
		if (m_dial == null) {
			m_dial = context.getResources().getDrawable(R.drawable.clock_dial);
		}
		if (m_hourHand == null) {
			m_hourHand = context.getResources().getDrawable(R.drawable.clock_hour);
		}
		if (m_minuteHand == null) {
			m_minuteHand = context.getResources().getDrawable(R.drawable.clock_minute);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		// ACTION_TIME_TICK reaches only receivers registered in code. This registration and the
		// unregister on detach must stay paired; unregistering a receiver that is not registered
		// throws.
		getContext().registerReceiver(m_timeReceiver, filter);
		// The time may have moved while the view was detached.
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(m_timeReceiver);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content takes the dial's own size.
		int width = Math.max(m_dial.getIntrinsicWidth(), getSuggestedMinimumWidth());
		int height = Math.max(m_dial.getIntrinsicHeight(), getSuggestedMinimumHeight());
		// An exact or at-most size from the parent wins over the dial's size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int x = getWidth() / 2;
		int y = getHeight() / 2;
		int w = m_dial.getIntrinsicWidth();
		int h = m_dial.getIntrinsicHeight();
		canvas.save();
		// A dial larger than the view is scaled down, hands included.
		if (w > getWidth() || h > getHeight()) {
			// The scale is taken about the centre: a 400x400 dial in a 200x300 view is drawn at
			// 0.5.
			float scale = Math.min((float) getWidth() / w, (float) getHeight() / h);
			canvas.scale(scale, scale, x, y);
		}
		Calendar calendar = Calendar.getInstance();
		// Seconds place the minute hand between marks: at 10:30:30 minute is 30.5 (183 degrees)
		// and hour about 10.51 (315.25 degrees).
		float minute = calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) / 60.0f;
		// Calendar.HOUR runs 0..11, so noon and midnight both point to 12.
		float hour = calendar.get(Calendar.HOUR) + minute / 60.0f;
		// Drawn in this order, so the minute hand lies over the hour hand and both over the dial.
		drawCentered(canvas, m_dial, x, y, 0);
		drawCentered(canvas, m_hourHand, x, y, hour / 12.0f * 360.0f);
		drawCentered(canvas, m_minuteHand, x, y, minute / 60.0f * 360.0f);
		canvas.restore();
	}

	private void drawCentered(Canvas canvas, Drawable drawable, int x, int y, float degrees) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// A drawable without a size of its own, e.g. a plain colour, fills the view.
		if (w <= 0 || h <= 0) {
			w = getWidth();
			h = getHeight();
		}
		canvas.save();
		canvas.rotate(degrees, x, y);
		// w - w / 2 keeps odd sizes whole: w = 5 spans x - 2 to x + 3.
		drawable.setBounds(x - w / 2, y - h / 2, x + w - w / 2, y + h - h / 2);
		drawable.draw(canvas);
		canvas.restore();
	}
}
