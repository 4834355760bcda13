/*
 * Stand-in for com.github.mikephil.charting.components.AxisBase of the MPAndroidChart library,
 * which no package registry serves: the settings XAxis and YAxis share. LineChart draws the axis
 * line and labels of an enabled axis from them. It draws no grid lines, so setDrawGridLines keeps
 * nothing.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class AxisBase {

	private boolean mEnabled = true;
	private int mAxisLineColor = Color.GRAY;
	private float mAxisLineWidth = 1f;
	private int mTextColor = Color.BLACK;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	/**
	 * The library draws grid lines by default; here the flag changes nothing.
	 */
	public void setDrawGridLines(boolean enabled) {
	}

	public void setAxisLineColor(int color) {
		mAxisLineColor = color;
	}

	public int getAxisLineColor() {
		return mAxisLineColor;
	}

	public void setAxisLineWidth(float width) {
		mAxisLineWidth = width;
	}

	public float getAxisLineWidth() {
		return mAxisLineWidth;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public int getTextColor() {
		return mTextColor;
	}
}
