/*
 * Stand-in for com.github.mikephil.charting.formatter.FillFormatter of the MPAndroidChart
 * library, which no package registry serves: gives the y value a filled line's area reaches down
 * to. LineChart asks it when it draws a data set with fill on.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.LineDataProvider;

public interface FillFormatter {

	float getFillLinePosition(LineDataSet dataSet, LineDataProvider dataProvider);
}
