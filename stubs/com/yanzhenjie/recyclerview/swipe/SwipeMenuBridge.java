package com.yanzhenjie.recyclerview.swipe;

/** Stand-in for the swipe library's click report (not the library's code): which button of which row. */
public class SwipeMenuBridge {

    /** d() for a button of the right menu, the only side this stand-in shows. */
    static final int RIGHT_MENU = -1;

    private final int position;
    private final int index;
    private final int direction;

    SwipeMenuBridge(int position, int index, int direction) {
        this.position = position;
        this.index = index;
        this.direction = direction;
    }

    /** The adapter position of the row. */
    public int c() {
        return position;
    }

    /** The menu's side. */
    public int d() {
        return direction;
    }

    /** The button's index in its menu, in the order the creator added them. */
    public int b() {
        return index;
    }
}
