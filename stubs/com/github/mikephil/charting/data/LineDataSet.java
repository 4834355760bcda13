/*
 * Stand-in for com.github.mikephil.charting.data.LineDataSet of the MPAndroidChart library, which
 * no package registry serves: the entries of one line with the way LineChart draws it (colour,
 * width, curve, fill). Holds what it is given so it can be read back. Circles and values are
 * kept but not drawn: the app turns both off.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.FillFormatter;

import java.util.List;

public class LineDataSet {

	private final List<Entry> mYVals;
	private final String mLabel;
	private int mColor = Color.BLUE;
	private int mFillColor = Color.BLUE;
	private int mFillAlpha = 85;
	private float mLineWidth = 1f;
	private boolean mDrawFilled = false;
	private boolean mDrawCubic = false;
	private float mCubicIntensity = 0.2f;
	private boolean mDrawValues = true;
	private float mValueTextSize = 17f;
	private boolean mDrawCircles = true;
	private int mCircleColor = Color.BLUE;
	private float mCircleSize = 4f;
	private boolean mDrawCircleHole = true;
	private boolean mDrawHorizontalHighlightIndicator = true;
	private FillFormatter mFillFormatter;

	public LineDataSet(List<Entry> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
	}

	public List<Entry> getYVals() {
		return mYVals;
	}

	public String getLabel() {
		return mLabel;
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
		mCubicIntensity = intensity;
	}

	public float getCubicIntensity() {
		return mCubicIntensity;
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return mDrawValues;
	}

	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	public void setDrawCircles(boolean enabled) {
		mDrawCircles = enabled;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	public void setCircleSize(float size) {
		mCircleSize = size;
	}

	public void setDrawCircleHole(boolean enabled) {
		mDrawCircleHole = enabled;
	}

	public void setDrawHorizontalHighlightIndicator(boolean enabled) {
		mDrawHorizontalHighlightIndicator = enabled;
	}

	public void setFillFormatter(FillFormatter formatter) {
		mFillFormatter = formatter;
	}

	/** Null while none is set: LineChart then fills down to the bottom of the range. */
	public FillFormatter getFillFormatter() {
		return mFillFormatter;
	}
}
