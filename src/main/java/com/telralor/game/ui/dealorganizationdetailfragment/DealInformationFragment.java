/*
 * Shows two tabbed pages, a notice list and a Twitter list, for the deal id passed in under the
 * "bid" argument. onCreateContentView reads that id, builds the two child fragments with it, then
 * wires a TabLayout and a ViewPager so that each follows the other. The pager's adapter takes its
 * pages from the fragments list through the child fragment manager. It shows a page when the page
 * is instantiated and hides it when the page is destroyed.
 */
package com.telralor.game.ui.dealorganizationdetailfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.infomationfragment.EXChangeNoticeFragment;
import com.telralor.game.ui.infomationfragment.EXChangeTwitterFragment;

import java.util.ArrayList;

public class DealInformationFragment extends FragmentRoot {
    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String dealId;
    /**
     * Rebuilt each time the content view is created; its order must match tabTitles, because tab
     * index i selects pager page i (notice at 0, Twitter at 1).
     */
    private ArrayList<FragmentRoot> fragments;
    private final static String[] tabTitles = {"公告", "推特"};

    public DealInformationFragment() {

    }

    public DealInformationFragment(String bid) {
        this.dealId = bid;
        // Kept in the arguments too, which a re-created fragment gets back.
        setArguments(new Bundle());
        getArguments().putString("bid", bid);
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_deal_information, container, false);
        if (getArguments() != null) {
            // The arguments take precedence over the constructor field, so an instance recreated
            // through the no-arg constructor still gets its id; this must run before
            // initFragments, which passes dealId to both pages.
            dealId = getArguments().getString("bid");
        }
        initFragments();
        initTabs();
        return rootView;
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        EXChangeNoticeFragment noticeFragment = new EXChangeNoticeFragment(dealId);
        fragments.add(noticeFragment);
        EXChangeTwitterFragment twitterFragment = new EXChangeTwitterFragment(dealId);
        fragments.add(twitterFragment);
    }

    private void initTabs() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        viewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Clearing first keeps tab positions 0 and 1 aligned with pager positions 0 and 1,
        // whatever tabs the layout already held.
        tabLayout.removeAllTabs();
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);
        // Two-way sync: pager swipes move the tab indicator through this listener, and tab taps
        // move the pager through the listener below.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    @Override
    public void onPageSelected(int position) {

    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return showFragment(container, position);
        }

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the instance built in initFragments rather than a new one, so getCount
            // and the two tabs both rest on that list's size of two.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public Fragment showFragment(ViewGroup container, int position) {
            // super.instantiateItem finds or creates the fragment for this position; the show
            // transaction then undoes any hide that destroyItem left on it when the page comes
            // back into range.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        // Pages are hidden rather than removed when they leave the pager
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragmentManager.beginTransaction().hide(fragments.get(position)).commit();
        }
    }
}
