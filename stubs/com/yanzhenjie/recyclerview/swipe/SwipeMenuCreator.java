package com.yanzhenjie.recyclerview.swipe;

/** Stand-in (not the library's code): the menu creator under its readable name; see j. */
public interface SwipeMenuCreator extends j {

    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);

    @Override
    default void a(h leftMenu, h rightMenu, int viewType) {
        onCreateMenu((SwipeMenu) leftMenu, (SwipeMenu) rightMenu, viewType);
    }
}
