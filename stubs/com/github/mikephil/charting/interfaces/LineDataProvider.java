/*
 * Stand-in for com.github.mikephil.charting.interfaces.LineDataProvider of the MPAndroidChart
 * library, which no package registry serves: the chart as a FillFormatter sees it.
 */
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider {

	LineData getLineData();
}
