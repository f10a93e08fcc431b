/*
 * A ViewPager that adds nothing: its constructor passes the layout attributes on, so it pages
 * exactly like the plain class.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager under the market and exchange tabs; it pages by swipe and by its tabs. */
public class ControlScrollViewPager extends ViewPager {

    public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
