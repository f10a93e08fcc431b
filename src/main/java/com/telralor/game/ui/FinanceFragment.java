/*
 * Builds a news screen with a scrollable strip of four tabs over a ViewPager of four child pages,
 * two buttons that open the posting and message screens, and a badge filled from a user-tips
 * request. The constructor inflates the layout once. The first lazyLoad call wires the buttons,
 * builds the page list, binds the tabs to the pager and requests the badge; later calls go to
 * refreshData. refreshData requests the badge again and passes its flag to the page the pager is
 * showing. Tabs and pages are matched only by index, so tabTitles and the fragments list must keep
 * the same order and length.
 */
package com.telralor.game.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.BaseFragment;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.financefragment.BriefFragment;
import com.telralor.game.ui.financefragment.PostedMessageFragment;
import com.telralor.game.ui.infomationfragment.EXChangeNoticeFragment;
import com.telralor.game.ui.infomationfragment.EXChangeTwitterFragment;
import com.telralor.game.ui.infomationfragment.NewsFlashFragment;
import com.telralor.game.ui.minefragment.MyMessageFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class FinanceFragment extends BaseFragment implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Child pages in tab order, built in initViews; the pager adapter reads this list on demand,
     * so it has to exist before initTabs sets the adapter.
     */
    private ArrayList<FragmentRoot> fragments;
    private TextView messageTipsView;

    /**
     * Tab labels; the title at index i belongs to fragments.get(i).
     */
    private static final String[] tabTitles = new String[]{"快讯", "要闻", "交易所公告", "交易所推特"};
    /**
     * Read from HomeMarketFragment and passed by value to the first page's constructor, so
     * reassigning this field later does not change the value that page already holds.
     */
    private int channelId;

    /**
     * Inflating here means rootView exists before lazyLoad looks up its children.
     */
    public FinanceFragment(FragmentRoot root) {
        super(root);
        createView();
    }

    @Override
    public View createView() {
        // Inflates only once, so repeated calls return the same view; with a null parent the root
        // element's XML layout params are not applied until the view is attached.
        if (rootView == null) {
            rootView = LayoutInflater.from(root.getActivity()).inflate(R.layout.fragment_finance, null);
        }
        return rootView;
    }

    @Override
    public void lazyLoad() {
        // The flag makes the setup and the first badge request run once per instance; every later
        // lazyLoad only refreshes.
        if (!initialized) {
            initialized = true;
            initViews();
            initTabs();
            loadMessageTips();

        } else {
            refreshData(0);
        }
    }

    /**
     * Fetches the user's tip counts and updates the message badge; called on first load and on
     * each refreshData.
     */
    private void loadMessageTips() {
        String strUrl = String.format("%s/currencyMarket/user/user_tips", ApiRequest.BASE_URL);
        new ApiRequest(strUrl, 1).send(new ApiRequest.ApiCallback() {

            @Override
            public boolean isValid() {
                // The callback's validity follows whether the owning root is still alive.
                return root.isAlive();
            }

            @Override
            public void onResult(Object refer, String errmsg, JSONObject rsp_json, boolean bNetRet) {
                if (bNetRet) {
                    // A failed request, or a response without a tips object, leaves the badge as
                    // it was.
                    JSONObject tips = rsp_json.optJSONObject("tips");
                    if (tips != null) {
                        int msgCount = JsonUtil.getInt(tips, "msg_count");
                        //是否有消息提示
                        int miscMsgCount = JsonUtil.getInt(tips, "misc_msg_count");
                        //聊天消息数量
                        JsonUtil.getInt(tips, "chat_msg_count");

                        // Null until initViews has run, which lazyLoad does before its first
                        // request; a refresh that comes earlier leaves the badge alone.
                        if (messageTipsView != null) {
                            // Visibility depends on misc_msg_count while the text shows msg_count:
                            // misc 0 hides the badge whatever msg_count is, while misc 3 with
                            // msg_count 5 shows "5". INVISIBLE keeps the badge's space in the
                            // layout.
                            if (miscMsgCount == 0) {
                                messageTipsView.setVisibility(View.INVISIBLE);
                            } else {
                                messageTipsView.setText(msgCount + "");
                                messageTipsView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
    }

    private void initViews() {
        // Read before the first page is built so that page is created with the current value.
        channelId = HomeMarketFragment.getRiseDrawType();

        //发布
        TextView textView = (TextView) rootView.findViewById(R.id.tv_postedMessage);
        textView.setOnClickListener(this);
        //消息
        TextView tvMessage = (TextView) rootView.findViewById(R.id.tv_message);
        messageTipsView = (TextView) rootView.findViewById(R.id.tv_message_tips);
        tvMessage.setOnClickListener(this);
        //data
        fragments = new ArrayList<>();
        fragments.add(new NewsFlashFragment(channelId));//快讯
        fragments.add(new BriefFragment());//要讯
        fragments.add(new EXChangeNoticeFragment(""));//交易所公告
        fragments.add(new EXChangeTwitterFragment(""));//交易所推特
    }

    private void initTabs() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        viewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Removes any tabs already present so that only the four titles are left.
        tabLayout.removeAllTabs();
        for (int p = 0; p < tabTitles.length; ++p) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[p]));
        }

        // Uses the root's child fragment manager, so the pages are nested under the root rather
        // than added at activity level.
        FinancePagerAdapter financePagerAdapter = new FinancePagerAdapter(root.getChildFragmentManager());
        viewPager.setAdapter(financePagerAdapter);
        // Swiping the pager moves the tab selection; the tab listener below handles the other
        // direction, so the two stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // setOnTabSelectedListener replaces any earlier listener; only selection acts, while
        // unselect and reselect do nothing.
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
    public void onClick(View v) {
        // Each button opens its screen in a CommonFragmentActivity started from the root's
        // activity.
        switch (v.getId()) {
            case R.id.tv_postedMessage:
                //发布我的消息
                CommonFragmentActivity.startFragment(root.getActivity(), PostedMessageFragment.class.getName());
                break;
            case R.id.tv_message:
                //最新消息
                CommonFragmentActivity.startFragment(root.getActivity(), MyMessageFragment.class.getName());
                break;
        }
    }

    @Override
    public void refreshData(int nFlag) {
        loadMessageTips();

        // The pager is null until lazyLoad has built the tabs, so before then only the badge
        // request runs.
        if (viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            // The bounds check covers an empty list; the flag goes unchanged to the visible page's
            // onPageSelected.
            if (currentItem >= 0 && currentItem < fragments.size()) {
                fragments.get(currentItem).onPageSelected(nFlag);
            }
            channelId = HomeMarketFragment.getRiseDrawType();
        }
    }

    /**
     * Keeps one instance per page for the whole life of the screen: pages leaving the pager are
     * hidden rather than removed, and shown again when they come back.
     */
    private class FinancePagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;

        public FinancePagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Routes every instantiation through instantiateAndShow so a previously hidden page
            // becomes visible.
            return instantiateAndShow(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance instead of creating a new one, so a page keeps its own
            // state between visits.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * The base class creates or reattaches the page first; a separate committed transaction
         * then shows it, undoing any hide from destroyItem.
         */
        public Fragment instantiateAndShow(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Does not call the base class, so the fragment is not removed; it is only hidden and
            // stays in the manager for the next instantiateAndShow.
            fragmentManager.beginTransaction().hide(fragments.get(position)).commit();
        }
    }

    /**
     * Sets the left and right margin of every child of the TabLayout's first child, treated as the
     * tab strip, then requests layout. If that child is not a ViewGroup nothing changes, and
     * children without margin params are skipped.
     */
    public void setTabMargin(TabLayout tabs, int margin) {
        //拿到tabLayout的mTabStrip属性
        View mTabStrip = tabs.getChildAt(0);
        if (mTabStrip instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) mTabStrip;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).leftMargin = margin;
                    ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).rightMargin = margin;
                }
            }
            tabs.requestLayout();
        }
    }
}
