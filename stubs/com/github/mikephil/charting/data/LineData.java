/*
 * Stand-in for com.github.mikephil.charting.data.LineData of the MPAndroidChart library, which no
 * package registry serves: the x labels of a chart and its data sets. The LineChart stand-in draws
 * no values, so the value settings keep nothing.
 */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class LineData {

	private final List<String> mXVals;
	private final List<LineDataSet> mDataSets = new ArrayList<LineDataSet>();

	public LineData(List<String> xVals, LineDataSet dataSet) {
		mXVals = xVals;
		// Library throws if entries outnumber labels; stub doesn't.
		mDataSets.add(dataSet);
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public List<LineDataSet> getDataSets() {
		return mDataSets;
	}

	/** May be null: the app passes its font before it has loaded it. */
	public void setValueTypeface(Typeface tf) {
	}

	public void setValueTextSize(float size) {
	}

	public void setDrawValues(boolean enabled) {
	}
}
