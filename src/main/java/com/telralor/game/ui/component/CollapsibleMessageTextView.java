/*
 * Keeps CollapsibleTextView's folding and toggle and hides its desc_share_tv button; the lookup
 * works only because super has already inflated the layout into this view.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.telralor.game.coinmarket.R;

/** The collapsible text of a message: the same, without the share button. */
public class CollapsibleMessageTextView extends CollapsibleTextView {

    public CollapsibleMessageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViewById(R.id.desc_share_tv).setVisibility(View.GONE);
    }
}
