package com.yanzhenjie.recyclerview.swipe;

/** Stand-in (not the library's code): the menu under its readable name; see h. */
public class SwipeMenu extends h {

    SwipeMenu() {
    }
}
