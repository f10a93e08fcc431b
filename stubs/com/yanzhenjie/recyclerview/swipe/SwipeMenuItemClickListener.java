package com.yanzhenjie.recyclerview.swipe;

/** Stand-in (not the library's code): the click listener under its readable name; see l. */
public interface SwipeMenuItemClickListener extends l {

    void onItemClick(SwipeMenuBridge menuBridge);

    @Override
    default void a(i menuBridge) {
        onItemClick((SwipeMenuBridge) menuBridge);
    }
}
