/*
 * Converts dp to pixels by the display density and rounds: 10 dp at density 1.5 gives 15 px.
 */
package com.telralor.game.ui.simulationofcoin;

import android.content.Context;

/** Unit conversion for sizes set from code. */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
