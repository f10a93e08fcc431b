/*
 * Lists every exchange's price for the currency id passed in the host activity's intent under
 * EXTRA_BID. onCreateContentView reads that id and sets up the top bar, the two refresh listeners
 * and the RecyclerView. It then asks for the first 20 rows through initNetData. Each successful
 * reply clears rateList and refills it from the JSON items array, and RateAdapter draws straight
 * from that shared list. Both refresh listeners call initNetData again, one with the current size
 * and one after growing size by 20, so every load fetches the whole list from the top rather than
 * appending a page.
 */
package com.telralor.game.ui.dealorganizationdetailfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.account.UserManager;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllMarketDetailFragment extends FragmentRoot {

    /**
     * Intent extra key that the launching activity sets; its value becomes a_bid, which is sent as
     * the bid_a request parameter and starts the title text.
     */
    public static String EXTRA_BID = "AllMarketDetailFragment_Key_A";
    private String a_bid;
    private View mRootView;
    private ArrayList<ExchangeRateItem> rateList = new ArrayList<>();
    private RateAdapter adapter;
    /**
     * Row limit sent with each request. It starts at 20 and only grows, by 20 each time the second
     * refresh listener fires (20, 40, 60, ...), and is never reset while this fragment lives.
     */
    private int size = 20;


    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.mRootView = inflater.inflate(R.layout.fragment_all_market_detail, container, false);
        // The id is read from the activity's intent, not from fragment arguments. A missing extra
        // leaves it null, and string concatenation in initTopBar then shows the text null.
        a_bid = getActivity().getIntent().getStringExtra(EXTRA_BID);

        // 初始化topbar
        initTopBar();

        // 初始化刷新
        initPullRefresh();

        //初始化recyclerView
        initRecyclerView();

        // This must come after initRecyclerView, because the reply callback calls
        // adapter.notifyDataSetChanged and needs the adapter created there.
        initNetData(size);

        return mRootView;
    }

    private void initTopBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle(a_bid + "所有价格");
        titleBar.showBackButton();
        titleBar.setRightButtonVisible(false);
    }

    private void initPullRefresh() {
        final RefreshLayout refreshLayout = (RefreshLayout) mRootView.findViewById(R.id.refreshLayout);
        refreshLayout.b(new com.scwang.smartrefresh.layout.d.d() {
            @Override
            public void a_(RefreshLayout refreshlayout) {
                // Reloads with the unchanged size, so the same number of rows is fetched again
                // from the start.
                initNetData(size);
                refreshLayout.l(2000);
            }
        });
        refreshLayout.w(false);
        refreshLayout.b(new com.scwang.smartrefresh.layout.d.b() {
            @Override
            public void a(RefreshLayout refreshLayout) {
                // The limit grows before the request, so the reply, which replaces rateList, holds
                // the earlier rows plus up to 20 more; for example, after two such callbacks the
                // request asks for 60.
                size += 20;
                initNetData(size);
                refreshLayout.k(2000);
            }
        });
    }

    private void initRecyclerView() {
        //recyclerView
        RecyclerView mRVAllPrice = (RecyclerView) mRootView.findViewById(R.id.mRVAllPrice);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRVAllPrice.setLayoutManager(layoutManager);
        // 为每个item添加分割线
        mRVAllPrice.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        adapter = new RateAdapter();
        mRVAllPrice.setAdapter(adapter);
    }

    /**
     * Asks for up to limit rates for a_bid, ordered by ranking ascending. Parsed rows replace
     * rateList.
     */
    private void initNetData(int limit) {
        String url = String.format("%s/currencyMarket/exchange/get_all_exchange_rates", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 0);
        // getUser() is dereferenced directly, so a current user must be set before this runs; its
        // token is sent as sid.
        req.addParam("sid", UserManager.getInstance().getUser().getToken());
        req.addParam("limit", limit + "");
        // An empty start with a growing limit means each call refetches from the first row instead
        // of paging from where the last reply ended.
        req.addParam("start", "");
        req.addParam("orderByType", "ranking");
        req.addParam("bid_a", a_bid);
        req.addParam("orderBy", "ASC");
        req.send(new ApiRequest.ApiCallback() {

            @Override
            public boolean isValid() {
                // Replies are applied only while isAlive() returns true, so rateList, the adapter
                // and the loading state are not touched after that.
                return isAlive();
            }

            @Override
            public void onResult(Object obj, String error, JSONObject json, boolean success) {
                if (success) {
                    // The list is cleared only on success, so a failed reply leaves the rows from
                    // the last good load on screen.
                    rateList.clear();
                    String lastStart = JsonUtil.getString(json, "last_start"); // 请求成功结果
                    try {
                        JSONObject rateJson;
                        // A missing items key makes json.get throw JSONException into the catch,
                        // which leaves rateList empty after the clear. A bad entry partway through
                        // the array stops the loop and keeps the rows already added.
                        JSONArray rateArry = (JSONArray) json.get("items");
                        if (rateArry != null) {
                            if (rateArry.length() > 0) {
                                for (int i = 0; i < rateArry.length(); i++) {
                                    rateJson = rateArry.getJSONObject(i);
                                    ExchangeRateItem rateItem = new ExchangeRateItem();
                                    String bid = JsonUtil.getString(rateJson, "bid");
                                    String coinName = JsonUtil.getString(rateJson, "coin_name");
                                    String bidA = JsonUtil.getString(rateJson, "bid_a");
                                    String bidB = JsonUtil.getString(rateJson, "bid_b");
                                    String bidADealCount = JsonUtil.getString(rateJson, "bid_a_deal_count");
                                    String bidBDealCount = JsonUtil.getString(rateJson, "bid_b_deal_count");
                                    float rose = JsonUtil.getFloat(rateJson, "rose");
                                    String coinLogoUrl = JsonUtil.getString(rateJson, "coin_logo_url");
                                    String nowPrice = JsonUtil.getString(rateJson, "now_price");
                                    String subPrice = JsonUtil.getString(rateJson, "sub_price");
                                    String exchangeName = JsonUtil.getString(rateJson, "exchange_name");

                                    rateItem.bid = bid;
                                    rateItem.coinName = coinName;
                                    rateItem.bidA = bidA;
                                    rateItem.bidB = bidB;
                                    rateItem.bidADealCount = bidADealCount;
                                    rateItem.bidBDealCount = bidBDealCount;
                                    rateItem.rose = rose;
                                    rateItem.coinLogoUrl = coinLogoUrl;
                                    rateItem.nowPrice = nowPrice;
                                    rateItem.subPrice = subPrice;
                                    rateItem.exchangeName = exchangeName;

                                    rateList.add(rateItem);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs whether or not the request succeeded, so the list redraws and the loading
                // state is cleared after every applied reply.
                adapter.notifyDataSetChanged();
                showLoading(false, false);
            }
        });
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Reads rateList directly by position. The list changes only in the reply callback, which
     * follows each change with notifyDataSetChanged.
     */
    class RateAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            RateViewHolder holder = (RateViewHolder) viewHolder;
            bindHolder(holder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
            return inflateHolder(viewGroup, i);
        }

        @Override
        public int getItemCount() {
            return rateList == null ? 0 : rateList.size();
        }

        public RateViewHolder inflateHolder(ViewGroup parent, int viewType) {
            // 获取布局对象获取xml资源对象并且创建相应的视图容器(ViewHolder)
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_deal_organization, parent, false);
            RateViewHolder holder = new RateViewHolder(itemView);
            return holder;
        }

        // 每个view的数据设置
        public void bindHolder(RateViewHolder holder, int position) {
            // For example, exchangeName X, bidA BTC and bidB USDT show as X,BTC|USDT in the name
            // view. The two deal counts are split across valueView and pidView, with a | ending
            // the first, so they read as countA|countB side by side.
            ExchangeRateItem rateItem = rateList.get(position);

            holder.coinNameView.setText(rateItem.exchangeName + "," + rateItem.bidA + "|" + rateItem.bidB);
            holder.priceView.setText(rateItem.nowPrice);
            holder.valueView.setText(rateItem.bidADealCount + "|");
            holder.pidView.setText(rateItem.bidBDealCount);
            holder.priceDollarsView.setText(rateItem.subPrice);
        }
    }

    class RateViewHolder extends RecyclerView.ViewHolder {

        private final TextView coinNameView;
        private final TextView valueView;
        private final TextView pidView;
        private final TextView priceView;
        private final TextView priceDollarsView;

        public RateViewHolder(View convertView) {
            super(convertView);
            coinNameView = (TextView) convertView.findViewById(R.id.tv_dealCoinName);
            valueView = (TextView) convertView.findViewById(R.id.tv_dealCoinValue);
            pidView = (TextView) convertView.findViewById(R.id.tv_pid);
            priceView = (TextView) convertView.findViewById(R.id.tv_dealCoinPrice);
            priceDollarsView = (TextView) convertView.findViewById(R.id.tv_dealCoinPriceDollors);
        }
    }

    /**
     * Holds one parsed row. The reply callback in the outer class writes its private fields
     * directly, which Java allows for a nested class.
     */
    class ExchangeRateItem {
        private String bid = "";
        private String bidA = "";
        private String bidB = "";
        private String coinName = "";
        private String coinLogoUrl = "";
        private String bidADealCount = "";
        private String bidBDealCount = "";
        private float rose;
        private String subPrice = "";
        private String nowPrice = "";
        private String exchangeName = "";
    }

}
