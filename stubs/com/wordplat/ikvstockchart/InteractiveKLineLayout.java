package com.wordplat.ikvstockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the chart library's K-line layout (not the library's code): the K-line view over
 * a label naming the indicator chosen (MACD, KDJ, RSI or BOLL); a tap on the label chooses the next.
 */
public class InteractiveKLineLayout extends LinearLayout {

    private static final String[] INDICATORS = {"MACD", "KDJ", "RSI", "BOLL"};

    private final KLineView kLineView;
    private int indicator;

    public InteractiveKLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        kLineView = new KLineView(context);
        addView(kLineView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // Only the indicator's name is shown, and a tap changes just that name; the library draws
        // the chosen indicator's chart below the K-line view, which this stub never does.
        final TextView label = new TextView(context);
        label.setText(INDICATORS[0]);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                indicator = (indicator + 1) % INDICATORS.length;
                label.setText(INDICATORS[indicator]);
            }
        });
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public KLineView getKLineView() {
        return kLineView;
    }

    /** Highlights bar index, as a long press on it does (for the launcher's call command). */
    public void highlight(int index) {
        kLineView.highlight(index);
    }

    /** MACD is chosen. */
    public boolean e() {
        return indicator == 0;
    }

    /** KDJ is chosen. */
    public boolean g() {
        return indicator == 1;
    }

    /** RSI is chosen. */
    public boolean f() {
        return indicator == 2;
    }

    /** BOLL is chosen. */
    public boolean h() {
        return indicator == 3;
    }
}
