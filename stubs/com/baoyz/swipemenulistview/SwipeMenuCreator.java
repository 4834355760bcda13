/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator of the SwipeMenuListView library,
 * which no package registry serves: fills the menu SwipeMenuListView makes for each row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
