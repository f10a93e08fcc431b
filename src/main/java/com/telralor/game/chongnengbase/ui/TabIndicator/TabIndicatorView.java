/*
 * Shows the adapter's tabs in a horizontal LinearLayout inside a scroll view. The adapter and view
 * are linked in both directions by setTabViewAdapter, which builds the tabs. notifyDataSetChanged
 * then rebuilds them, and setCurrentTab stores the current index, rebinds every tab and scrolls to
 * it. Binding is all in the adapter: each bindTabView call can compare its position with
 * getCurrentIndex to style the current tab.
 */
package com.telralor.game.chongnengbase.ui.TabIndicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of tabs that scrolls sideways. The adapter makes and binds each tab; a tap on a tab goes
 * to the adapter's onTabClick, and setCurrentTab marks a tab current and binds all tabs again.
 */
public class TabIndicatorView extends HorizontalScrollView {

    public abstract static class TabViewAdapter {

        /**
         * Set by setTabViewAdapter. notifyDataSetChanged does nothing until then.
         */
        private TabIndicatorView view;
        /**
         * Starts at 0 and survives rebuilds. setCurrentTab stores any value, even one outside the
         * tab range.
         */
        private int currentIndex;

        public abstract int getItemCount();

        public abstract View createTabView(LayoutInflater inflater, android.view.ViewGroup parent);

        public abstract void bindTabView(View tabView, int position);

        public abstract void onTabClick(int position);

        /** The index of the current tab. */
        public int getCurrentIndex() {
            return currentIndex;
        }

        /** Makes and binds the tabs again from getItemCount. */
        public void notifyDataSetChanged() {
            if (view != null) {
                view.rebuild();
            }
        }
    }

    private final LinearLayout tabs;
    private TabViewAdapter adapter;

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        // WRAP_CONTENT width lets the row grow wider than the view, which is what makes it scroll.
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabViewAdapter(TabViewAdapter adapter) {
        this.adapter = adapter;
        adapter.view = this;
        // The tabs are built at once, so the adapter must have its data ready before it is set.
        rebuild();
    }

    /** Makes tab index current, binds every tab again and scrolls it into view (smoothly or not). */
    public void setCurrentTab(int index, boolean smooth) {
        // An adapter must already be set. The index is stored first so that the binding below sees
        // it.
        adapter.currentIndex = index;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            adapter.bindTabView(tabs.getChildAt(i), i);
        }
        // An out-of-range index is still stored and bound, but no scroll happens.
        if (index >= 0 && index < tabs.getChildCount()) {
            // getLeft comes from the last layout, so before the first layout pass it is 0 and no
            // scroll happens.
            int x = tabs.getChildAt(index).getLeft();
            if (smooth) {
                smoothScrollTo(x, 0);
            } else {
                scrollTo(x, 0);
            }
        }
    }

    private void rebuild() {
        // Old tabs are dropped, and each rebuild makes fresh views through createTabView.
        tabs.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A copy per tab, so every click listener reports its own position.
            final int position = i;
            // The row is passed as parent only so the adapter can inflate with matching layout
            // params. The tab is added separately just below.
            View tab = adapter.createTabView(inflater, tabs);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onTabClick(position);
                }
            });
            tabs.addView(tab);
            // Binding comes after addView, so the tab already has its parent when bound.
            adapter.bindTabView(tab, i);
        }
    }
}
