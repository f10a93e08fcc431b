/*
 * A search bar inflated from view_search into this layout. The back button, the search button, the
 * keyboard's search action and every text change each call their listener if one has been set.
 * Both ways of searching go through search(), which trims the text. Each setter replaces the
 * earlier listener, and null stops the reports.
 */
package com.telralor.game.ui.simulationofcoin.minesearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.coinmarket.R;

/**
 * A search bar: a back button, the search field and a search button. Each reports to its
 * listener; every edit of the text is reported too.
 */
public class SearchView extends LinearLayout {

    private final EditText input;
    /**
     * All three listeners stay null until set, and each call site checks for that.
     */
    private OnClickBackListener backListener;
    private OnClickSearchListener searchListener;
    private OnClickEdtBackListener editListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_search, this, true);
        input = (EditText) findViewById(R.id.search_view_input);
        findViewById(R.id.search_view_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onBack();
                }
            }
        });
        findViewById(R.id.search_view_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled and consumed; returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Fires after every edit, a clearing included, so the listener sees "" when the field
            // is emptied.
            @Override
            public void afterTextChanged(Editable s) {
                if (editListener != null) {
                    editListener.onEditBack(s.toString());
                }
            }
        });
    }

    public void setOnClickBack(OnClickBackListener listener) {
        backListener = listener;
    }

    public void setOnClickSearch(OnClickSearchListener listener) {
        searchListener = listener;
    }

    public void setOnClickEdtBack(OnClickEdtBackListener listener) {
        editListener = listener;
    }

    /**
     * Trims before reporting: "  btc " is passed as "btc", and a field of spaces as "".
     */
    private void search() {
        if (searchListener != null) {
            searchListener.onSearch(input.getText().toString().trim());
        }
    }
}
