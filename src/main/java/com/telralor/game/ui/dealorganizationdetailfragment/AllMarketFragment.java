/*
 * Shows one currency's markets split into tabs, with four sortable column headers above a list of
 * coin rows. onCreateContentView reads bid and bid_b from the arguments and builds the views. It
 * then sends the tab request and a first list request with type 0, sorted by ranking descending.
 * Binding the selected tab saves that tab's type and bidB in Prefs and sends a new list request.
 * Header clicks read those saved values back to re-sort, so they send whatever the keys last held.
 * Every list reply goes through initNetDataRV, where listRequests lets only the newest reply
 * refill coinList, the list CoinAdapter draws from.
 */
package com.telralor.game.ui.dealorganizationdetailfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.Prefs;
import com.telralor.game.account.UserManager;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabTextView;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.share.ImageLoader;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.ui.marketfragment.MarketDetailFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Formatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllMarketFragment extends FragmentRoot implements View.OnClickListener {
    private String bid;
    private String bidB;
    private View mRootView;
    private ImageView volumeArrow;
    private ImageView priceArrow;
    private ImageView roseArrow;
    private ImageView valueArrow;
    /**
     * Each flag holds the direction last sent for its own column, and a header click flips only
     * its own flag. For example: value clicked sends ASC (flag true); volume clicked sends ASC and
     * resets the value arrow to normal; value clicked again sends DESC, because valueAscending is
     * still true.
     */
    private boolean volumeAscending;
    private boolean priceAscending;
    private boolean roseAscending;
    private boolean valueAscending;
    private ArrayList<TabItem> tabList = new ArrayList<>();
    private ArrayList<CoinItem> coinList = new ArrayList<>();
    private TabIndicatorView tabView;
    private TabAdapter tabAdapter;
    private CoinAdapter coinAdapter;
    /**
     * Index of the selected tab. It starts at 0 and is set only through selectTab, both from
     * initTabLayout and from tab taps.
     */
    private int currentChoose = 0;
    private RecyclerView recyclerViewMarket;
    private LinearLayout ll_noData;
    private SmartRefreshLayout mRefreshLayout;
    // List requests sent so far; a reply fills the list only while its request is the latest.
    private int listRequests;

    public AllMarketFragment() {

    }

    /**
     * Values are kept in the arguments too. When the system recreates the fragment it uses the
     * no-argument constructor and hands the arguments back, and onCreateContentView reads them.
     */
    public AllMarketFragment(String bid, String bid_b) {
        this.bid = bid;
        this.bidB = bid_b;
        setArguments(new Bundle());
        getArguments().putString("bid", bid);
        getArguments().putString("bid_b", bid_b);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.mRootView = inflater.inflate(R.layout.fragment_all_market, container, false);
        // Argument values replace constructor values whenever arguments exist. With the
        // no-argument constructor and no arguments, bid and bidB stay null and are sent that way
        // in the requests.
        if (getArguments() != null) {
            bid = getArguments().getString("bid");
            bidB = getArguments().getString("bid_b");
        }
        // 初始化视图
        initView();
        //初始化tabLayout
        initTabLayout();

        //初始化recyclerView
        initRecyclerView();

        // 初始化刷新
        initRefreshLayout();

        //请求网络获取tab数据
        initNetDataTab();

        // 请求网络获取列表数据
        initNetDataRV("0", bidB, "ranking", "DESC");

        return mRootView;
    }

    private void initView() {
        ll_noData = (LinearLayout) mRootView.findViewById(R.id.ll_noData);
        TextView valueView = (TextView) mRootView.findViewById(R.id.tv_value);
        TextView volumeView = (TextView) mRootView.findViewById(R.id.tv_volume);
        TextView priceView = (TextView) mRootView.findViewById(R.id.tv_newPrice);
        TextView roseView = (TextView) mRootView.findViewById(R.id.tv_riseChoosed);
        valueView.setOnClickListener(this);
        volumeView.setOnClickListener(this);
        priceView.setOnClickListener(this);
        roseView.setOnClickListener(this);
        this.valueArrow = (ImageView) mRootView.findViewById(R.id.iv_value);
        this.volumeArrow = (ImageView) mRootView.findViewById(R.id.iv_volume);
        this.priceArrow = (ImageView) mRootView.findViewById(R.id.iv_price);
        this.roseArrow = (ImageView) mRootView.findViewById(R.id.iv_rose);
    }

    private void initRefreshLayout() {
        mRefreshLayout = (SmartRefreshLayout) mRootView.findViewById(R.id.mRefreshLayout);
        mRefreshLayout.B(false);
        mRefreshLayout.C(false);
        // The only listener added here sends no request, so this list is never reloaded from the
        // refresh layout; its callback only calls k(2000) on the layout.
        mRefreshLayout.b(new com.scwang.smartrefresh.layout.d.b() {
            @Override
            public void a(RefreshLayout refreshLayout) {
                refreshLayout.k(2000);
            }
        });
    }

    private void initRecyclerView() {
        //recyclerView
        recyclerViewMarket = (RecyclerView) mRootView.findViewById(R.id.recyclerViewMarket);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewMarket.setLayoutManager(layoutManager);
        // 为每个item添加分割线
        recyclerViewMarket.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerViewMarket.setFocusable(false);
        coinAdapter = new CoinAdapter();
        recyclerViewMarket.setAdapter(coinAdapter);
    }

    private void initTabLayout() {
        this.tabView = (TabIndicatorView) mRootView.findViewById(R.id.tab_indicator);
        tabAdapter = new TabAdapter();
        this.tabView.setTabViewAdapter(tabAdapter);
        // tabList is still empty at this point. It is filled later by the reply to initNetDataTab,
        // which then calls tabAdapter.notifyDataSetChanged.
        selectTab(currentChoose);
    }

    /**
     * Sends no request itself. The list request for a tab is sent from bindTabView when it binds
     * the tab at getCurrentIndex().
     */
    private void selectTab(int position) {
        tabView.setCurrentTab(position, false);
        currentChoose = position;
    }

    // 请求网络获取tab数据
    private void initNetDataTab() {
        // Cleared before sending; the adapter is told about the change only in the reply callback.
        tabList.clear();
        showLoading(true, false);
        String url = String.format("%s/currencyMarket/exchange/get_exchange_detail_navs", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 0);
        req.addParam("sid", UserManager.getInstance().getUser().getToken());
        req.addParam("bid",bid);
        req.send(new ApiRequest.ApiCallback() {

            @Override
            public boolean isValid() {
                // Tab replies are applied only while isAlive() is true; unlike the list request,
                // no counter is checked.
                return isAlive();
            }

            @Override
            public void onResult(Object obj, String error, JSONObject json, boolean success) {
                if (success) {
                    try {
                        JSONObject tabJson;
                        // A missing items key throws JSONException into the catch and leaves
                        // tabList empty. Rows added before a bad entry are kept.
                        JSONArray tabArry = (JSONArray) json.get("items");
                        if (tabArry != null) {
                            if (tabArry.length() > 0) {
                                for (int i = 0; i < tabArry.length(); i++) {
                                    tabJson = tabArry.getJSONObject(i);
                                    TabItem tabItem = new TabItem();
                                    // This local bid shadows the fragment's bid field inside the
                                    // loop; the field itself is not changed.
                                    String bid = JsonUtil.getString(tabJson, "bid");
                                    String title = JsonUtil.getString(tabJson, "title");
                                    String type = JsonUtil.getString(tabJson, "type");
                                    String bid_b = JsonUtil.getString(tabJson, "bid_b");
                                    tabItem.bid = bid;
                                    tabItem.title = title;
                                    tabItem.type = type;
                                    tabItem.bidB = bid_b;
                                    tabList.add(tabItem);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Also runs when the request fails, so the tab strip is redrawn from an empty
                // tabList in that case.
                tabAdapter.notifyDataSetChanged();
                showLoading(false, false);
            }
        });
    }


    // 请求网络获取recyclerView列表数据
    private void initNetDataRV(String type, final String bidB, String orderByType, String orderBy) {
        // Shows loading up front; the latest request's reply clears the list, so a failed response
        // ends with an empty list and the no-data panel. limit is fixed at 20 from an empty start.
        showLoading(true, false);
        // The pre-increment gives each request a number starting at 1. For example, the first load
        // from onCreateContentView gets 1 and a later one from bindTabView gets 2; if reply 1
        // arrives after request 2 was sent, isValid rejects it.
        final int sent = ++listRequests;
        String url = String.format("%s/currencyMarket/exchange/get_exchange_detail_limit_list", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 0);
        req.addParam("sid", UserManager.getInstance().getUser().getToken());
        req.addParam("type", type);
        req.addParam("limit", "20");
        req.addParam("start", "");
        req.addParam("orderByType", orderByType);
        // bid always comes from the field, while bidB is the parameter, which shadows the field.
        // So a tab or header choice can change bid_b but never bid.
        req.addParam("bid", bid);
        req.addParam("bid_b", bidB);
        req.addParam("orderBy", orderBy);
        req.send(new ApiRequest.ApiCallback() {

            @Override
            public boolean isValid() {
                // Responses arriving after the view is destroyed are dropped, so ll_noData and
                // mRefreshLayout are not touched on a dead view; so are those of a request a later
                // one (another tab or sort) has replaced.
                return isAlive() && sent == listRequests;
            }

            @Override
            public void onResult(Object obj, String error, JSONObject json, boolean success) {
                coinList.clear();
                if (success) {
                    String type = JsonUtil.getString(json, "type"); // 请求成功结果
                    String lastStart = JsonUtil.getString(json, "last_start"); // 请求成功结果
                    try {
                        JSONObject coinJson;
                        JSONArray coinArry = (JSONArray) json.get("items");
                        if (coinArry != null) {
                            if (coinArry.length() > 0) {
                                for (int i = 0; i < coinArry.length(); i++) {
                                    coinJson = coinArry.getJSONObject(i);
                                    CoinItem coinItem = new CoinItem();
                                    String bid = JsonUtil.getString(coinJson, "bid");
                                    String coinName = JsonUtil.getString(coinJson, "coin_name");
                                    String bidA = JsonUtil.getString(coinJson, "bid_a");
                                    // This bidB is the row's own bid_b. It shadows the method's
                                    // bidB parameter for the rest of the loop body.
                                    String bidB = JsonUtil.getString(coinJson, "bid_b");
                                    String bidADealCount = JsonUtil.getString(coinJson, "bid_a_deal_count");
                                    String bidBDealCount = JsonUtil.getString(coinJson, "bid_b_deal_count");
                                    float rose = JsonUtil.getFloat(coinJson, "rose");
                                    String coinLogoUrl = JsonUtil.getString(coinJson, "coin_logo_url");
                                    String nowPrice = JsonUtil.getString(coinJson, "now_price");
                                    String subPrice = JsonUtil.getString(coinJson, "sub_price");
                                    coinItem.bid = bid;
                                    coinItem.coinName = coinName;
                                    coinItem.bidA = bidA;
                                    coinItem.bidB = bidB;
                                    coinItem.dealCountA = bidADealCount;
                                    coinItem.dealCountB = bidBDealCount;
                                    coinItem.rose = rose;
                                    coinItem.logoUrl = coinLogoUrl;
                                    coinItem.nowPrice = nowPrice;
                                    coinItem.subPrice = subPrice;
                                    coinList.add(coinItem);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                coinAdapter.notifyDataSetChanged();
                // The two views are toggled as a pair, so exactly one of ll_noData and
                // mRefreshLayout is visible after each applied reply.
                if (coinList.size() == 0) {
                    ll_noData.setVisibility(View.VISIBLE);
                    mRefreshLayout.setVisibility(View.GONE);
                } else {
                    ll_noData.setVisibility(View.GONE);
                    mRefreshLayout.setVisibility(View.VISIBLE);
                }
                showLoading(false, false);
            }
        });
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onClick(View v) {
        // These keys must match the Prefs.put keys in bindTabView, spelling included. They
        // carry the selected tab's type and bidB into the re-sort request.
        String choosedCoinTypes = Prefs.get("CoinChhoseTypes");
        String choosedBidB = Prefs.get("CoinChhoseBidB");
        // Each header resets the other three arrows to normal, then sends the opposite of its own
        // last direction and shows the matching arrow. The first click on any header therefore
        // sends ASC.
        switch (v.getId()) {
            case R.id.tv_value:
                roseArrow.setImageResource(R.drawable.rise_normal_icon);
                priceArrow.setImageResource(R.drawable.rise_normal_icon);
                volumeArrow.setImageResource(R.drawable.rise_normal_icon);
                if (!valueAscending) {
                    // The value header sorts by ranking. Its first click sends ranking ASC, even
                    // though the initial load used ranking DESC.
                    initNetDataRV(choosedCoinTypes, choosedBidB, "ranking", "ASC");
                    valueArrow.setImageResource(R.drawable.rise_up_icon);
                    valueAscending = true;
                } else {
                    initNetDataRV(choosedCoinTypes, choosedBidB, "ranking", "DESC");
                    valueArrow.setImageResource(R.drawable.rise_down_icon);
                    valueAscending = false;
                }
                break;
            case R.id.tv_volume:
                roseArrow.setImageResource(R.drawable.rise_normal_icon);
                priceArrow.setImageResource(R.drawable.rise_normal_icon);
                valueArrow.setImageResource(R.drawable.rise_normal_icon);
                if (!volumeAscending) {
                    initNetDataRV(choosedCoinTypes, choosedBidB, "volume", "ASC");
                    volumeArrow.setImageResource(R.drawable.rise_up_icon);
                    volumeAscending = true;
                } else {
                    initNetDataRV(choosedCoinTypes, choosedBidB, "volume", "DESC");
                    volumeArrow.setImageResource(R.drawable.rise_down_icon);
                    volumeAscending = false;
                }
                break;
            case R.id.tv_newPrice:
                roseArrow.setImageResource(R.drawable.rise_normal_icon);
                volumeArrow.setImageResource(R.drawable.rise_normal_icon);
                valueArrow.setImageResource(R.drawable.rise_normal_icon);
                if (!priceAscending) {
                    initNetDataRV(choosedCoinTypes, choosedBidB, "price", "ASC");
                    priceArrow.setImageResource(R.drawable.rise_up_icon);
                    priceAscending = true;
                } else {
                    initNetDataRV(choosedCoinTypes, choosedBidB, "price", "DESC");
                    priceArrow.setImageResource(R.drawable.rise_down_icon);
                    priceAscending = false;
                }
                break;
            case R.id.tv_riseChoosed:
                priceArrow.setImageResource(R.drawable.rise_normal_icon);
                volumeArrow.setImageResource(R.drawable.rise_normal_icon);
                valueArrow.setImageResource(R.drawable.rise_normal_icon);
                if (!roseAscending) {
                    initNetDataRV(choosedCoinTypes, choosedBidB, "rose", "ASC");
                    roseArrow.setImageResource(R.drawable.rise_up_icon);
                    roseAscending = true;
                } else {
                    initNetDataRV(choosedCoinTypes, choosedBidB, "rose", "DESC");
                    roseArrow.setImageResource(R.drawable.rise_down_icon);
                    roseAscending = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the tabs from tabList. Binding the selected tab also stores that tab's choice and
     * reloads the list.
     */
    class TabAdapter extends TabIndicatorView.TabViewAdapter {
        @Override
        public int getItemCount() {
            return tabList == null ? 0 : tabList.size();
        }

        @Override
        public View createTabView(LayoutInflater inflater, ViewGroup viewGroup) {
            return inflater.inflate(R.layout.list_item__market_tab,
                    viewGroup, false);
        }

        @Override
        public void bindTabView(View view, int i) {
            TabTextView tabTextView = (TabTextView) view
                    .findViewById(R.id.tab_title);
            tabTextView.setIndicatorColor(0xff4284fe); // 设置指示器颜色
            tabTextView.setIndicatorHeight(2); // 设置指示器高度
            for (int j = 0; j < tabList.size(); j++) {
                tabTextView.setText(tabList.get(i).title);
            }
            tabTextView.setTextColor(0xff979797); // 文字默认颜色
            boolean bSelect = false;

            // Every bind of the tab at getCurrentIndex() saves its type and bidB and sends a fresh
            // ranking DESC request. Rebinding that tab therefore resets the list order, while the
            // header arrows and ascending flags keep their state.
            if (i == getCurrentIndex()) { // 设置选中状态颜色
                bSelect = true;
                tabTextView.setTextColor(0xff4284fe); // 设置选中颜色
                TabItem tabItem = tabList.get(i);
                String type = tabItem.type;
                String bidB = tabItem.bidB;
                // These two writes are the values that onClick reads back for header sorts.
                Prefs.put("CoinChhoseTypes", type, -1L);
                Prefs.put("CoinChhoseBidB", bidB, -1L);
                initNetDataRV(type, bidB, "ranking", "DESC");
            }
            tabTextView.setSelect(bSelect);
        }

        @Override
        public void onTabClick(int i) {
            // A tap goes through selectTab, the same path as the initial selection of tab 0.
            selectTab(i);
        }

    }

    /**
     * Holds one nav entry. When the tab is selected, type and bidB become the list request's type
     * and bid_b, and title is used as the tab label.
     */
    class TabItem {
        private String bid = "";
        private String title = "";
        private String type = "";
        private String bidB = "";
    }

    /**
     * Reads coinList directly by position. The list is replaced only by the newest list reply,
     * which then calls notifyDataSetChanged.
     */
    class CoinAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            CoinViewHolder holder = (CoinViewHolder) viewHolder;
            bindHolder(holder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
            return inflateHolder(viewGroup, i);
        }

        @Override
        public int getItemCount() {
            return coinList == null ? 0 : coinList.size();
        }

        public CoinViewHolder inflateHolder(ViewGroup parent, int viewType) {
            // 获取布局对象获取xml资源对象并且创建相应的视图容器(ViewHolder)
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_all_markrt, parent, false);
            CoinViewHolder holder = new CoinViewHolder(itemView);
            return holder;
        }

        // 每个view的数据设置
        public void bindHolder(CoinViewHolder holder, int position) {
            // A new click listener is set on every bind, so a recycled holder always opens the row
            // it currently shows, using this captured bid_a.
            final CoinItem coinItem = coinList.get(position);
            final String bid_a = coinItem.bidA;
            ImageLoader.load(coinItem.logoUrl, holder.coinImage, true); // 显示的图片

            // For example, bid BTC and coinName Bitcoin show as BTC,Bitcoin, and the deal counts
            // show as countA| followed by countB in the next view.
            holder.nameCn.setText(coinItem.bid + "," + coinItem.coinName);
            holder.nameEn.setText(bid_a);
            holder.nameCom.setText(coinItem.bidB);
            holder.marketA.setText(coinItem.dealCountA + "|");
            holder.marketB.setText(coinItem.dealCountB);
            holder.currentValue.setText(coinItem.nowPrice);
            holder.currentValueDollars.setText(coinItem.subPrice);
            float rose = coinItem.rose;
            // Formatter without a Locale uses the device's default locale, so the decimal
            // separator can differ between devices.
            Formatter formatter = new Formatter();
            String roseStr = formatter.format("%.2f", rose).toString();
            // Zero counts as rising. For example, rose 1.234 shows +1.23% with red price text, 0
            // shows +0.00%, and -0.5 shows -0.50% with dark green text and the other background.
            if (rose >= 0) {
                holder.currentValue.setTextColor(0xffff0000);
                holder.riseOrDown.setBackgroundResource(R.drawable.circle_shape7);
                holder.riseOrDown.setText("+" + roseStr + "%");
            } else {
                holder.currentValue.setTextColor(0xff008b00);
                holder.riseOrDown.setBackgroundResource(R.drawable.circle_shape8);
                holder.riseOrDown.setText(roseStr + "%");
            }
            // 每条item的点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens MarketDetailFragment in CommonFragmentActivity, passing the row's
                    // bid_a and the fixed choose value 5.
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), MarketDetailFragment.class.getName());
                    intent.putExtra(MarketDetailFragment.EXTRA_ALL_MARKET_KEY, bid_a);
                    intent.putExtra(MarketDetailFragment.EXTRA_ALL_MARKET_CHOOSE, 5);
                    startActivity(intent);
                }
            });
        }

    }

    class CoinViewHolder extends RecyclerView.ViewHolder {

        private final RoundImageView coinImage;
        private final TextView marketA;
        private final TextView marketB;
        private final TextView currentValue;
        private final TextView currentValueDollars;
        private final TextView riseOrDown;
        private final TextView nameEn;
        private final TextView nameCom;
        private final TextView nameCn;

        public CoinViewHolder(View convertView) {
            super(convertView);
            coinImage = (RoundImageView) convertView.findViewById(R.id.iv_coinImage);
            nameCn = (TextView) convertView.findViewById(R.id.tv_coinNameCN);
            nameEn = (TextView) convertView.findViewById(R.id.tv_coinNameEN);
            nameCom = (TextView) convertView.findViewById(R.id.tv_coinNameCom);
            marketA = (TextView) convertView.findViewById(R.id.tv_coinMarketA);
            marketB = (TextView) convertView.findViewById(R.id.tv_coinMarketB);
            currentValue = (TextView) convertView.findViewById(R.id.tv_coinMarketCurrentValue);
            currentValueDollars = (TextView) convertView.findViewById(R.id.tv_coinMarketCurrentValueDollors);
            riseOrDown = (TextView) convertView.findViewById(R.id.tv_coinRiseOrDown);
        }
    }

    /**
     * Holds one parsed list row. The reply callback in the outer class writes its private fields
     * directly.
     */
    class CoinItem {
        private String bid = "";
        private String bidA = "";
        private String bidB = "";
        private String coinSymbol = "";
        private String dealCountA = "";
        private String dealCountB = "";
        private float rose;
        private String subPrice = "";
        private String logoUrl = "";
        private String coinName = "";
        private String nowPrice = "";
    }

}
