/*
 * A three-position switch drawn entirely with Canvas shapes: a rounded track, a partial fill, a
 * ring-shaped thumb and small marker bars above the track. onSizeChanged derives the thumb radius
 * and travel distance from the view size and places the thumb for the current position.
 * onTouchEvent drags the thumb and on release snaps it to position 0, 1 or 2, while setProgress
 * sets the position from code. m_value and m_startX are the state that onDraw reads to choose
 * which markers and caps are filled, and setTouch greys the control and stops it reacting to
 * touches.
 */
package com.calvibex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvibex.untils.BtLog;

public class CustomSeekBar extends View {
	private int m_width = 0;
	private int m_height = 0;
	private Paint m_paint = null;
	/**
	 * Thumb circle radius, a quarter of the view height; the track runs vertically from m_radius
	 * to 3*m_radius, so it is half the view's height.
	 */
	private int m_radius = 0;
	private int m_circleBorderWidth = 5;
	private int m_rectBorderWidth = 2;
	private int m_flagRectWidth = 10;
	/**
	 * Thumb offset in pixels from its leftmost place; during a gesture it temporarily holds the
	 * raw touch x.
	 */
	private float m_startX = 0;
	/**
	 * Horizontal travel of the thumb, computed only while still zero, so later size changes keep
	 * the first value.
	 */
	private int m_scrollWidth = 0;
	/**
	 * Snapped position; the code only ever assigns 0, 1 or 2.
	 */
	private int m_value = 0;
	/**
	 * When false, touches are ignored and every shape is painted light grey.
	 */
	private boolean m_isTouch = true;
	private MySeekBarListener m_mySeekBarListener = null;

	public CustomSeekBar(Context context) {
		super(context);
	}
	public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}    
	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setMySeekBarListener(MySeekBarListener listener){
		m_mySeekBarListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		m_width = w;
		m_height = h;
		// Example: a 400x80 view gives radius 20 and travel 400 - 40 - 10 = 350, so the ring's
		// centre moves from x=25 to x=375 and stays inside the view.
		m_radius = m_height/4;
		BtLog.logOutPut("width = " + m_width + "  m_height = " + m_height + "  radius = " + m_radius);
		if(m_scrollWidth == 0){
			m_scrollWidth = m_width - m_radius*2 - m_circleBorderWidth*2;
		}
		// Re-places the thumb for a position set before layout, when setProgress could only use a
		// travel of zero.
		if(m_value == 0){
			m_startX = 0;
			invalidate();
		}else if(m_value == 1){
			m_startX = m_scrollWidth/2;
			invalidate();
		}else if(m_value == 2){
			m_startX = m_scrollWidth;
			invalidate();
		}
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The paint is created once and reused, and each shape resets its colour, style or stroke
		// width, so the order of these set calls before each draw matters.
		if(m_paint == null){
			m_paint = new Paint();
		}
		m_paint.setAntiAlias(true);
		if(m_isTouch){
			m_paint.setColor(Color.argb(255, 111, 192, 174));
		}else{
			m_paint.setColor(Color.argb(255, 240, 240, 240));
		}
		m_paint.setStyle(Style.STROKE);
		// This 2-pixel width is the one used by the outlined markers and the track drawn below.
		m_paint.setStrokeWidth(m_rectBorderWidth);
		m_paint.setStyle(Style.FILL);	
		// Left marker: a bar m_flagRectWidth wide centred on x=m_radius, from a quarter radius
		// down to the track's top; with radius 20 it is (15, 5, 25, 20).
		RectF leftMark = new RectF(m_radius - m_flagRectWidth/2,m_radius/4 * 1, m_radius + m_flagRectWidth/2,m_radius);
		canvas.drawRoundRect(leftMark, 0, m_flagRectWidth/2, m_paint);
		
		// The middle marker is only an outline at position 0 and is filled at positions 1 and 2.
		if(m_value == 0){
			m_paint.setStyle(Style.STROKE);
			RectF middleMark = new RectF((m_width - m_radius*2)/2 + m_radius - m_flagRectWidth/2 - m_rectBorderWidth*2,m_radius/4 * 1, (m_width - m_radius*2)/2 + m_radius + m_flagRectWidth/2 - m_rectBorderWidth*2,m_radius);
			canvas.drawRect(middleMark, m_paint);
		}else{
			m_paint.setStyle(Style.FILL);	
			RectF middleMark = new RectF((m_width - m_radius*2)/2 + m_radius - m_flagRectWidth/2 - m_rectBorderWidth*2,m_radius/4 * 1, (m_width - m_radius*2)/2 + m_radius + m_flagRectWidth/2 - m_rectBorderWidth*2,m_radius);
			canvas.drawRect(middleMark, m_paint);
		}
		
		if(m_value == 2){
			m_paint.setStyle(Style.FILL);
			RectF rightMark = new RectF(m_width -m_radius*2 + m_radius - m_flagRectWidth/2 - m_rectBorderWidth*4,m_radius/4 * 1, m_width -m_radius*2 +  m_radius + m_flagRectWidth/2 - m_rectBorderWidth*4  - m_rectBorderWidth,m_radius);
			canvas.drawRect(rightMark, m_paint);
		}else{
			m_paint.setStyle(Style.STROKE);
			RectF rightMark = new RectF(m_width -m_radius*2 + m_radius - m_flagRectWidth/2 - m_rectBorderWidth*4,m_radius/4 * 1, m_width -m_radius*2 +  m_radius + m_flagRectWidth/2 - m_rectBorderWidth*4 - m_rectBorderWidth,m_radius);
			canvas.drawRect(rightMark, m_paint);
		}
		
		m_paint.setStyle(Style.STROKE);
		// Track outline whose corner radius equals half its height, giving fully rounded ends.
		RectF track = new RectF(m_rectBorderWidth, m_radius, m_width - m_rectBorderWidth*2, m_radius*3);
		canvas.drawRoundRect(track, m_radius, m_radius, m_paint);
		
		// Fills the track's rounded left end for positions 1 and 2; at position 0 a zero-size arc
		// is drawn, which paints nothing visible.
		if(m_value != 0){
			m_paint.setStyle(Style.FILL);
			RectF leftCap = new RectF(m_rectBorderWidth, m_radius, m_radius*2 - m_rectBorderWidth*2, m_radius*3);
			canvas.drawArc(leftCap, 90, 180, true, m_paint);
		}else{
			m_paint.setStyle(Style.STROKE);
			RectF leftCap = new RectF(0, 0, 0, 0);
			canvas.drawArc(leftCap, 90, 180, true, m_paint);
		}
		
		// The right end is filled only at position 2; sweeping 180 degrees from 270 covers the
		// right half of the oval.
		if(m_value == 2){
			m_paint.setStyle(Style.FILL);
			RectF rightCap = new RectF(m_width - m_radius*2 + m_rectBorderWidth, m_radius, m_width - m_rectBorderWidth*2, m_radius*3);
			canvas.drawArc(rightCap, 270, 180, true, m_paint);
		}else{
			m_paint.setStyle(Style.STROKE);
			RectF rightCap = new RectF(0, 0, 0, 0);
			canvas.drawArc(rightCap, 270, 180, true, m_paint);
		}
		
		m_paint.setStyle(Style.FILL);
		m_paint.setStrokeWidth(m_rectBorderWidth);
		if(m_isTouch){
			m_paint.setColor(Color.argb(255, 111, 192, 174));
		}else{
			m_paint.setColor(Color.argb(255, 240, 240, 240));
		}
		
		// Filled part of the track, from near x=m_radius out to the thumb offset; position 2
		// extends it by m_flagRectWidth so it meets the right cap, and any other m_value draws no
		// fill.
		if(m_value == 0){
			canvas.drawRect(m_radius, m_radius, (m_radius) + m_startX, m_radius*3, m_paint);
		}else if(m_value == 1){
			canvas.drawRect(m_radius - m_rectBorderWidth, m_radius, (m_radius) + m_startX, m_radius*3, m_paint);
		}else if(m_value == 2){
			canvas.drawRect(m_radius - m_rectBorderWidth, m_radius, (m_radius) + m_startX + m_flagRectWidth, m_radius*3, m_paint);
		}
		
		m_paint.setStyle(Style.STROKE);
		m_paint.setStrokeWidth(m_circleBorderWidth);
		if(m_isTouch){
			m_paint.setColor(Color.argb(255, 80, 227, 194));
		}else{
			m_paint.setColor(Color.argb(255, 240, 240, 240));
		}
		// The ring's centre sits m_circleBorderWidth right of the radius so its stroke is not
		// clipped at the left edge.
		canvas.drawCircle(m_radius + m_circleBorderWidth + m_startX, m_height/2, m_radius, m_paint);
		
		m_paint.setStyle(Style.FILL);
		// A marker that moves with the thumb, the same size as the fixed markers, so at a snapped
		// position it lands over or close to one of them.
		RectF thumbMark = new RectF(m_radius - m_flagRectWidth/2 + m_startX,m_radius/4 * 1, m_radius + m_flagRectWidth/2+ m_startX,m_radius);
		canvas.drawRect(thumbMark, m_paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Even when disabled, the event is still reported as handled by the return below.
		if(m_isTouch){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(m_mySeekBarListener != null){
					m_mySeekBarListener.start();
				}
				m_startX = event.getX();
				// m_startX takes the new x regardless, but a redraw is only requested inside the
				// travel range.
				if(m_startX > 0 && m_startX < m_scrollWidth){
					invalidate();
					BtLog.logOutPut("ACTION_DOWN = " + m_startX);
				}
				break;
			case MotionEvent.ACTION_UP:
				m_startX = event.getX();
				BtLog.logOutPut("ACTION_UP = " + m_startX);
				if(m_mySeekBarListener != null){
					m_mySeekBarListener.stop();
				}
				// Release snaps by quarters of the travel: with 350, 350/4 is 87 and 87*3 is 261,
				// so x in (0,87] gives 0, (87,261] gives 1 at offset 175, and anything above 261
				// gives 2. stop() has already been called before valueChange.
				if(m_startX > 0 && m_startX <= m_scrollWidth/4){
					m_startX = 0;
					m_value = 0;
					invalidate();
					if(m_mySeekBarListener != null){
						m_mySeekBarListener.valueChange(0);
					}
				}else if (m_startX > (m_scrollWidth/4)  && m_startX <= (m_scrollWidth/4*3)) {
					m_startX = m_scrollWidth/2;
					m_value = 1;
					invalidate();
					if(m_mySeekBarListener != null){
						m_mySeekBarListener.valueChange(1);
					}
				}
				else if (m_startX > (m_scrollWidth/4*3)  && m_startX < m_scrollWidth) {
					m_startX = m_scrollWidth;
					m_value = 2;
					invalidate();
					if(m_mySeekBarListener != null){
						m_mySeekBarListener.valueChange(2);
					}
				}else if (m_startX >= m_scrollWidth) {
					m_startX = m_scrollWidth;
					m_value = 2;
					invalidate();
					if(m_mySeekBarListener != null){
						m_mySeekBarListener.valueChange(2);
					}
				}else if (m_startX <= 0) {
					m_startX = 0;
					m_value = 0;
					invalidate();
					if(m_mySeekBarListener != null){
						m_mySeekBarListener.valueChange(0);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				m_startX = event.getX();
				// Any in-range drag marks position 1, so the middle marker and left cap show
				// filled while dragging.
				if(m_startX > 0 && m_startX < (m_scrollWidth)){
					m_value = 1;
					invalidate();
				}
				break;

			default:
				break;
			}
		}
		return true;
	}
	
	/**
	 * Places the thumb from code without notifying the listener; values other than 0, 1 and 2 are
	 * ignored.
	 */
	public void setProgress(int progress){
		
		BtLog.logOutPut("progress = " + progress);
		if(progress == 0){
			m_value = 0;
			m_startX = 0;
			invalidate();
		}else if(progress == 1){
			m_value = 1;
			m_startX = m_scrollWidth/2;
			invalidate();
		}else if(progress == 2){
			m_value = 2;
			m_startX = m_scrollWidth;
			invalidate();
		}
	}
	
	public boolean isTouch() {
		return m_isTouch;
	}
	public void setTouch(boolean isTouch) {
		this.m_isTouch = isTouch;
		invalidate();
	}

	
	/**
	 * start() fires on each press and stop() on each release; valueChange then reports the snapped
	 * position.
	 */
	public interface MySeekBarListener{
		public void start();
		public void valueChange(int value);
		public void stop();
	}
	
	
}
