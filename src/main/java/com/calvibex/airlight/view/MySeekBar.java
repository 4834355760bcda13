/*
 * A slider view draws three bitmaps: a track centred in the view, a fill cropped from the left to
 * the thumb position, and a thumb. Touch events and setProgress only store an x position in
 * m_startX and request a redraw. onDraw turns that x into a progress from 0 to 1, stores it in
 * m_progress and draws a label above the thumb. On finger lift the listener gets that stored
 * progress scaled to 0..255. initBitmap must load all three bitmaps before drawing or setProgress
 * does anything.
 */
package com.calvibex.airlight.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MySeekBar extends View {
	/**
	 * View size from onSizeChanged; both stay 0 until the first layout, so earlier drawing centres
	 * on 0.
	 */
	private int m_width = 0;
	private int m_height = 0;
	private Paint m_paint = null;
	private Context m_context = null;
	private Bitmap m_bkgBitmap = null;
	private Bitmap m_secondBkgBitmap = null;
	private Bitmap m_thumbBitmap = null;
	/**
	 * Horizontal position in view coordinates, from the last touch or from setProgress; onDraw
	 * maps it onto the track.
	 */
	private float m_startX = 0f;
	private int m_offset = 10;
	/**
	 * Progress from the last onDraw, 0..1 in steps of 0.01; ACTION_UP reads it instead of
	 * recomputing it.
	 */
	private float m_progress = 0f;
	/**
	 * True labels the thumb with 0..255; false labels it with 2700..6500 followed by "k".
	 */
	private boolean m_drawTextPercent = true;
	private MySeekBarListener m_mySeekBarListener = null;

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_context = context;
	}
	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
	}

	public MySeekBar(Context context) {
		super(context);
		m_context = context;
	}
	
	public void setMySeekBarListener(MySeekBarListener mySeekBarListener){
		m_mySeekBarListener = mySeekBarListener;
	}
	
	 protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        m_width = w;
        m_height = h;
     }
	 
	 /**
	  * onDraw checks only the track bitmap for null, so the fill and thumb ids must also decode
	  * whenever the track does.
	  */
	 public void initBitmap(int bkgBitmapId, int secondBkgBitmapId, int thumbBitmapId){
		 m_bkgBitmap = BitmapFactory.decodeResource(m_context.getResources(), bkgBitmapId);
		 m_secondBkgBitmap = BitmapFactory.decodeResource(m_context.getResources(), secondBkgBitmapId);
		 m_thumbBitmap = BitmapFactory.decodeResource(m_context.getResources(), thumbBitmapId);
		 invalidate();
	 }
	 
	 protected void onDraw(Canvas canvas)
	 {
		 super.onDraw(canvas);
		 if(m_bkgBitmap != null)
		 {
			 if(m_paint == null)
			 {
				 m_paint = new Paint();
			 }
			 
			 canvas.drawBitmap(m_bkgBitmap, m_width/2 - m_bkgBitmap.getWidth()/2 , m_height/2- m_bkgBitmap.getHeight()/2, m_paint);
			 // Converts the view x to an offset from the track's left edge: with view width 500
			 // and track 300 the track starts at 100, so a touch at 250 gives x = 150.
			 int x = (int)m_startX - m_width/2 +  m_bkgBitmap.getWidth()/2;
			 // Kept within the travel, so a finger lifted past the right end gives progress 1.
			 x = Math.min(x, m_bkgBitmap.getWidth() - m_thumbBitmap.getWidth()/2);
			 if (x > 0f) 
			 {
				// The travel is the track width minus half the thumb width: with track 300 and
				// thumb 40 it is 280, so x = 140 gives 0.5.
				float value = (float)x/(m_bkgBitmap.getWidth() - m_thumbBitmap.getWidth()/2);
				// Rounded half up, so progress is kept to two decimals, e.g. 0.456
				// becomes 0.46.
				float progress = (float) new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
				m_progress = progress;
				// The fill is cut to end under the thumb's centre; it and the thumb are drawn
				// vertically centred on the track's top edge.
				Bitmap secondBitmap = ImageCropWithRect(m_secondBkgBitmap, x+m_thumbBitmap.getWidth()/2);
				canvas.drawBitmap(secondBitmap, m_width/2 - m_bkgBitmap.getWidth()/2, m_height/2 - m_bkgBitmap.getHeight()/2 - secondBitmap.getHeight()/2, m_paint);
				canvas.drawBitmap(m_thumbBitmap, m_width/2 - m_bkgBitmap.getWidth()/2 + x, m_height/2- m_bkgBitmap.getHeight()/2 - m_thumbBitmap.getHeight()/2, m_paint);
				
				m_paint.setColor(Color.WHITE);
				m_paint.setTextSize(40f);
				if (m_drawTextPercent) {
					// The label is centred on the thumb's left edge with its baseline at the
					// thumb's top; progress 0.5 shows 127.
					canvas.drawText((int) (progress * 255) + "", m_width / 2
							- m_bkgBitmap.getWidth() / 2 + x - getTextWidth(m_paint, (int) (progress * 255) + "")
							/ 2, m_height / 2 - m_bkgBitmap.getHeight() / 2
							- m_thumbBitmap.getHeight() / 2, m_paint);
				} else {
					// The value is 2700 plus progress times 3800, truncated: 0.5 shows 4600k, 1
					// shows 6500k.
					canvas.drawText((int) (progress * 38 * 100 + 2700) + "k", m_width / 2
							- m_bkgBitmap.getWidth() / 2 + x - getTextWidth(m_paint, (int) (progress * 38 * 100 + 2700) + "k")
							/ 2, m_height / 2 - m_bkgBitmap.getHeight() / 2
							- m_thumbBitmap.getHeight() / 2, m_paint);
				}
			}
			else
			{
				// At or left of the track start the progress is 0, and the fill is cropped to 1 px,
				// because createBitmap rejects a zero width.
				m_progress = 0;
				Bitmap secondBitmap = ImageCropWithRect(m_secondBkgBitmap, 1);
				canvas.drawBitmap(secondBitmap, m_width/2 - m_bkgBitmap.getWidth()/2, m_height/2 - m_bkgBitmap.getHeight()/2 - m_secondBkgBitmap.getHeight()/2, m_paint);
				canvas.drawBitmap(m_thumbBitmap, m_width/2 - m_bkgBitmap.getWidth()/2, m_height/2- m_bkgBitmap.getHeight()/2 - m_thumbBitmap.getHeight()/2, m_paint);
			}
		 }
	 }
	 /**
	  * Always returns true so that the view keeps getting the MOVE and UP events of a gesture.
	  */
	 public boolean onTouchEvent(MotionEvent event)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					if(m_mySeekBarListener != null)
					{
						m_mySeekBarListener.start();
					}
					m_startX = event.getX();
					// Redrawn wherever the finger is: onDraw keeps the thumb within the travel and
					// sets the progress that UP reports.
					invalidate();
					break;
				// This case does not redraw, so the value sent is m_progress from the last onDraw:
				// 0.46 sends 117.
				case MotionEvent.ACTION_UP:
					m_startX = event.getX();
					if(m_mySeekBarListener != null)
					{
						m_mySeekBarListener.stop();
					}
					if(m_mySeekBarListener != null)
					{
						int progress = (int)(m_progress * 255);
						m_mySeekBarListener.valueChange(progress);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					m_startX = event.getX();
					invalidate();
					break;
			}
			return true;
		}
	 
	 

	 /**
		 * 截取bitmap
		 */
		public static Bitmap ImageCropWithRect(Bitmap source,int width) {

			Bitmap cropped = null;

			// A null source gives null.
			if(source!=null){
				int height = source.getHeight();
				int cropWidth = width;

				if(width<=0){
					cropWidth = 1;
				}
				
				// Keeps the left width pixels at full height.
				cropped = Bitmap.createBitmap(source, 0 , 0, cropWidth, height, null, false);
			}
			

			return cropped;
		}
		/**
		 * Inverts onDraw's mapping after clamping to 0..1: with view 500, track 300, thumb 40 and
		 * progress 0.5, m_startX becomes 100 + 280 * 0.5 = 240, which onDraw turns back into x =
		 * 140. Needs the bitmaps loaded and the view laid out.
		 */
		public void setProgress(float progress) {
			if(progress <= 0){
				progress = 0;
			}
			if(progress >= 1){
				progress = 1;
			}
			m_startX = m_width/2 - m_bkgBitmap.getWidth()/2 + (m_bkgBitmap.getWidth() - m_thumbBitmap.getWidth()/2) * progress;
			invalidate();
		}

		/**
		 * start is called on finger down; stop and then valueChange, with 0..255, are called on
		 * finger up.
		 */
		public static interface MySeekBarListener {
			void start();
			void valueChange(int value);
			void stop();
		}



		public boolean isDrawTextPercent() {
			return m_drawTextPercent;
		}



		public void setDrawTextPercent(boolean drawTextPercent) {
			this.m_drawTextPercent = drawTextPercent;
		}
		 
		/**
		 * Each character's width is rounded up before summing, so the result can exceed the
		 * unrounded total; null or empty text gives 0.
		 */
		public int getTextWidth(Paint p, String text){  
		    int width = 0;  
		    if (text!=null && text.length() > 0)  
		    {  
		        int len = text.length();  
		        float[] widths = new float[len];  
		        p.getTextWidths(text, widths);  
		        for (int j = 0; j < len; j++)  
		        {  
		            width += (int)Math.ceil(widths[j]);  
		        }  
		    }  
		    return width;  
		} 
}
