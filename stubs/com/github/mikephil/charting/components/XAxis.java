/*
 * Stand-in for com.github.mikephil.charting.components.XAxis of the MPAndroidChart library, which
 * no package registry serves. Keeps its settings for LineChart, which draws the x labels at the
 * bottom with room for spaceBetweenLabels characters between them, skipping labels so that none
 * overlap.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition mPosition = XAxisPosition.BOTTOM;
	private int mSpaceBetweenLabels = 4;

	public void setPosition(XAxisPosition position) {
		mPosition = position;
	}

	public XAxisPosition getPosition() {
		return mPosition;
	}

	public void setSpaceBetweenLabels(int spaceCharacters) {
		mSpaceBetweenLabels = spaceCharacters;
	}

	public int getSpaceBetweenLabels() {
		return mSpaceBetweenLabels;
	}
}
