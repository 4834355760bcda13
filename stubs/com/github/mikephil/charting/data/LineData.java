/*
 * Stand-in for com.github.mikephil.charting.data.LineData of the MPAndroidChart library, which no
 * package registry serves: the x labels of a chart and its data sets. The value settings go on to
 * every data set, as in the library.
 */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class LineData {

	private final List<String> mXVals;
	private final List<LineDataSet> mDataSets = new ArrayList<LineDataSet>();
	private Typeface mValueTypeface;

	public LineData(List<String> xVals, LineDataSet dataSet) {
		mXVals = xVals;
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
		mValueTypeface = tf;
	}

	public Typeface getValueTypeface() {
		return mValueTypeface;
	}

	public void setValueTextSize(float size) {
		for (LineDataSet set : mDataSets) {
			set.setValueTextSize(size);
		}
	}

	public void setDrawValues(boolean enabled) {
		for (LineDataSet set : mDataSets) {
			set.setDrawValues(enabled);
		}
	}
}
