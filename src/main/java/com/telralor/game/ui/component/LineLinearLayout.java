/*
 * A LinearLayout that paints a one-pixel light grey line over its bottom edge.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout row with a thin divider line along its bottom. */
public class LineLinearLayout extends LinearLayout {

    private final Paint line = new Paint();

    public LineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        line.setColor(0xffe5e5e5);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw, so no child can cover it; the rectangle spans only the
        // last pixel row, from getHeight() - 1 to getHeight().
        canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), line);
    }
}
