/*
 * Folds a text to three lines, with a toggle that unfolds it fully and folds it back. setContent
 * always restarts folded, and the toggle's visibility is settled only after the text is laid out.
 * onClick flips the expanded flag and then sets the line limit and the toggle label from it.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.coinmarket.R;

/**
 * A text shown in its first lines, with a toggle to show all of it and fold it again, and a share
 * button (desc_share_tv) beside the toggle.
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 3;

    private final TextView content;
    private final TextView toggle;
    private boolean expanded;

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this as parent and attach true puts the layout's views inside this view,
        // so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_collapsible_text, this, true);
        content = (TextView) findViewById(R.id.collapsible_content);
        toggle = (TextView) findViewById(R.id.collapsible_toggle);
        toggle.setOnClickListener(this);
    }

    /** Shows text folded; the toggle appears only when the text is longer than the folded lines. */
    public void setContent(String text, TextView.BufferType type) {
        content.setText(text, type);
        expanded = false;
        content.setMaxLines(COLLAPSED_LINES);
        toggle.setText("全文");
        toggle.setVisibility(View.INVISIBLE);
        // The line count is only known after the text has been laid out, so the check is posted to
        // run later. Until it runs, INVISIBLE hides the toggle but keeps its space. A text laid
        // out in 5 lines shows the toggle, and one of 3 lines does not.
        content.post(new Runnable() {
            @Override
            public void run() {
                toggle.setVisibility(content.getLineCount() > COLLAPSED_LINES ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        // Integer.MAX_VALUE removes the line limit, so the whole text shows.
        content.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        toggle.setText(expanded ? "收起" : "全文");
    }
}
