/*
 * A drop-down picker built on AutoCompleteTextView. setItems or refresh loads a private copy of
 * the entries into a new adapter and clears the selection. A tap opens the list, and a pick goes
 * through selectItem, which shows the entry and calls the OnItemSelectedListener when the position
 * changed. showAllListAlways turns off text filtering.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A text field with a drop-down of set items, opened by a tap. Picking an entry shows its text
 * and tells the OnItemSelectedListener its position in the items.
 */
public class SuperAutoComplete extends AutoCompleteTextView {

    /**
     * The entries, copied from the caller, so later changes to the caller's list do not reach the
     * picker.
     */
    private final List<String> items = new ArrayList<>();
    private boolean showAllListAlways;
    /**
     * The position last shown by selectItem; -1 means none, so the next selectItem always counts
     * as a change.
     */
    private int selected = -1;

    public SuperAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A pick from the list is reported even when it is the entry already shown.
                selected = -1;
                selectItem(position);
            }
        });
    }

    /** The entries; selected, when not null, is the text to show. */
    public void setItems(List<String> items, String selected) {
        this.items.clear();
        this.items.addAll(items);
        refresh();
        if (selected != null) {
            // false keeps setText from filtering or opening the drop-down.
            setText(selected, false);
        }
    }

    public void setItems(String[] items, String selected) {
        setItems(Arrays.asList(items), selected);
    }

    /** Puts the current items in the drop-down, all of them, and forgets the selection. */
    public void refresh() {
        selected = -1;
        // The adapter gets its own copy, so it keeps the entries it was given until the next
        // refresh.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line,
                new ArrayList<>(items)));
    }

    /**
     * Shows entry position; when it differs from the selected one, tells the listener. A position
     * outside the items (none loaded yet) does nothing.
     */
    public void selectItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        // Worked out before selected is updated. With 2 selected, selectItem(2) only resets the
        // text, while selectItem(4) also calls the listener with 4.
        boolean changed = position != selected;
        selected = position;
        setText(items.get(position), false);
        AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
        if (changed && listener != null) {
            // There is no AdapterView to pass, so parent is null and the position doubles as the
            // id.
            listener.onItemSelected(null, this, position, position);
        }
    }

    /** True: the drop-down always lists every item, whatever the text. */
    public void setShowAllListAlways(boolean showAllListAlways) {
        this.showAllListAlways = showAllListAlways;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // When showAllListAlways is set, no filtering runs, so the adapter's full list stays in
        // the drop-down whatever is typed.
        if (!showAllListAlways) {
            super.performFiltering(text, keyCode);
        }
    }
}
