/*
 * Stand-in for com.github.mikephil.charting.data.LineDataSet of the MPAndroidChart library, which
 * no package registry serves: the entries of one line with the way LineChart draws it (colour,
 * width, curve, fill). Holds those settings so they can be read back. The label, values, circles
 * and highlight indicator are not drawn (the app turns values and circles off), so their setters
 * keep nothing.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.FillFormatter;

import java.util.List;

public class LineDataSet {

	private final List<Entry> mYVals;
	private int mColor = Color.BLUE;
	private int mFillColor = Color.BLUE;
	private int mFillAlpha = 85;
	private float mLineWidth = 1f;
	private boolean mDrawFilled = false;
	private boolean mDrawCubic = false;
	private float mCubicIntensity = 0.2f;
	private FillFormatter mFillFormatter;

	public LineDataSet(List<Entry> yVals, String label) {
		mYVals = yVals;
	}

	public List<Entry> getYVals() {
		return mYVals;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setFillColor(int color) {
		mFillColor = color;
	}

	public int getFillColor() {
		return mFillColor;
	}

	public void setFillAlpha(int alpha) {
		mFillAlpha = alpha;
	}

	public int getFillAlpha() {
		return mFillAlpha;
	}

	public void setLineWidth(float width) {
		// Library clamps width to 0.2..10 and converts dp; stub stores it raw.
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setDrawFilled(boolean filled) {
		mDrawFilled = filled;
	}

	public boolean isDrawFilledEnabled() {
		return mDrawFilled;
	}

	public void setDrawCubic(boolean enabled) {
		mDrawCubic = enabled;
	}

	public boolean isDrawCubicEnabled() {
		return mDrawCubic;
	}

	public void setCubicIntensity(float intensity) {
		// Library clamps intensity to 0.05..1; stub stores it raw.
		mCubicIntensity = intensity;
	}

	public float getCubicIntensity() {
		return mCubicIntensity;
	}

	public void setDrawValues(boolean enabled) {
	}

	public void setValueTextSize(float size) {
	}

	public void setDrawCircles(boolean enabled) {
	}

	public void setCircleColor(int color) {
	}

	public void setCircleSize(float size) {
	}

	public void setDrawCircleHole(boolean enabled) {
	}

	public void setDrawHorizontalHighlightIndicator(boolean enabled) {
	}

	public void setFillFormatter(FillFormatter formatter) {
		mFillFormatter = formatter;
	}

	/** Null while none is set: LineChart then fills down to the bottom of the range. */
	public FillFormatter getFillFormatter() {
		return mFillFormatter;
	}
}
