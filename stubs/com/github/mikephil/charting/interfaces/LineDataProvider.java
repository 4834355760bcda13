/*
 * Stand-in for com.github.mikephil.charting.interfaces.LineDataProvider of the MPAndroidChart
 * library, which no package registry serves: the chart as a FillFormatter is handed it. The app's
 * formatters read nothing from it, so it has no members.
 */
package com.github.mikephil.charting.interfaces;

public interface LineDataProvider {
}
