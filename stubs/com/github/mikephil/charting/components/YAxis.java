/*
 * Stand-in for com.github.mikephil.charting.components.YAxis of the MPAndroidChart library, which
 * no package registry serves. Keeps the settings LineChart scales and labels the values by: the
 * range starts at zero while startAtZero is on (as it is at first), and its top is the axis
 * maximum once one is set, the data's largest value until then. LineChart always draws labelCount
 * labels, so setLabelCount does not keep force.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	private int mLabelCount = 6;
	private boolean mStartAtZero = true;
	private float mAxisMaxValue = Float.NaN;

	public void setLabelCount(int count, boolean force) {
		// Library clamps count to 2..25; stub keeps any count.
		mLabelCount = count;
	}

	public int getLabelCount() {
		return mLabelCount;
	}

	public void setStartAtZero(boolean startAtZero) {
		mStartAtZero = startAtZero;
	}

	public boolean isStartAtZeroEnabled() {
		return mStartAtZero;
	}

	public void setAxisMaxValue(float max) {
		mAxisMaxValue = max;
	}

	/** NaN while no maximum is set. */
	public float getAxisMaxValue() {
		return mAxisMaxValue;
	}
}
