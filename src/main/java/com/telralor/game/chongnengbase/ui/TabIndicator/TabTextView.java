/*
 * Draws a coloured bar along the bottom edge of a tab title while it is marked selected. The bar's
 * colour and thickness come from the setters; until setIndicatorHeight is called the thickness is
 * 0 and nothing shows.
 */
package com.telralor.game.chongnengbase.ui.TabIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** A tab title that underlines itself while selected. */
public class TabTextView extends TextView {

    private final Paint indicator = new Paint();
    private int indicatorHeight;
    private boolean selected;

    public TabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorColor(int color) {
        indicator.setColor(color);
        invalidate();
    }

    /** The underline's thickness in dp. */
    public void setIndicatorHeight(int dp) {
        // dp are turned into pixels with the screen density: 2 dp at density 3 gives 6 px.
        indicatorHeight = Math.round(dp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected) {
            // Drawn after the text, so the bar lies over it along the last indicatorHeight pixels.
            canvas.drawRect(0, getHeight() - indicatorHeight, getWidth(), getHeight(), indicator);
        }
    }
}
