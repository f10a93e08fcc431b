package com.wordplat.ikvstockchart.f;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.wordplat.ikvstockchart.d.a_2;
import com.wordplat.ikvstockchart.d.c;
import com.wordplat.ikvstockchart.d.d;

import java.util.List;

/**
 * Stand-in for the chart library's K-line render (not the library's code): draws one candle per
 * bar across the chart area, and the MA5/MA10/MA20 lines in the colour set's MA colours.
 */
public class b {

    private final RectF chart = new RectF();
    private final d colors = new d();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The chart area, in the view's coordinates. */
    public RectF o() {
        return chart;
    }

    public d b() {
        return colors;
    }

    public void draw(Canvas canvas, c entrySet) {
        List<a_2> bars = entrySet.entries();
        float max = -Float.MAX_VALUE, min = Float.MAX_VALUE;
        for (a_2 bar : bars) {
            max = Math.max(max, bar.high);
            min = Math.min(min, bar.low);
        }
        float step = chart.width() / Math.max(1, bars.size());
        float scale = chart.height() / (max > min ? max - min : 1);
        for (int n = 0; n < bars.size(); n++) {
            a_2 bar = bars.get(n);
            float x = chart.left + step * (n + 0.5f);
            paint.setColor(bar.close >= bar.open ? 0xFFE53935 : 0xFF43A047);
            canvas.drawLine(x, chart.bottom - (bar.high - min) * scale, x, chart.bottom - (bar.low - min) * scale, paint);
            canvas.drawRect(x - step / 3, chart.bottom - (Math.max(bar.open, bar.close) - min) * scale - 1,
                    x + step / 3, chart.bottom - (Math.min(bar.open, bar.close) - min) * scale, paint);
            if (n > 0) {
                a_2 last = bars.get(n - 1);
                float[] from = {last.g(), last.h(), last.i()}, to = {bar.g(), bar.h(), bar.i()};
                int[] lineColors = {colors.I(), colors.J(), colors.K()};
                for (int line = 0; line < 3; line++) {
                    paint.setColor(lineColors[line]);
                    canvas.drawLine(x - step, chart.bottom - (from[line] - min) * scale, x, chart.bottom - (to[line] - min) * scale, paint);
                }
            }
        }
    }
}
