/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuItem of the SwipeMenuListView library, which
 * no package registry serves: one button of a row's menu (background, icon, width in pixels).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private Drawable mBackground;
	private int mIcon;
	private int mWidth;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public Drawable getBackground() {
		return mBackground;
	}

	/** A drawable resource id; 0 for none. */
	public void setIcon(int resId) {
		mIcon = resId;
	}

	public int getIcon() {
		return mIcon;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getWidth() {
		return mWidth;
	}
}
