package com.yanzhenjie.recyclerview.swipe;

/** Stand-in (not the library's code): the click report under its readable name; see i. */
public class SwipeMenuBridge extends i {

    SwipeMenuBridge(int position, int index, int direction) {
        super(position, index, direction);
    }
}
