/*
 * Hosts five tab pages in one FrameLayout. Every page's view stays attached, and switching pages
 * changes visibility instead of replacing fragments. onCreateContentView builds the pages with
 * unselected tabs, onViewCreated selects the first tab, and each later selection goes through the
 * tab listener to showPage, which hides the old view, shows the new one and calls lazyLoad.
 * selectTab is the public way to switch, and onPause with onResume reloads the current page when
 * the screen comes back.
 */
package com.telralor.game.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.BaseFragment;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.minenewfragment.PersonalCenterFragment;

import java.util.ArrayList;

/**
 * The tab host: builds the tab pages on itself, shows one at a time and calls its lazyLoad on
 * every show.
 */
public class MainFragment extends FragmentRoot {

    private final ArrayList<BaseFragment> pages = new ArrayList<>();
    private FrameLayout pageHost;
    private TabLayout tabs;
    /**
     * Index of the visible page, or -1 before the first show; it indexes both pages and the tabs.
     */
    private int current = -1;
    /**
     * Set on pause so onResume can tell a return from the first resume after creation, when
     * onViewCreated has just loaded page 0.
     */
    private boolean paused;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        pageHost = (FrameLayout) rootView.findViewById(R.id.main_pages);
        tabs = (TabLayout) rootView.findViewById(R.id.main_tabs);
        // The personal centre logs out back to this host's first tab.
        PersonalCenterFragment.setRootFragment(this);
        // The content view can be created again, so the pages and the selection are reset rather
        // than added to.
        pages.clear();
        current = -1;
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The tab pages, in tab order: market, information, finance, simulation, personal.
        addPage(new HomeMarketFragment(this), R.string.tab_market);
        addPage(new InformationFragment(this), R.string.tab_information);
        addPage(new FinanceFragment(this), R.string.tab_finance);
        addPage(new SimulationOfCoinFragment(this), R.string.tab_simulation);
        addPage(new PersonalFragment(this), R.string.tab_personal);
        return rootView;
    }

    private void addPage(BaseFragment page, int titleRes) {
        pages.add(page);
        View view = page.createView();
        view.setVisibility(View.GONE);
        pageHost.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added unselected, so no listener call fires while the pages are still being built.
        tabs.addTab(tabs.newTab().setText(titleRes), false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tab 0 is not selected yet, so this selects it, and the listener then shows and loads the
        // first page.
        selectTab(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a resume that follows a pause reloads, and clearing paused makes a later resume
        // without a pause do nothing.
        if (paused && current >= 0) {
            paused = false;
            pages.get(current).lazyLoad();
        }
    }

    public void selectTab(int index) {
        // An out-of-range index is ignored.
        if (index < 0 || index >= pages.size()) {
            return;
        }
        TabLayout.Tab tab = tabs.getTabAt(index);
        // Selecting a tab that is already selected fires onTabReselected, not onTabSelected, so
        // the page is shown directly to still reload it.
        if (tab.isSelected()) {
            showPage(index);
        } else {
            tab.select();
        }
    }

    private void showPage(int index) {
        // Showing the current page again skips the hide and only reloads it.
        if (current >= 0 && current != index) {
            pages.get(current).createView().setVisibility(View.GONE);
        }
        current = index;
        pages.get(index).createView().setVisibility(View.VISIBLE);
        pages.get(index).lazyLoad();
    }
}
