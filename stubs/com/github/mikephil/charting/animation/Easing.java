/*
 * Stand-in for com.github.mikephil.charting.animation.Easing of the MPAndroidChart library, which
 * no package registry serves: the easing option the app hands to LineChart.animateX.
 */
package com.github.mikephil.charting.animation;

public class Easing {

	public enum EasingOption {
		/**
		 * Only the one option the app uses; the library's enum has many more.
		 */
		EaseInOutQuart
	}
}
