package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the swipe library's menu (not the library's code): the items of one side of a row. */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu() {
    }

    public void a(SwipeMenuItem item) {
        items.add(item);
    }
}
