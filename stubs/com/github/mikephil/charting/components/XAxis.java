/*
 * Stand-in for com.github.mikephil.charting.components.XAxis of the MPAndroidChart library, which
 * no package registry serves. Keeps the setting LineChart lays the x labels out by: it draws them
 * at the bottom (the only position, so setPosition keeps nothing) with room for spaceBetweenLabels
 * characters between them, skipping labels so that none overlap.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM
	}

	private int mSpaceBetweenLabels = 4;

	/**
	 * Library defaults to TOP; stub draws BOTTOM.
	 */
	public void setPosition(XAxisPosition position) {
	}

	public void setSpaceBetweenLabels(int spaceCharacters) {
		mSpaceBetweenLabels = spaceCharacters;
	}

	public int getSpaceBetweenLabels() {
		return mSpaceBetweenLabels;
	}
}
