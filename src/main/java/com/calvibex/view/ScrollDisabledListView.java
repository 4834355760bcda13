package com.calvibex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that cannot be scrolled: move events are swallowed, so a drag goes nowhere, while a
 * tap (down then up) still reaches the item click listener.
 */
public class ScrollDisabledListView extends ListView {

	public ScrollDisabledListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only moves are reported as handled, and they never reach the list, so nothing scrolls;
		// down, up and cancel still pass through, which keeps taps working.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
