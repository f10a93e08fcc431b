/*
 * Shows a market list whose tabs come from the server: loadNavs fetches the tab list, initTabs
 * builds the tabs and starts the first load, and loadExchangeList fills three parallel row lists
 * that DealAdapter draws in one of three layouts picked by tab position. The selected tab's type
 * and bid are saved in Prefs and read back by the sort headers, load-more and unfollow reloads.
 * Each list reply rebuilds the adapter and sets which of the list, price header and login panel
 * show. Swiping a row follows or unfollows its coin, each followed by a notification request.
 */
package com.telralor.game.ui.marketfragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.Prefs;
import com.telralor.game.account.UserManager;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.share.ImageLoader;
import com.telralor.game.ui.NewLoginFragment;
import com.telralor.game.ui.component.LoginPromptDialog;
import com.telralor.game.ui.component.RoundImageView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门币种/交易榜/全球排行
 *
 */

public class DealOrganizationFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Inflated in onCreateContentView before any other setup, because every findViewById in
     * initRecycler, bindViews and initTabs searches this view.
     */
    private View rootView;
    private TabLayout tabLayout;
    private SwipeMenuRecyclerView recyclerView;
    /**
     * Tab descriptors in server order; a tab's position is its index here, so onTabSelected can
     * look up its type and bid by position.
     */
    private ArrayList<NavItem> navItems = new ArrayList<>();
    /**
     * The three row lists are filled together, one entry each per response item, so they always
     * have the same length and index i in each describes the same row; DealAdapter reads whichever
     * one its mode needs.
     */
    private ArrayList<CoinItem> coinItems = new ArrayList<>();
    private ArrayList<DealItem> dealItems = new ArrayList<>();
    private ArrayList<ExchangeInfo> exchangeInfos = new ArrayList<>();
    /**
     * Rebuilt on every tab change and every list reply, because its layout mode is fixed when it
     * is constructed.
     */
    private DealAdapter adapter;
    /**
     * Counts the list requests sent. Only the latest one's reply fills the lists, so a tab or sort
     * chosen before the previous reply came shows its own rows only.
     */
    private int listRequests;

    /**
     * Starts at 1 to match the tab that initTabs preselects; also passed as the adapter mode, so
     * 0, 1 and anything higher pick the three row layouts.
     */
    private int selectedTab = 1;
    /**
     * Row limit sent with each list request; load-more raises it by 20 and refetches the whole
     * list rather than appending a page.
     */
    private int pageSize = 20;
    /**
     * Each flag records the order the last click on its header sent, so the next click on that
     * header sends the other one; the two flags are toggled independently.
     */
    private boolean priceAscending;
    private boolean volumeAscending;

    /**
     * Header arrows: the clicked header shows up or down, and the other header is reset to its
     * normal icon.
     */
    private ImageView volumeArrow;
    private ImageView priceArrow;

    /**
     * Price header, hidden on tabs 0 and 1 and shown on later tabs after each list reply.
     */
    private LinearLayout priceLayout;
    private Button confirmButton;
    /**
     * Empty-state panel for tab 0, shown instead of the list when the user is logged out or the
     * list came back empty.
     */
    private LinearLayout addOptionalLayout;

    /**
     * initRecycler runs before loadNavs so that recyclerView is set by the time the nav reply
     * reaches initTabs, which sets an adapter on it.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_deal_organization, container, false);
        initRecycler();
        bindViews();
        loadNavs();
        return rootView;
    }

    /**
     * Wires both sort headers to this fragment's onClick and looks up the empty-state views that
     * the list reply toggles.
     */
    private void bindViews() {
        priceLayout = (LinearLayout) rootView.findViewById(R.id.ll_dealPrice);
        TextView volumeText = (TextView) rootView.findViewById(R.id.tv_volume);
        TextView priceText = (TextView) rootView.findViewById(R.id.tv_price);

        volumeArrow = (ImageView) rootView.findViewById(R.id.iv_volume);
        priceArrow = (ImageView) rootView.findViewById(R.id.iv_price);
        volumeText.setOnClickListener(this);
        priceText.setOnClickListener(this);

        //添加自选
        addOptionalLayout = (LinearLayout) rootView.findViewById(R.id.ll_addOptional);
        confirmButton = (Button) rootView.findViewById(R.id.confirm_ok);
        // The empty-state button opens the login screen; the list reply makes it visible only when
        // the user is logged out on tab 0.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFragmentActivity.startFragment(getActivity(), NewLoginFragment.class.getName());
            }
        });
    }

    /**
     * Fetches the tab list, sending only the session token, then hands control to initTabs.
     */
    private void loadNavs() {
        String url = String.format("%s/currencyMarket/exchange/get_exchange_navs", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(url, 0);
        request.addParam("sid", UserManager.getInstance().getUser().getToken());
        request.send(new ApiRequest.ApiCallback() {

            @Override
            public boolean isValid() {
                return DealOrganizationFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String contents, JSONObject json, boolean success) {
                if (success) {
                    try {

                        // org.json's get throws JSONException when the key is missing, which is
                        // caught below, leaving navItems as it was.
                        JSONArray items = (JSONArray) json.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                NavItem navItem = new NavItem();
                                JSONObject jsonObject = items.getJSONObject(i);
                                navItem.title = JsonUtil.getString(jsonObject, "title");
                                navItem.type = JsonUtil.getString(jsonObject, "type");
                                navItem.bid = JsonUtil.getString(jsonObject, "bid");

                                // Appended in server order, so tab position i maps to navItems
                                // index i.
                                navItems.add(navItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs on failure too; with an empty navItems, initTabs adds no tabs and starts no
                // list load.
                initTabs();
            }
        });
    }

    /**
     * Clears the current rows, sends one list request for the given tab type and bid, and on reply
     * refills all three row lists and rebuilds the adapter for the tab selected at that moment.
     * orderByType and order set the sort, for example ranking ASC on tab changes or volume DESC on
     * a second volume-header click; pageSize is sent as the row limit. type must be non-null,
     * since equals is called on it.
     */
    private void loadExchangeList(String type, String id, final String orderByType, String order, int pageSize) {

        showLoading(true, false);
        // Emptied before sending and the adapter notified right away, because the adapter reads
        // these lists directly and its item count must match them while the request is in flight.
        coinItems.clear();
        dealItems.clear();
        exchangeInfos.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Ties this reply to the request count at send time; isValid compares it with the latest
        // count.
        final int sent = ++listRequests;

        String url = String.format("%s/currencyMarket/exchange/get_exchange_list", ApiRequest.BASE_URL);
        ApiRequest request;
        // Type "2" builds the request with 1 as the second argument, every other type with 0; the
        // parameters sent are the same either way.
        if (type.equals("2")) {
            request = new ApiRequest(url, 1);
        } else {
            request = new ApiRequest(url, 0);
        }
        request.addParam("sid", UserManager.getInstance().getUser().getToken());
        request.addParam("type", type);
        request.addParam("limit", pageSize + "");
        // start is always empty, so every load begins at the first row and paging works only
        // through the limit.
        request.addParam("start", "");
        request.addParam("orderByType", orderByType);
        request.addParam("orderBy", order);
        request.addParam("bid_a", id);
        request.send(new ApiRequest.ApiCallback() {

            @Override
            public boolean isValid() {
                // False when the fragment is gone or a newer list request has been sent since; for
                // example, switching tabs twice quickly gives sent values 4 and 5, and only
                // request 5 passes.
                return DealOrganizationFragment.this.isAlive() && sent == listRequests;
            }

            @Override
            public void onResult(Object tag, String contents, JSONObject json, boolean success) {

                // On failure the lists stay empty from the clear above, and the code below still
                // shows an empty list for the current tab.
                if (success) {

                    String type = JsonUtil.getString(json, "type");
                    String last_start = JsonUtil.getString(json, "last_start");

                    try {
                        // A missing items key throws JSONException, caught below, so the tab shows
                        // no rows.
                        JSONArray items = (JSONArray) json.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject jsonObject = items.getJSONObject(i);

                                // One response item yields a row for each of the three lists, read
                                // from the same JSON object; bid, name, 24h_volume and ranking
                                // feed more than one of them.
                                CoinItem coinItem = new CoinItem();
                                DealItem dealItem = new DealItem();
                                ExchangeInfo exchangeInfo = new ExchangeInfo();

                                //币种
                                coinItem.bid = JsonUtil.getString(jsonObject, "bid");
                                coinItem.name = JsonUtil.getString(jsonObject, "name");
                                coinItem.image = JsonUtil.getString(jsonObject, "image");
                                coinItem.volume = JsonUtil.getString(jsonObject, "24h_volume");
                                coinItem.ranking = JsonUtil.getInt(jsonObject, "ranking");
                                coinItem.isOptional = JsonUtil.getInt(jsonObject, "is_optional");
                                coinItem.isNotification = JsonUtil.getInt(jsonObject, "is_notification");

                                //交易榜
                                dealItem.nowPrice = JsonUtil.getString(jsonObject, "now_price");
                                dealItem.subPrice = JsonUtil.getString(jsonObject, "sub_price");
                                dealItem.coinName = JsonUtil.getString(jsonObject, "coin_name");
                                dealItem.bid = JsonUtil.getString(jsonObject, "bid");
                                dealItem.bidA = JsonUtil.getString(jsonObject, "bid_a");
                                dealItem.bidB = JsonUtil.getString(jsonObject, "bid_b");
                                dealItem.bidADealCount = JsonUtil.getString(jsonObject, "bid_a_deal_count");
                                dealItem.bidBDealCount = JsonUtil.getString(jsonObject, "bid_b_deal_count");
                                dealItem.rose = JsonUtil.getFloat(jsonObject, "rose");
                                dealItem.isOptional = JsonUtil.getInt(jsonObject, "is_optional");

                                //全球榜单
                                exchangeInfo.name = JsonUtil.getString(jsonObject, "name");
                                exchangeInfo.countryName = JsonUtil.getString(jsonObject, "country_name");
                                exchangeInfo.websiteAddress = JsonUtil.getString(jsonObject, "website_address");
                                exchangeInfo.logoUrl = JsonUtil.getString(jsonObject, "logo_url");
                                exchangeInfo.intro = JsonUtil.getString(jsonObject, "intro");
                                exchangeInfo.volume = JsonUtil.getString(jsonObject, "24h_volume");
                                exchangeInfo.ranking = JsonUtil.getString(jsonObject, "ranking");
                                exchangeInfo.bid = JsonUtil.getString(jsonObject, "bid");

                                // All three adds come after every field is read, so a throw inside
                                // the loop can't leave the lists at different lengths.
                                dealItems.add(dealItem);
                                coinItems.add(coinItem);
                                exchangeInfos.add(exchangeInfo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // recyclerView is set only in initRecycler, and the loading indicator is cleared
                // only inside this block. Tabs 0 and 1 hide the price header; any later tab shows
                // it.
                if (recyclerView != null) {
                    //显示价格和紧紧热门币种显示
                    if (selectedTab == 0) {
                        priceLayout.setVisibility(View.GONE);
                    } else if (selectedTab == 1) {
                        priceLayout.setVisibility(View.GONE);
                    } else {
                        priceLayout.setVisibility(View.VISIBLE);
                    }

                    //判断容器
                    if (selectedTab == 0) {
                        // Tab 0 has three outcomes: logged out shows the empty panel with the
                        // login button; logged in with no rows shows the panel without the button;
                        // otherwise the list. Checking coinItems size works for this tab's
                        // exchangeInfos rows too, since the lists are equal in length.
                        if (!UserManager.getInstance().isLoggedIn()) {
                            recyclerView.setVisibility(View.GONE);
                            addOptionalLayout.setVisibility(View.VISIBLE);
                            confirmButton.setVisibility(View.VISIBLE);
                        } else if (coinItems.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            addOptionalLayout.setVisibility(View.VISIBLE);
                            confirmButton.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            addOptionalLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Tabs other than 0 always show the list, even when it is empty.
                        recyclerView.setVisibility(View.VISIBLE);
                        addOptionalLayout.setVisibility(View.GONE);
                    }

                    // The new adapter takes selectedTab as read when the reply arrives, so the
                    // layout matches the tab on screen.
                    adapter = new DealAdapter(selectedTab);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    showLoading(false, false);
                }
            }
        });
    }

    /**
     * Gives every row the same two right-side swipe items, labelled "add follow" and "cancel
     * follow" in Chinese, on different background drawables.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(com.yanzhenjie.recyclerview.swipe.SwipeMenu leftMenu, com.yanzhenjie.recyclerview.swipe.SwipeMenu rightMenu, int viewType) {
            SwipeMenuItem addItem = new SwipeMenuItem(getActivity())
                    .a("添加关注")
                    .h(16)
                    .g(Color.WHITE)
                    .j(200)
                    .a(R.drawable.circle_shape3)
                    .k(Color.WHITE);
            rightMenu.a(addItem);

            SwipeMenuItem cancelItem = new SwipeMenuItem(getActivity())
                    .a("取消关注")
                    .g(Color.WHITE)
                    .h(16)
                    .j(200)
                    .a(R.drawable.circle_shape2)
                    .k(Color.WHITE);
            rightMenu.a(cancelItem);
        }
    };

    /**
     * Its setup runs only while adapter is still null, which holds on first view creation, since
     * adapters are assigned only in initTabs and the list reply, both later.
     */
    private void initRecycler() {
        if (adapter == null) {
            //上拉加载
            com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout = (com.scwang.smartrefresh.layout.api.RefreshLayout) rootView.findViewById(R.id.refreshLayout);
            refreshLayout.B(false);
            refreshLayout.w(false);
            // Load-more handler: grows the limit and refetches from the start using the type and
            // bid that the last tab selection stored in Prefs, always sorted by ranking ascending,
            // so a volume or price sort gives way to ranking order.
            refreshLayout.b(new com.scwang.smartrefresh.layout.d.b() {
                @Override
                public void a(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                    // Each pull adds 20: the first pull asks for 40 rows, the second for 60.
                    pageSize = pageSize + 20;
                    String type = Prefs.get("CoinChooseTypes");
                    String bid = Prefs.get("CoinChooseBid");
                    loadExchangeList(type, bid, "ranking", "ASC", pageSize);
                    //完成以后
                    refreshLayout.k(2000);
                }
            });


            //设置列表
            recyclerView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.recyclerDealOrganization);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

            //设置监听事件
            recyclerView.setSwipeMenuCreator(swipeMenuCreator);
            // Swipe item clicks: the value read into menuId chooses the action, 0 following the
            // row's coin after a login check and any other value unfollowing it; the value read
            // into position indexes coinItems.
            recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge) {
                    int position = menuBridge.c();
                    int menuPosition = menuBridge.d();
                    int menuId = menuBridge.b();
                    if (menuId == 0) {
                        if (!UserManager.getInstance().isLoggedIn()) {
                            showLoginDialog();
                        } else {
                            addOptional(position, menuBridge);
                        }
                    } else {
                        removeOptional(position, menuBridge);
                    }

                }
            });
        }

    }

    /**
     * Sort header clicks reload the current tab's list, taking its type and bid from Prefs rather
     * than from navItems, and keep the current pageSize.
     */
    @Override
    public void onClick(View view) {

        String type = Prefs.get("CoinChooseTypes");
        String bid = Prefs.get("CoinChooseBid");

        switch (view.getId()) {
            case R.id.tv_volume:
                // Clicking one header resets the other header's arrow to its neutral icon.
                priceArrow.setImageResource(R.drawable.rise_normal_icon);

                // Alternates: with volumeAscending false this click sends ASC and sets it true,
                // the next sends DESC and sets it false. The price flag is left as is, so price
                // ASC, then volume ASC, then price again sends DESC.
                if (!volumeAscending) {
                    loadExchangeList(type, bid, "volume", "ASC", pageSize);
                    volumeArrow.setImageResource(R.drawable.rise_up_icon);
                    volumeAscending = true;
                } else {
                    loadExchangeList(type, bid, "volume", "DESC", pageSize);
                    volumeArrow.setImageResource(R.drawable.rise_down_icon);
                    volumeAscending = false;
                }
                break;
            case R.id.tv_price:
                volumeArrow.setImageResource(R.drawable.rise_normal_icon);

                if (!priceAscending) {
                    loadExchangeList(type, bid, "price", "ASC", pageSize);
                    priceArrow.setImageResource(R.drawable.rise_up_icon);
                    priceAscending = true;
                } else {
                    loadExchangeList(type, bid, "price", "DESC", pageSize);
                    priceArrow.setImageResource(R.drawable.rise_down_icon);
                    priceAscending = false;
                }
                break;
        }
    }

    //添加自选
    private void addOptional(int position, final SwipeMenuBridge menuBridge) {
        // Follows the coin at position in coinItems and, once the server accepts, turns on its
        // notifications. position must be a valid index into coinItems; since the row lists are
        // parallel, the index matches the same row on every tab.
        if (coinItems != null) {
            final CoinItem coinItem = coinItems.get(position);
            final String bid = coinItem.bid;

            String url = String.format("%s/currencyMarket/exchange/add_optional", ApiRequest.BASE_URL);
            ApiRequest request = new ApiRequest(url, 1);
            request.addParam("bid", bid);
            request.addParam("sid", UserManager.getInstance().getUser().getToken());

            request.send(new ApiRequest.ApiCallback() {
                @Override
                public boolean isValid() {
                    return DealOrganizationFragment.this.isAlive();
                }

                @Override
                public void onResult(Object tag, String contents, JSONObject json, boolean success) {

                    // The notification request is sent only after a successful add, never for a
                    // coin the server refused.
                    if (success) {
                        ToastUtil.show(getActivity(), "添加成功");

                        //开启消息提醒
                        openNotification(coinItem.bid, menuBridge);
                    } else {
                        // Shows the server's error text, falling back to the Chinese for "unknown
                        // error".
                        String msg = ApiRequest.getErrorMessage(json, contents, "未知错误");
                        ToastUtil.show(getActivity(), msg);
                    }
                }
            });
        }
    }

    //删除自选
    private void removeOptional(int position, final SwipeMenuBridge menuBridge) {
        // Unfollows the coin at position in coinItems; on success reloads the current tab by
        // ranking and then turns the coin's notifications off.
        if (coinItems != null) {
            final CoinItem coinItem = coinItems.get(position);
            String url = String.format("%s/currencyMarket/exchange/del_optional", ApiRequest.BASE_URL);

            ApiRequest request = new ApiRequest(url, 1);
            request.addParam("bid", coinItem.bid);
            request.addParam("sid", UserManager.getInstance().getUser().getToken());
            request.send(new ApiRequest.ApiCallback() {
                @Override
                public boolean isValid() {
                    return DealOrganizationFragment.this.isAlive();
                }

                @Override
                public void onResult(Object tag, String contents, JSONObject json, boolean success) {

                    //执行成功
                    if (success) {
                        ToastUtil.show(getActivity(), "已取消");
                        //重新加载自选列表
                        String type = Prefs.get("CoinChooseTypes");
                        String bid = Prefs.get("CoinChooseBid");
                        // The reload clears the rows at once, so the swiped row is gone before the
                        // notification request is even sent.
                        loadExchangeList(type, bid, "ranking", "ASC", pageSize);

                        //关闭消息提示的
                        closeNotification(coinItem.bid, menuBridge);
                    } else {
                        String msg = ApiRequest.getErrorMessage(json, contents, "未知错误");
                        ToastUtil.show(getActivity(), msg);
                    }
                }
            });
        }
    }

    //开启消息提醒
    private void openNotification(final String bid, final SwipeMenuBridge menuBridge) {

        // Sends the bid and session token to turn on notifications for a followed coin; called
        // only from addOptional after a successful add.
        String url = String.format("%s/currencyMarket/exchange/open_optional_notification", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("bid", bid);
        request.addParam("sid", UserManager.getInstance().getUser().getToken());
        request.send(new ApiRequest.ApiCallback() {

            @Override
            public boolean isValid() {
                return DealOrganizationFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String contents, JSONObject json, boolean success) {
                if (success) {
                    String msg = JsonUtil.getString(json, "msg");
                }
            }

        });
    }

    //关闭消息提醒
    private void closeNotification(String id, SwipeMenuBridge menuBridge) {
        // Counterpart of openNotification, called only after a successful unfollow; its reply
        // handler does nothing.
        String url = String.format("%s/currencyMarket/exchange/close_optional_notification", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("bid", id);
        request.addParam("sid", UserManager.getInstance().getUser().getToken());
        request.send(new ApiRequest.ApiCallback() {

            @Override
            public boolean isValid() {
                return DealOrganizationFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String contents, JSONObject json, boolean success) {
            }
        });
    }

    /**
     * Left empty; tab changes are handled by the listener set in initTabs.
     */
    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Builds one tab per nav item, preselects the tab at index 1 and starts its list load, then
     * attaches the selection listener. With fewer than two nav items no tab is preselected here
     * and no list is requested.
     */
    private void initTabs() {

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        // Scrollable mode lets any number of server tabs fit.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        if (navItems != null) {
            for (int i = 0; i < navItems.size(); i++) {
                String title = navItems.get(i).title;

                // The listener is attached only after this loop, so selecting this tab during
                // addTab doesn't reach onTabSelected; the first load is therefore started here by
                // hand. selectedTab is still 1 here, so it reads the same nav item as i.
                if (i == 1) {
                    tabLayout.addTab(tabLayout.newTab().setText(title), true);

                    NavItem navItem = navItems.get(selectedTab);
                    String type = navItem.type;
                    String bid = navItem.bid;
                    // Stored so that the sort headers, load-more and the unfollow reload can find
                    // the current tab later.
                    Prefs.put("CoinChooseTypes", type, -1L);
                    Prefs.put("CoinChooseBid", bid, -1L);

                    loadExchangeList(type, bid, "ranking", "ASC", pageSize);
                    // An empty adapter in mode 1 is set now; the list reply replaces it with a
                    // filled one.
                    adapter = new DealAdapter(selectedTab);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } else {
                    tabLayout.addTab(tabLayout.newTab().setText(title), false);
                }
            }
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position doubles as the navItems index and the adapter mode, so the server's
                // tab order decides which layout each tab uses.
                selectedTab = tab.getPosition();
                NavItem navItem = navItems.get(selectedTab);
                String type = navItem.type;
                String bid = navItem.bid;
                Prefs.put("CoinChooseTypes", type, -1L);
                Prefs.put("CoinChooseBid", bid, -1L);

                // Each tab switch sorts by ranking ascending and keeps the current pageSize, while
                // the sort flags and arrows are left as they were.
                loadExchangeList(type, bid, "ranking", "ASC", pageSize);

                adapter = new DealAdapter(selectedTab);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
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
     * Asks a logged-out user to log in; confirming opens the login screen, cancelling does nothing
     * further.
     */
    private void showLoginDialog() {
        LoginPromptDialog dlg = new LoginPromptDialog(getActivity(), "您还没有登录哦！请登录~", new LoginPromptDialog.LoginPromptListener() {
            @Override
            public void onConfirm() {
                CommonFragmentActivity.startFragment(getActivity(), NewLoginFragment.class.getName());
            }

            @Override
            public void onCancel() {
            }
        });
        dlg.show(rootView);
    }

    /**
     * One tab as sent by the server: its title, and the type and bid passed to the list request
     * when the tab is chosen.
     */
    class NavItem {
        String title = "";
        String type = "";
        String bid = "";

    }

    /**
     * Row for tab 1; ranking is parsed as an int here but as a string in ExchangeInfo.
     */
    class CoinItem {
        private String bid = "";
        private int isOptional;
        private int isNotification;
        private String image = "";
        private String name = "";
        private String volume = "";
        private int ranking;
    }

    /**
     * Row for tab 0; its bid is passed to the detail screen.
     */
    class ExchangeInfo {
        String bid = "";
        String name = "";
        String countryName = "";
        String websiteAddress = "";
        String logoUrl = "";
        String intro = "";
        String volume = "";
        String ranking = "";
    }

    /**
     * Row for tabs past 1; rose only picks the price colour, and bidB is passed to the detail
     * screen as its source.
     */
    class DealItem {
        private String bid = "";
        private String bidA = "";
        private String bidB = "";
        private String unitName = "";
        private String coinName = "";
        private String unitPrice = "";
        private String unitVolume = "";
        private String unitCode = "";
        private String bidADealCount = "";
        private String bidBDealCount = "";
        private String subPrice = "";
        private String nowPrice = "";
        private float rose;
        private int isOptional;
    }

    /**
     * Holder for tab 0 rows; it finds the same view ids as GlobalViewHolder but is a separate
     * type, so each mode's cast in onBindViewHolder matches what onCreateViewHolder made.
     */
    class GlobalNewViewHolder extends RecyclerView.ViewHolder {

        private final TextView num;
        private final TextView name;
        private final TextView price;
        private final RoundImageView coinImage;

        public GlobalNewViewHolder(View itemView) {
            super(itemView);

            num = (TextView) itemView.findViewById(R.id.tv_num);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            price = (TextView) itemView.findViewById(R.id.tv_price);
            coinImage = (RoundImageView) itemView.findViewById(R.id.iv_coinImage);
        }
    }

    class GlobalViewHolder extends RecyclerView.ViewHolder {

        private final TextView num;
        private final TextView name;
        private final TextView price;
        private final RoundImageView coinImage;

        public GlobalViewHolder(View itemView) {
            super(itemView);

            num = (TextView) itemView.findViewById(R.id.tv_num);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            price = (TextView) itemView.findViewById(R.id.tv_price);
            coinImage = (RoundImageView) itemView.findViewById(R.id.iv_coinImage);
        }
    }

    /**
     * Holder for tabs past 1, whose rows show names, deal counts and two prices.
     */
    class DealViewHolder extends RecyclerView.ViewHolder {

        private final TextView coinValue;
        private final TextView coinName;
        private final TextView coinPrice;
        private final TextView coinPriceDollars;
        private final TextView pid;

        public DealViewHolder(View itemView) {
            super(itemView);

            coinName = (TextView) itemView.findViewById(R.id.tv_dealCoinName);
            coinValue = (TextView) itemView.findViewById(R.id.tv_dealCoinValue);
            coinPrice = (TextView) itemView.findViewById(R.id.tv_dealCoinPrice);
            coinPriceDollars = (TextView) itemView.findViewById(R.id.tv_dealCoinPriceDollors);
            pid = (TextView) itemView.findViewById(R.id.tv_pid);
        }
    }

    /**
     * Renders one of the three row lists, chosen by mode; onCreateViewHolder, onBindViewHolder and
     * getItemCount branch on it the same way, so the holder type and the list read always agree.
     */
    class DealAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Fixed per instance; switching tabs creates a new adapter instead of changing this.
         */
        private int mode;

        public DealAdapter(int mode) {
            this.mode = mode;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (mode == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_deal_organization_global_new, parent, false);
                return new GlobalNewViewHolder(view);
            } else if (mode == 1) {
                //热门币种
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_deal_organization_global, parent, false);
                return new GlobalViewHolder(view);
            } else {
                //交易榜单
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_deal_organization, parent, false);
                return new DealViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (mode == 0) {
                final GlobalNewViewHolder globalNew = (GlobalNewViewHolder) holder;

                ExchangeInfo exchangeInfo = exchangeInfos.get(position);
                final String bid = exchangeInfo.bid;
                // The price view of these rows shows 24h volume, not a price.
                globalNew.num.setText(exchangeInfo.ranking + "");
                globalNew.name.setText(exchangeInfo.name);
                globalNew.price.setText(exchangeInfo.volume);
                ImageLoader.load(exchangeInfo.logoUrl, globalNew.coinImage, true);

                globalNew.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = CommonFragmentActivity.createIntent(getActivity(), DealOrganizationDetailFragment.class.getName());
                        intent.putExtra(DealOrganizationDetailFragment.nameKey, bid);
                        // Tab 0 always passes 1 as the optional flag; tab 1 and later tabs pass
                        // the row's is_optional value.
                        intent.putExtra(DealOrganizationDetailFragment.optionalKey, 1);
                        startActivity(intent);
                    }
                });

            } else if (mode == 1) {
                final CoinItem coinItem = coinItems.get(position);
                final String bid = coinItem.bid;
                final int optionalType = coinItem.isOptional;
                final GlobalViewHolder global = (GlobalViewHolder) holder;

                global.num.setText(coinItem.ranking + "");
                global.name.setText(coinItem.name);
                global.price.setText(coinItem.volume);
                ImageLoader.load(coinItem.image, global.coinImage, true);

                global.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = CommonFragmentActivity.createIntent(getActivity(), DealOrganizationDetailFragment.class.getName());
                        intent.putExtra(DealOrganizationDetailFragment.nameKey, bid);
                        intent.putExtra(DealOrganizationDetailFragment.optionalKey, optionalType);
                        startActivity(intent);
                    }
                });
            } else {
                DealItem dealItem = dealItems.get(position);
                DealViewHolder dealView = (DealViewHolder) holder;

                final String bid = dealItem.bid;
                final String bid_b = dealItem.bidB;
                final int optionalType = dealItem.isOptional;

                // Adding a char to a String concatenates, so bid "a" and coinName "b" show as
                // "a,b"; likewise a deal count "12" shows as "12|".
                dealView.coinName.setText(dealItem.bid + ',' + dealItem.coinName);

                dealView.coinPrice.setText(dealItem.nowPrice);
                dealView.coinValue.setText(dealItem.bidADealCount + '|');
                dealView.pid.setText(dealItem.bidBDealCount);
                dealView.coinPriceDollars.setText(dealItem.subPrice);

                // A rose of zero counts as rising: 0 and above paint the price red, below zero
                // green.
                if (dealItem.rose >= 0) {
                    //#ff0000
                    dealView.coinPrice.setTextColor(0xffff0000);
                } else {
                    //#008b00
                    dealView.coinPrice.setTextColor(0xff008b00);
                }

                dealView.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = CommonFragmentActivity.createIntent(getActivity(), DealOrganizationDetailFragment.class.getName());
                        intent.putExtra(DealOrganizationDetailFragment.nameKey, bid);
                        // Only deal rows also pass bidB, under sourceKey.
                        intent.putExtra(DealOrganizationDetailFragment.sourceKey, bid_b);
                        intent.putExtra(DealOrganizationDetailFragment.optionalKey, optionalType);
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {

            // Counts the same list that onBindViewHolder reads for this mode, so bound positions
            // stay within it.
            int num = 0;
            if (mode == 0) {
                if (exchangeInfos != null) {
                    num = exchangeInfos.size();
                }
            } else if (mode == 1) {
                //热门币种
                if (coinItems != null) {
                    num = coinItems.size();
                }
            } else {
                //交易榜单
                if (dealItems != null) {
                    num = dealItems.size();
                }
            }

            return num;
        }
    }

}
