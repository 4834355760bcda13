/*
 * Stand-in for com.github.mikephil.charting.components.Legend of the MPAndroidChart library,
 * which no package registry serves. Keeps its settings; the LineChart stand-in draws no legend.
 */
package com.github.mikephil.charting.components;

public class Legend {

	public enum LegendForm {
		LINE
	}

	private LegendForm mForm = LegendForm.LINE;
	private boolean mEnabled = true;

	public void setForm(LegendForm form) {
		mForm = form;
	}

	public LegendForm getForm() {
		return mForm;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}
}
