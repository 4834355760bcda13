/*
 * A three-position slider drawn from three decoded bitmaps: a background track, a progress strip
 * stretched to the thumb, and the thumb image. Every constructor decodes the bitmaps through
 * initData, so they exist before any draw or touch. onTouchEvent moves the thumb to the touch x
 * and on release snaps it to one of three places measured against the background bitmap's width
 * rather than the view's. m_startX is the state shared by touch handling, setProgress and onDraw,
 * and the listener hears start, stop and valueChange.
 */
package com.calvibex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvibex.light.R;
import com.calvibex.untils.BtLog;

public class MySeekBar extends View {
	private Context m_context = null;
	private Bitmap m_bkgBitmap = null;
	private Bitmap m_secondBitmap = null;
	private Bitmap m_thumb = null;
	private Paint m_paint = null;
	/**
	 * Lets the thumb's rightmost place overhang the background's right end by this many pixels.
	 */
	private int m_offset = 10;
	private float m_startX = 0;
	private Rect m_rect = null;
	/**
	 * The first draw ignores m_startX and shows the start position, so a setProgress made before
	 * it only appears on a later redraw.
	 */
	private Boolean m_firstDraw = false;
	private int m_headOffset = 3;
	private int m_width = 0;
	private int m_height = 0;
	/**
	 * Last snapped position reported to the listener; only a release sets it.
	 */
	private int m_value = 0;
	private MySeekBarListener m_mySeekBarListener = null;
	
	public MySeekBar(Context context) {
		super(context);
		m_context = context;
		initData();
	}

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_context = context;
		initData();
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		initData();
	}
	
	public void setMySeekBarListener(MySeekBarListener listener){
		m_mySeekBarListener = listener;
	}
	
	private void initData(){
		m_bkgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sensitive_bkg);
		m_secondBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sensitive_second_bkg);
		m_thumb = BitmapFactory.decodeResource(getResources(), R.drawable.sensitive_thumb);
		m_paint = new Paint();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		m_width = w;
		m_height = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(m_paint != null){
			
			// Background is left-aligned and centred vertically in the view.
			canvas.drawBitmap(m_bkgBitmap, 0, m_height/2 - m_bkgBitmap.getHeight()/2, m_paint);
			if(!m_firstDraw){
				m_firstDraw = true;
				// First draw: the strip is stretched to half the thumb's width and the thumb sits
				// at x=0, nudged 2 pixels up.
				canvas.drawBitmap(scaleBitMap(m_secondBitmap, m_thumb.getWidth()/2), 1, m_height/2 - m_secondBitmap.getHeight()/2, m_paint);
				canvas.drawBitmap(m_thumb, 0, m_height/2 - m_thumb.getHeight()/2 - 2, m_paint);
			}else if(m_startX >= 0){
				canvas.drawBitmap(scaleBitMap(m_secondBitmap, (int)m_startX + m_thumb.getWidth()/2), 0, m_height/2 - m_secondBitmap.getHeight()/2, m_paint);
				canvas.drawBitmap(m_thumb, m_startX, m_height/2 - m_thumb.getHeight()/2 - 2, m_paint);
			}else if(m_value == 0){
				
			}else if(m_value == 1){
				
			}else if(m_value == 2){
				
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(m_mySeekBarListener != null){
				m_mySeekBarListener.start();
			}
			m_startX = event.getX();
			// Right limit: background width minus thumb width plus m_offset, the same place the
			// right snap uses.
			if(m_startX > 0 && m_startX < m_bkgBitmap.getWidth() - m_thumb.getWidth() + m_offset){
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			m_startX = event.getX();
			BtLog.logOutPut("ACTION_UP   x = " + m_startX + "  widht = " + m_bkgBitmap.getWidth());
			if(m_mySeekBarListener != null){
				m_mySeekBarListener.stop();
			}
			// With a 300-pixel background: x in (0,75] snaps to 0, (75,225] to offset 150, and
			// above 225 to 300 minus thumb width plus 10; position 1 places the thumb's left edge,
			// not its centre, at the midpoint.
			if(m_startX > 0 && m_startX <= m_bkgBitmap.getWidth()/4){
				m_startX = 0;
				m_value = 0;
				invalidate();
				if(m_mySeekBarListener != null){
					m_mySeekBarListener.valueChange(0);
				}
			}else if (m_startX > (m_bkgBitmap.getWidth()/4)  && m_startX <= (m_bkgBitmap.getWidth()/4*3)) {
				m_startX = m_bkgBitmap.getWidth()/2;
				m_value = 1;
				invalidate();
				if(m_mySeekBarListener != null){
					m_mySeekBarListener.valueChange(1);
				}
			}
			else if (m_startX > (m_bkgBitmap.getWidth()/4*3)  && m_startX < m_bkgBitmap.getWidth()) {
				m_startX = m_bkgBitmap.getWidth() - m_thumb.getWidth() + m_offset;
				m_value = 2;
				invalidate();
				if(m_mySeekBarListener != null){
					m_mySeekBarListener.valueChange(2);
				}
			}else if (m_startX >= m_bkgBitmap.getWidth()) {
				m_startX = m_bkgBitmap.getWidth() - m_thumb.getWidth() + m_offset;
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
			if(m_startX > 0 && m_startX < (m_bkgBitmap.getWidth() - m_thumb.getWidth() + m_offset)){
				invalidate();
			}
			break;

		default:
			break;
		}
		return true;
	}
	
	/**
	 * Returns a copy stretched horizontally to targetWidth with unchanged height, since
	 * scaleHeight works out to 1; a non-positive target becomes 1 pixel so the scale stays
	 * positive.
	 */
	private Bitmap scaleBitMap(Bitmap bm, int targetWidth){
		int width = bm.getWidth();
		int height = bm.getHeight();
		int newHeight = height;
		int newWidth;
		if(targetWidth <= 0){
			newWidth = 1;
		}else{
			newWidth = targetWidth;
		}
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    // CREATE A MATRIX FOR THE MANIPULATION
	    Matrix matrix = new Matrix();
	    // RESIZE THE BIT MAP
	    matrix.postScale(scaleWidth, scaleHeight);

	    // "RECREATE" THE NEW BITMAP
	    return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}
	
	/**
	 * Moves only the thumb, using the same places as the release snap; m_value is left unchanged
	 * and the listener is not called.
	 */
	public void setProgress(int progress){
		if(progress == 0){
			m_startX = 0;
			invalidate();
		}else if(progress == 1){
			m_startX = m_bkgBitmap.getWidth()/2;
			invalidate();
		}else if(progress == 2){
			m_startX = m_bkgBitmap.getWidth() - m_thumb.getWidth() + m_offset;
			invalidate();
		}
	}
	
	/**
	 * start() fires on each press and stop() on each release, before valueChange reports the
	 * snapped position.
	 */
	public interface MySeekBarListener{
		public void start();
		public void valueChange(int value);
		public void stop();
	}
	
	
}
