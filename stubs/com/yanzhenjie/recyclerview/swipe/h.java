package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the swipe library's menu (not the library's code): the items of one side of a row. */
public class h {

    final List<k<?>> items = new ArrayList<>();

    h() {
    }

    public void a(k<?> item) {
        items.add(item);
    }
}
