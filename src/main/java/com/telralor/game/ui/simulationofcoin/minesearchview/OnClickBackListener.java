/*
 * SearchView calls onBack only when a listener has been set through setOnClickBack.
 */
package com.telralor.game.ui.simulationofcoin.minesearchview;

/** The search bar's back button was tapped. */
public interface OnClickBackListener {
    void onBack();
}
