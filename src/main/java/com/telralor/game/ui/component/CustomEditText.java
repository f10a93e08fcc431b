/*
 * An EditText that adds nothing; its one constructor passes the context and layout attributes on
 * unchanged.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The home search field. */
public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
