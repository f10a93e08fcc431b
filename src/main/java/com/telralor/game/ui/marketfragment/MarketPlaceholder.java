/*
 * Declares an empty public class with no fields or methods.
 */
package com.telralor.game.ui.marketfragment;

public class MarketPlaceholder {
}
