/*
 * Shows one exchange's detail page: a header with back, favourite and search buttons above four
 * tabbed child pages, all keyed by the name passed in the intent. onCreateContentView reads name,
 * source and favoriteStatus from the intent. setupContent then builds the pages and the header,
 * and setupTabs links the tab strip to the ViewPager. The favourite button sends addOptional or
 * removeOptional depending on favoriteStatus, and each success flips that field and the icon, so
 * the next tap sends the opposite request.
 */
package com.telralor.game.ui.marketfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.account.UserManager;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.component.ControlScrollViewPager;
import com.telralor.game.ui.dealorganizationdetailfragment.AllMarketFragment;
import com.telralor.game.ui.dealorganizationdetailfragment.DealIntroduceFragment;
import com.telralor.game.ui.infomationfragment.EXChangeNoticeFragment;
import com.telralor.game.ui.infomationfragment.EXChangeTwitterFragment;
import com.telralor.game.ui.simulationofcoin.SearchCoinFragment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 功能：交易所详情页
 */

public class DealOrganizationDetailFragment extends FragmentRoot implements View.OnClickListener{
    /**
     * Value put under SearchCoinFragment.SELECT_MONITOR_TYPES_KEY when the search button opens
     * that fragment.
     */
    public static final String searchKey="Search_SelectMonitorTypes_Key_Detail";

    /**
     * Intent extra names: name goes to every child page and is also sent as bid; source goes only
     * to the market page; the optional key carries favoriteStatus.
     */
    public static String nameKey = "DealOrganizationDetailFragment_Key";
    public static String sourceKey = "DealOrganizationDetailFragment_Key_B";
    public static String optionalKey = "DealOrganizationDetailFragment_Optinal";

    private String name = "";
    private String source = "";
    /**
     * 1 means favourited and shows the yellow icon; any other value, including the default 0 when
     * the extra is absent, counts as not favourited.
     */
    private int favoriteStatus;
    /**
     * Tab labels by position. Their order must match the pages list in setupContent, because a
     * tab's position selects the page at the same index.
     */
    private  static final String[] tabTitles = new String[]{"市场","公告","推特","百科"};

    private View rootView;
    private TabLayout tabLayout;
    private ControlScrollViewPager viewPager;
    private ArrayList<FragmentRoot> pages;
    private ImageView favoriteButton;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_deal_organization_detail, container, false);
        name = getActivity().getIntent().getStringExtra(nameKey);
        source = getActivity().getIntent().getStringExtra(sourceKey);
        favoriteStatus = getActivity().getIntent().getIntExtra(optionalKey, 0);

        setupTitleBar();

        setupContent();
        setupTabs();
        return rootView;
    }

    private void setupTitleBar() {
        TitleBar title = new TitleBar(getActivity());
        // The shared title bar is hidden; this page uses the back button and title text from its
        // own layout instead.
        title.setTitle("");
        title.hideTitleBar();
        title.setBackVisible(false);
        title.setRightButtonVisible(false);
    }

    private void setupContent() {
        pages = new ArrayList<>();
        // AllMarketFragment is the only page that also receives source; the other three get only
        // name.
        pages.add(new AllMarketFragment(name, source));
        pages.add(new EXChangeNoticeFragment(name));
        pages.add(new EXChangeTwitterFragment(name));
        pages.add(new DealIntroduceFragment(name));

        ImageView backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        favoriteButton = (ImageView) rootView.findViewById(R.id.iv_add);
        // Only status 1 changes the icon here; for any other value, the icon from the layout
        // stays.
        if (favoriteStatus == 1) {
            favoriteButton.setImageResource(R.drawable.collect_detail_icon_yellow);
        }

        ImageView searchButton = (ImageView) rootView.findViewById(R.id.iv_search);
        // All three buttons share this fragment's onClick, which switches on the view id.
        backButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        TextView titleText = (TextView) rootView.findViewById(R.id.tv_title);
        titleText.setText(name);
    }

    private void setupTabs() {

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        viewPager = (ControlScrollViewPager) rootView.findViewById(R.id.viewPageDeal);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Existing tabs are cleared first, so the strip holds exactly the titles from tabTitles.
        tabLayout.removeAllTabs();
        for (int i = 0; i < tabTitles.length; ++i) {

            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        // Uses the child fragment manager, so the pages are owned by this fragment rather than by
        // the activity.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);

        // Links both directions: swiping the pager selects the matching tab, and selecting a tab
        // moves the pager to that position.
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

    /**
     * destroyItem does not call the base class; it only hides the page in its own transaction, and
     * showFragment shows whatever page the base class returns. Pages therefore stay with the
     * fragment manager as they scroll out of range.
     */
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
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * 展示一个fragment
         */
        public Fragment showFragment(ViewGroup container, int position) {
            // The base class looks up or adds the page; the separate commit then shows it, which
            // undoes an earlier hide from destroyItem.
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragmentManager.beginTransaction().hide(pages.get(position)).commit();
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.iv_add:
                // favoriteStatus changes only inside a success callback, so after a failed request
                // the next tap sends the same request again.
                if (favoriteStatus == 1) {
                    removeOptional();
                } else {
                    addOptional();
                }
                break;
            case R.id.iv_search:
                Intent it = CommonFragmentActivity.createIntent(getActivity(), SearchCoinFragment.class.getName());
                it.putExtra(SearchCoinFragment.SELECT_MONITOR_TYPES_KEY,DealOrganizationDetailFragment.searchKey);
                startActivity(it);
                break;

        }
    }

    private void removeOptional() {
        String url = String.format("%s/currencyMarket/exchange/del_optional", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(url, 1);
        // bid is the exchange name from the intent, and sid is the current user's token; getToken
        // is called directly on getUser's result, so a user must be present.
        request.addParam("bid", this.name);
        request.addParam("sid", UserManager.getInstance().getUser().getToken());

        request.send(new ApiRequest.ApiCallback() {
        @Override
        public boolean isValid() {
            return DealOrganizationDetailFragment.this.isAlive();
        }

        @Override
        public void onResult(Object obj, String msg, JSONObject response_json, boolean bSuccess) {
            if (bSuccess) {
                ToastUtil.show(getActivity(),  "已取消");
                // 更新收藏按钮状态
                favoriteStatus = 0;
                favoriteButton.setImageResource(R.drawable.collect_detail_white_icon);
            } else {
                String error_msg = ApiRequest.getErrorMessage(response_json, msg, "未知错误");
                ToastUtil.show(getActivity(),error_msg);
            }
        }
    });
    }

    private void addOptional() {
        String url = String.format("%s/currencyMarket/exchange/add_optional", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("bid", this.name);
        request.addParam("sid", UserManager.getInstance().getUser().getToken());
        //回调接口
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return DealOrganizationDetailFragment.this.isAlive();
            }

            @Override
            public void onResult(Object obj, String msg, JSONObject response_json, boolean bSuccess) {
                if (bSuccess) {
                    ToastUtil.show(getActivity(),  "添加成功");
                    // 更新收藏状态
                    favoriteStatus = 1;
                    favoriteButton.setImageResource(R.drawable.collect_detail_icon_yellow);
                } else {
                    String error_msg = ApiRequest.getErrorMessage(response_json, msg, "未知错误");
                    ToastUtil.show(getActivity(),error_msg);
                }
            }
        });
    }

    private void openNotification(String bid) {
        String url = String.format("%s/currencyMarket/exchange/open_optional_notification", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("bid", bid);
        request.addParam("sid", UserManager.getInstance().getUser().getToken());
        //回调接口
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return DealOrganizationDetailFragment.this.isAlive();
            }

            @Override
            public void onResult(Object obj, String msg, JSONObject response_json, boolean bSuccess) {
                if (bSuccess) {
                    JsonUtil.getString(response_json,"msg");
                }
            }
        });
    }

}
