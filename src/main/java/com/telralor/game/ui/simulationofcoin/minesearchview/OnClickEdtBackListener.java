/*
 * SearchView calls onEditBack after every change to its field's text, whether typed or set from
 * code.
 */
package com.telralor.game.ui.simulationofcoin.minesearchview;

/** The search text was edited; text is what it holds now (empty when it was cleared). */
public interface OnClickEdtBackListener {
    void onEditBack(String text);
}
