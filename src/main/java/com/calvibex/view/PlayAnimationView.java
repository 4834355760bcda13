/*
 * A View with only the three standard constructors and no drawing or behaviour of its own beyond
 * the base class.
 */
package com.calvibex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PlayAnimationView extends View {

	public PlayAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public PlayAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PlayAnimationView(Context context) {
		super(context);
	}
}
