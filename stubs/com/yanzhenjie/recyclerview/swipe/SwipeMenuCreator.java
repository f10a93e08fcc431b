package com.yanzhenjie.recyclerview.swipe;

/**
 * Stand-in for the swipe library's menu creator (not the library's code): builds the menus of a
 * row of the given view type. SwipeMenuRecyclerView calls it once a row.
 */
public interface SwipeMenuCreator {

    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
