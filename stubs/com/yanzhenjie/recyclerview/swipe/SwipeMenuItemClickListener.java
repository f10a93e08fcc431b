package com.yanzhenjie.recyclerview.swipe;

/** Stand-in for the swipe library's menu-button click listener (not the library's code). */
public interface SwipeMenuItemClickListener {

    void onItemClick(SwipeMenuBridge menuBridge);
}
