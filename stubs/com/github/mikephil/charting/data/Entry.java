/*
 * Stand-in for com.github.mikephil.charting.data.Entry of the MPAndroidChart library, which no
 * package registry serves: one value of a line and the x index it stands at.
 */
package com.github.mikephil.charting.data;

public class Entry {

	private final float mVal;
	private final int mXIndex;

	public Entry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}

	public float getVal() {
		return mVal;
	}

	public int getXIndex() {
		return mXIndex;
	}
}
