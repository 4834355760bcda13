/*
 * Stand-in for com.github.mikephil.charting.components.Legend of the MPAndroidChart library,
 * which no package registry serves. The LineChart stand-in draws no legend, so the setters keep
 * nothing.
 */
package com.github.mikephil.charting.components;

public class Legend {

	public enum LegendForm {
		LINE
	}

	public void setForm(LegendForm form) {
	}

	public void setEnabled(boolean enabled) {
	}
}
