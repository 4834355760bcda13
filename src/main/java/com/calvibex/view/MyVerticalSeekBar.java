package com.calvibex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar turned upright: 0 at the bottom, max (100 unless the layout says otherwise) at the
 * top. The equaliser screen only shows values on it, so it has no touch handling of its own.
 */
public class MyVerticalSeekBar extends SeekBar {

	public MyVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// The bar is laid out as a horizontal SeekBar of swapped size and drawn rotated by -90 degrees.
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// SeekBar lays out its track along the width it is given, so it is given the height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// super measured with swapped specs, so its result is swapped back.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// Together these map a point (x, y) of the horizontal bar to (y, height - x): progress 0
		// at the bottom, max at the top.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	/**
	 * SeekBar places the thumb along getWidth(), which is the short side here; laying the bar out
	 * again puts the thumb along the long side before the redraw.
	 */
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		invalidate();
	}
}
