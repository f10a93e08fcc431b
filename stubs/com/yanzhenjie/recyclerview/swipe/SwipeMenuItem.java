package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;

/** Stand-in (not the library's code): the menu item under its readable name; see k. */
public class SwipeMenuItem extends k<SwipeMenuItem> {

    public SwipeMenuItem(Context context) {
        super(context);
    }
}
