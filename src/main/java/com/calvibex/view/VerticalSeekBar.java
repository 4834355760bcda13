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

/**
 * Vertical volume slider drawn from three bitmaps: a background, a fill bar scaled to the touch
 * height, and a thumb centred on the touch point.
 */
public class VerticalSeekBar extends View{
	private Context m_context = null;
	private Bitmap m_bkgBitmap = null;
	private Bitmap m_secondBitmap = null;
	private Bitmap m_thumb = null;
	private Paint m_paint = null;
	private int m_offset = 0;
	private float m_startY = 0;
	private Rect m_rect = null;
	private Boolean m_firstDraw = false;
	private int m_headOffset = 3;
	private int m_maxVolume =63;
	
	private VerticalSeekBarListener m_verticalSeekBarListener = null;
	
	public VerticalSeekBar(Context context) {
		super(context);
		m_context = context;
		initData();
	}
	
	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		initData();
	}
	
	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_context = context;
		initData();
	}
	
	public void setVerticalSeekBarListener(VerticalSeekBarListener verticalSeekBarListener){
		m_verticalSeekBarListener = verticalSeekBarListener;
	}
	
	private void initData(){
		 m_bkgBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.volume_background);
		 m_secondBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.volume_second_bkg);
		 m_thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.volume_thumb);
		 
		 m_paint = new Paint();
		 // The fill bar is centred vertically in the background, so this is the gap above it;
		 // everything else is measured from this offset.
		 m_offset = (m_bkgBitmap.getHeight() - m_secondBitmap.getHeight())/2;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(m_paint != null){
			canvas.drawBitmap(m_bkgBitmap, 0, 0,m_paint);
			
			if(m_rect == null){
				m_rect = new Rect(2, 2, m_bkgBitmap.getWidth(), m_bkgBitmap.getHeight());
			}
			
			if(!m_firstDraw){
				m_firstDraw = true;
				
				// On the first draw the fill bar is drawn twice, and the second call at height 0
				// scales to 1 pixel, so only a 1-pixel strip is left at x=1.
				canvas.drawBitmap(scaleBitMap(m_secondBitmap, (int)(m_offset + m_startY - m_thumb.getHeight()/2)),0,m_offset,m_paint);
				canvas.drawBitmap(m_thumb,(m_bkgBitmap.getWidth() - m_thumb.getWidth())/2,m_offset + m_startY - m_thumb.getHeight()/2,m_paint);
				
				canvas.drawBitmap(scaleBitMap(m_secondBitmap,0),1,m_offset,m_paint);
			}else{
				// A negative Y draws nothing, so the last image stays on screen; touches are kept
				// within the travel and never give one.
				if(m_startY >= 0){
					canvas.drawBitmap(scaleBitMap(m_secondBitmap, (int)(m_offset + m_startY - m_thumb.getHeight()/2)),0,m_offset,m_paint);
					canvas.drawBitmap(m_thumb,(m_bkgBitmap.getWidth() - m_thumb.getWidth())/2,m_offset + m_startY - m_thumb.getHeight()/2,m_paint);
					
					// The usable travel runs from the top of the fill bar down to where the thumb
					// centre can reach. The ratio below is reported as the value; it is not clamped
					// here, but touches keep it within 0..1.
					int length = m_offset + m_secondBitmap.getHeight() - m_thumb.getHeight()/2 - m_headOffset;
					int position = (int)(m_offset + m_startY - m_thumb.getHeight()/2);
					if(m_verticalSeekBarListener != null){
						// This runs on every redraw, including redraws caused by setProgress, so a
						// listener that calls setProgress back can loop.
						m_verticalSeekBarListener.valueChange((float)position/length);
					}
				}
			}
		}
	}
	
	/**
	 * The touch Y kept within the travel, so a finger past an end sets that end's value: the
	 * thumb-top position used in onDraw then lies inside (m_headOffset, length], and a redraw is
	 * requested.
	 */
	private float touchY(MotionEvent event){
		return Math.max(m_headOffset + 1 - m_offset + m_thumb.getHeight()/2, Math.min(event.getY(), m_secondBitmap.getHeight() - m_headOffset));
	}
	
	public boolean onTouchEvent (MotionEvent event){
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:{
			BtLog.logOutPut("ACTION_DOWN");
			if(m_verticalSeekBarListener != null){
				m_verticalSeekBarListener.start();
			}
			
			m_startY = touchY(event);
			int pos = (int)(m_offset + m_startY - m_thumb.getHeight()/2);
			if(pos > m_headOffset && pos < (m_offset + m_secondBitmap.getHeight() - m_thumb.getHeight()/2)){
				invalidate();
			}
			
		   break;	
		}
		case MotionEvent.ACTION_UP:{
			BtLog.logOutPut("ACTION_UP");
			m_startY = touchY(event);
			int pos = (int)(m_offset + m_startY - m_thumb.getHeight()/2);
			if(pos > m_headOffset && pos < (m_offset + m_secondBitmap.getHeight() - m_thumb.getHeight()/2)){
				invalidate();
			}
			
			if(m_verticalSeekBarListener != null){
				m_verticalSeekBarListener.stop();
			}
			
		   break;	
		}
		case MotionEvent.ACTION_MOVE:{
			m_startY = touchY(event);
			int pos = (int)(m_offset + m_startY - m_thumb.getHeight()/2);
			if(pos > m_headOffset && pos < (m_offset + m_secondBitmap.getHeight() - m_thumb.getHeight()/2)){
				invalidate();
			}
			
		   break;
		}
		default:
		   break;
		}
		
		// Always consumes the event so MOVE and UP keep arriving after DOWN.
		return true;
	}
	
	// 缩放图片
	private Bitmap scaleBitMap(Bitmap bm, int targetHeight) {
		 
		int width = bm.getWidth();
		int height = bm.getHeight();
		
		int newWidth = width;
		int newHeight = targetHeight;
		
		// createBitmap needs a height of at least 1, so zero or negative heights are raised to 1.
		if(newHeight <= 0){
			newHeight = 1;
		}
		 
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}
	
	/**
	 * Converts the current position back to a 0..m_maxVolume level and only moves the thumb when
	 * it differs, which avoids needless redraws.
	 */
	public void setProgress(int progress){
		int length = m_offset + m_secondBitmap.getHeight() - m_thumb.getHeight()/2 - m_headOffset;
		int position = (int)(m_offset + m_startY - m_thumb.getHeight()/2);
		int volume =  (int)((float)position/length * m_maxVolume);
		if(volume != progress){
			// The touch Y that puts the thumb-top position at length * progress / m_maxVolume,
			// rounded up so that the level read back above is progress again.
			m_startY = (length * progress + m_maxVolume - 1) / m_maxVolume - m_offset + m_thumb.getHeight()/2;
			invalidate();
		}
		
	}
	
	public interface VerticalSeekBarListener{
		public void start();
		public void valueChange(float value);
		public void stop();
	}
	
}
