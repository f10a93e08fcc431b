/*
 * Builds a market home screen with three swipeable pages (coin market, trading organizations,
 * rates), chosen through a radio-button tab row that stays in sync with a ViewPager. Setup waits
 * for the first lazyLoad, which binds the views, attaches the pager and fetches the rate list from
 * the server into two parallel lists; later lazyLoad calls only refresh the visible page. A
 * settings popup, offered only on the first tab, lets the user pick a display currency and toggle
 * the rise/fall drawing style. The currency is saved to the server and then to CoinPrefs, the
 * style goes to Prefs, and after each successful change refreshData redraws the current page.
 */
package com.telralor.game.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telralor.game.Prefs;
import com.telralor.game.account.UserManager;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.BaseFragment;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.share.MoneyUtils;
import com.telralor.game.ui.component.ControlScrollViewPager;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.marketfragment.DealOrganizationFragment;
import com.telralor.game.ui.marketfragment.RateChangeFragment;
import com.telralor.game.ui.simulationofcoin.SearchCoinFragment;
import com.telralor.game.ui.userdata.CoinPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMarketFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Sent as the value of SearchCoinFragment.SELECT_MONITOR_TYPES_KEY when the search screen is
     * opened from here.
     */
    public static final String SEARCH_SELECT_MONITOR_TYPES_KEY = "Search_SelectMonitorTypes_Key";

    // 涨跌走势样式类型
    public static final int RISE_TYPE_FIRST = 1;
    /**
     * Stored as a string under the "riseDrawType" preference: the switch's on state writes FIRST
     * and its off state writes SECOND.
     */
    public static final int RISE_TYPE_SECOND = 2;

    private View rootView;
    // 币类型选择界面
    private LinearLayout settingPopup;
    private TextView settingText;
    private TextView searchText;
    private RadioGroup tabGroup;
    private RadioButton marketRadio;
    private RadioButton rateRadio;
    private RadioButton dealRadio;
    private CardView cardView;
    // 滑动界面
    private ControlScrollViewPager viewPager;
    private ArrayList<FragmentRoot> pageFragments;
    /**
     * Ensures that lazyLoad builds views, pager and rate list only once; every later call only
     * refreshes.
     */
    private boolean initialized = false;             //视图初始化
    private boolean settingPopupShown = false;
    // 币种类型
    private ArrayList<String> rateNames = new ArrayList<String>();
    /**
     * Kept parallel to rateNames: both are appended in the same loop, so a list position picked in
     * the selector indexes the matching RateItem.
     */
    private ArrayList<RateItem> rateItems = new ArrayList<RateItem>();

    // 汇率列表的item
    class RateItem {
        private String name = "";
        private String usdRate = "";
        private String prefix = "";
        private String code = "";
        /**
         * Never assigned from the response, so it stays 0.
         */
        private int id;
    }

    // tab的id
    int[] tabViewIds = new int[] {
            R.id.rbCoinMarket, R.id.rbDealOrganization, R.id.rbRate
    };

    @Override
    public View createView() {
        if (rootView == null) {
            // Inflated without a parent, so the fragment framework attaches it; the cached
            // instance is returned on every later call.
            rootView = LayoutInflater.from(root.getActivity()).inflate(R.layout.fragment_new_home_page, null);
        }
        return rootView;
    }

    /**
     * The view is inflated here so rootView exists before lazyLoad runs initViews.
     */
    public HomeMarketFragment(FragmentRoot root) {
        super(root);
        createView();
    }

    @Override
    public void lazyLoad() {
        if (initialized) {
            // Passing 0 asks the visible page to refresh itself through its onPageSelected.
            refreshData(0);
        } else {
            initialized = true;
            // view 初始化
            initViews();
            // viewpager 初始化
            initPager();
            // The request is asynchronous, so the coin selector may be bound before rateNames is
            // filled and would then show an empty list.
            loadRateList();
        }
    }

    private void loadRateList() {
        String url = String.format("%s/currencyMarket/user/get_rate_list", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 0);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object apiRequestRet, String msg, JSONObject jsonRet, boolean success) {
                if (success) {
                    try {
                        JSONObject jsonItem = null;
                        // A response without "items" throws JSONException, which is caught below,
                        // so both lists stay empty.
                        JSONArray jsons = (JSONArray) jsonRet.get("items");
                        if (jsons != null && jsons.length() > 0) {
                            RateItem item = null;
                            for (int i = 0; i < jsons.length(); i++) {
                                jsonItem = jsons.getJSONObject(i);
                                item = new RateItem();
                                String name = JsonUtil.getString(jsonItem, "name");
                                item.name = JsonUtil.getString(jsonItem, "name");
                                item.usdRate = JsonUtil.getString(jsonItem, "usd_rate");
                                JsonUtil.getString(jsonItem, "prefix");
                                String code = JsonUtil.getString(jsonItem, "code");
                                item.code = JsonUtil.getString(jsonItem, "code");

                                // The label joins name and code with no separator, for example
                                // name "Dollar" and code "USD" give "DollarUSD"; bindCoinSelector
                                // builds its text the same way.
                                rateNames.add(name + code);
                                rateItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        // A bad entry stops parsing, but the items read before it stay in both
                        // lists.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public boolean isValid() {
                // Ties the callback to the lifetime of root.
                return root.isAlive();
            }
        });
    }

    @Override
    public void refreshData(int what) {
        // viewPager and pageFragments are both assigned in initViews, so a call before the first
        // lazyLoad does nothing.
        if (viewPager != null) {
            int current = viewPager.getCurrentItem();
            if (current >= 0 && current < pageFragments.size()) {
                FragmentRoot baseFragment = pageFragments.get(current);
                baseFragment.onPageSelected(what);
            }

            if (settingPopup != null) {
                // Any refresh also closes the settings popup.
                settingPopup.setVisibility(View.GONE);
            }
        }
    }

    // 子tab:行情Fragment
    private void initViews() {
        tabGroup = (RadioGroup)rootView.findViewById(R.id.rgHome);
        marketRadio = (RadioButton)rootView.findViewById(R.id.rbCoinMarket);
        rateRadio = (RadioButton)rootView.findViewById(R.id.rbRate);
        dealRadio = (RadioButton) rootView.findViewById(R.id.rbDealOrganization);
        settingText = (TextView) rootView.findViewById(R.id.tv_setting);
        searchText = (TextView)rootView.findViewById(R.id.tv_homeSearch);
        // 设置popwindow
        settingPopup = (LinearLayout) rootView.findViewById(R.id.ll_settingPop);
        settingPopup.setOnClickListener(this);
        settingText.setOnClickListener(this);
        searchText.setOnClickListener(this);
        // 选择点击事件
        viewPager = (ControlScrollViewPager) rootView.findViewById(R.id.viewpageMatket);
        viewPager.setOnClickListener(this);
        // 子fragment的显示，viewpage根据点击来切换
        pageFragments = new ArrayList<FragmentRoot>();
        // The order here has to match tabViewIds (market, deal organization, rate), because a page
        // index and a tab index are used interchangeably.
        HomePagerFragment f = new HomePagerFragment();
        DealOrganizationFragment f1 = new DealOrganizationFragment();
        RateChangeFragment f2 = new RateChangeFragment();
        pageFragments.add(f);
        pageFragments.add(f1);
        pageFragments.add(f2);
        // 默认显示行情的Fragment
        selectTab(0);
    }

    // 初始化viewpager
    private void initPager() {
        HomePagerAdapter pagerAdapter = new HomePagerAdapter(root.getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Checking the button fires onCheckedChanged below, which calls selectTab again
                // with the same index; the pager is already on that page, so this second pass only
                // restyles the tabs.
                RadioButton tb = (RadioButton)tabGroup.findViewById(tabViewIds[i]);
                tb.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // tab的点击事件
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Maps the checked button id back to its position in tabViewIds; an id that is not
                // in the list is ignored.
                for (int idx = 0; idx < tabViewIds.length; idx++) {
                    if (tabViewIds[idx] == i) {
                        selectTab(idx);
                        break;
                    }
                }
            }
        });
    }

    private void selectTab(int idx) {
        // Out-of-range indexes are ignored, so no page or tab style changes.
        if (idx < 0 || idx >= pageFragments.size()) {
            return;
        }
        viewPager.setCurrentItem(idx);
        updateTabStyle(idx);
    }

    // 修改按钮样式
    private void updateTabStyle(int currentIdx) {
        // Only the market tab shows the setting and search entries. The other tabs use INVISIBLE,
        // which keeps their layout space so the tab row does not shift, and every tab change hides
        // the popup.
        if (currentIdx == 0) {
            marketRadio.setBackgroundResource(R.drawable.circle_market_round);
            rateRadio.setBackground(null);
            dealRadio.setBackground(null);
            settingPopup.setVisibility(View.GONE);
            settingText.setVisibility(View.VISIBLE);
            searchText.setVisibility(View.VISIBLE);
        } else if (currentIdx == 1) {
            marketRadio.setBackground(null);
            dealRadio.setBackgroundResource(R.drawable.circle_market_round);
            rateRadio.setBackground(null);
            // 是否显示setting
            settingPopup.setVisibility(View.GONE);
            settingText.setVisibility(View.INVISIBLE);
            searchText.setVisibility(View.INVISIBLE);
        } else if (currentIdx == 2) {
            marketRadio.setBackground(null);
            rateRadio.setBackgroundResource(R.drawable.circle_market_round);
            dealRadio.setBackground(null);
            settingPopup.setVisibility(View.GONE);
            settingText.setVisibility(View.INVISIBLE);
            searchText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_setting:
                // The popup's own visibility decides, since other places hide it without this toggle.
                if (settingPopup.getVisibility() != View.VISIBLE) {
                    settingPopup.setVisibility(View.VISIBLE);
                    settingPopupShown = true;
                } else {
                    settingPopup.setVisibility(View.GONE);
                    settingPopupShown = false;
                }

                // The views are looked up and rebound on each click, so the selector and switch
                // reflect the latest rate list and preferences every time the popup is toggled.
                SuperAutoComplete acCoin = (SuperAutoComplete) rootView.findViewById(R.id.sWCoinType);
                SwitchView switchRise = (SwitchView) rootView.findViewById(R.id.switch_rise);
                bindCoinSelector(acCoin);
                bindRiseSwitch(switchRise);
                break;
            case R.id.tv_homeSearch:
                Intent intent = CommonFragmentActivity.createIntent(root.getActivity(), SearchCoinFragment.class.getName());
                intent.putExtra(SearchCoinFragment.SELECT_MONITOR_TYPES_KEY, SEARCH_SELECT_MONITOR_TYPES_KEY);
                root.startActivity(intent);
                break;

            case R.id.ll_settingPop:
                // Tapping the popup's own container closes it.
                settingPopup.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    // 涨跌样式切换
    private void bindRiseSwitch(final SwitchView switchView) {
        // Stored values other than 1 or 2 leave the switch in whatever state it already has.
        int type = getRiseDrawType();
        if (type == RISE_TYPE_FIRST) {
            switchView.setState(true);
        } else if (type == RISE_TYPE_SECOND) {
            switchView.setState(false);
        }

        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                switchView.setState(true);
                // On stores RISE_TYPE_FIRST and off stores RISE_TYPE_SECOND, as strings. The current
                // page is then refreshed so it picks up the new style.
                Prefs.put("riseDrawType", "" + RISE_TYPE_FIRST, -1L);
                refreshData(0);
            }

            @Override
            public void toggleToOff(View view) {
                switchView.setState(false);
                Prefs.put("riseDrawType", "" + RISE_TYPE_SECOND, -1L);
                refreshData(0);
            }
        });
    }

    // 修改币种名称与类型
    private void bindCoinSelector(final SuperAutoComplete complete) {
        // The list is refreshed both before and after setItems, so the dropdown redraws with the
        // new rateNames.
        complete.refresh();
        complete.setFocusable(false);
        complete.setShowAllListAlways(true);
        complete.setItems(rateNames, null);
        complete.refresh();

        String coinName = CoinPrefs.getCoinType();
        String coinCode = CoinPrefs.getCoinTypeCode();

        // With no saved name, the first entry is selected (shown, not saved: the last bind's
        // listener is dropped first). Otherwise the text uses the same name+code format as the
        // list labels.
        complete.setOnItemSelectedListener(null);
        if (coinName.isEmpty()) {
            complete.selectItem(0);
        } else {
            complete.setText(coinName + coinCode);
        }
        complete.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                complete.selectItem(i);
                // 修改币种
                RateItem item = rateItems.get(i);
                // Nothing is saved locally here; CoinPrefs changes only after the server accepts
                // the new name.
                saveRateName(item.name, item.code);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    // 更新显示的汇率名称
    private void saveRateName(final String rateName, final String code) {
        // The loading indicator is cleared in the callback whether or not the request succeeds.
        this.root.showLoading(true,false);
        String url = String.format("%s/currencyMarket/user/set_rate_name", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.addParam("rate_name", rateName);
        // The user's session token goes with the new rate name.
        req.addParam("sid", UserManager.getInstance().getUser().getToken());
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object apiRequestRet, String msg, JSONObject jsonRet, boolean success) {
                if (success) {
                    // A failed request leaves the old currency in CoinPrefs and the page is not
                    // refreshed.
                    CoinPrefs.saveCoinType(rateName);
                    CoinPrefs.saveCoinTypeCode(code);
                    Prefs.put("riseDrawRateName", "" + RATE_TYPE_FIRST, -1L);
                    refreshData(0);
                }

                root.showLoading(false, false);
            }

            @Override
            public boolean isValid() {
                return root.isAlive();
            }
        });
    }

    /**
     * A missing or empty preference gives RISE_TYPE_FIRST; otherwise the stored string is parsed,
     * so "2" gives RISE_TYPE_SECOND.
     */
    public static int getRiseDrawType() {
        String type = Prefs.get("riseDrawType");
        if (type == null || type.length() == 0) {
            return RISE_TYPE_FIRST;
        }
        return MoneyUtils.parseInt(type);
    }

    // 分组内容
    class HomePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds root's child fragment manager, which is used for the show and hide transactions
         * below.
         */
        private FragmentManager fragmentManager;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // The same instances from pageFragments are returned every time, not new ones per
            // position.
            return pageFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return showItem(container, position);
        }

        public Fragment showItem(ViewGroup container, int position) {
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Shows the fragment again, since destroyItem only hid it.
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            FragmentRoot fragment = pageFragments.get(position);
            // Hides the page rather than removing it: super.destroyItem is never called, so the
            // fragment and its state stay in the manager and come back through instantiateItem.
            fragmentManager.beginTransaction().hide(fragment).commit();
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }
    }

    // 汇率变比样式类型
    public static final int RATE_TYPE_FIRST = 1;
    public static final int RATE_TYPE_SECOND = 2;
    /**
     * Follows the same pattern as getRiseDrawType, reading the "riseDrawRateName" preference; an
     * empty or missing value gives RATE_TYPE_FIRST.
     */
    public static int getRiseDrawRateType() {
        String type = Prefs.get("riseDrawRateName");
        if (type == null || type.length() == 0) {
            return RATE_TYPE_FIRST;
        }
        return MoneyUtils.parseInt(type);
    }
}
