/*
 * SearchView passes the text trimmed of leading and trailing spaces, so it may be empty.
 */
package com.telralor.game.ui.simulationofcoin.minesearchview;

/** A search was asked for (search button or the keyboard's search key) with the text typed. */
public interface OnClickSearchListener {
    void onSearch(String text);
}
