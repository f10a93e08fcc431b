/*
 * Shows one simulated coin holding, with totals for the position and a list of its buy and sell
 * records. onCreateContentView reads the group id and bid from the host activity's intent, builds
 * the title bar, binds the views, then calls loadGroupDetail, whose reply fills groups with
 * GroupInfo entries, each holding DealRecord children. Only the first group is shown: its fields
 * go to the header views and its deals feed DealAdapter. The title bar's add button hands that
 * same first group and the group id to SimulationYingkuiFragment, so it does nothing until a load
 * has produced at least one group.
 */
package com.telralor.game.ui.simulationofcoin;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telralor.game.share.MoneyUtils;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.ListViewVScrollView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinItemDetailFragment extends FragmentRoot {

    /**
     * These are the keys on the host activity's intent. onCreateContentView reads both before
     * loadGroupDetail sends them as request params.
     */
    public static String groupIdExtra = "choose_groupid";
    public static String posBidExtra = "select_posbid";

    private ScrollView scrollView;
    private TextView bidView;
    private TextView nowPriceView; // 现价
    private TextView totalBrokerageView; // 总佣金
    private TextView totalTaxView; // 总税费
    private TextView costView; // 成本
    private TextView newPriceView;
    private TextView floatAccumulativePercentView; // 浮动累计盈亏百分比
    private TextView accumulativePercentView; // 累计盈亏百分比
    private ListViewVScrollView listView;
    private DealAdapter adapter;

    private String groupId = null;
    private String bid = null;
    /**
     * Rebuilt by each loadGroupDetail call; only index 0 is ever displayed, listed or passed on.
     */
    private ArrayList<GroupInfo> groups = new ArrayList<>();

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        View viewRoot = null;
        if (viewRoot == null) {
            viewRoot = inflater.inflate(R.layout.fragment_coin_item_detail, null);
        }
        // Read on each view creation, so a null extra is sent as-is in the group_id or bid param.
        this.groupId = getActivity().getIntent().getStringExtra(groupIdExtra);
        this.bid = getActivity().getIntent().getStringExtra(posBidExtra);
        initTitleBar();


        // Must come before loadGroupDetail because its callback writes straight into these fields.
        bindViews(viewRoot);
        // Runs on every onCreateContentView, so recreating the view fetches the data again.
        loadGroupDetail();
        return viewRoot;
    }

    /**
     * Stores references from the freshly inflated root; each call replaces the previous view
     * references.
     */
    private void bindViews(View viewRoot) {

        this.scrollView = (ScrollView) viewRoot.findViewById(R.id.scroll_showlayout);
        this.bidView = (TextView) viewRoot.findViewById(R.id.tv_detail_bid);
        this.nowPriceView = (TextView) viewRoot.findViewById(R.id.tv_detail_now_price);
        this.totalBrokerageView = (TextView) viewRoot.findViewById(R.id.tv_detail_total_brokerage);
        this.totalTaxView = (TextView) viewRoot.findViewById(R.id.tv_detail_total_tax);
        this.costView = (TextView) viewRoot.findViewById(R.id.tv_detail_cost);
        this.newPriceView = (TextView) viewRoot.findViewById(R.id.tv_detail_new_price);
        this.floatAccumulativePercentView = (TextView) viewRoot.findViewById(R.id.tv_detail_float_accumulative_percent);
        this.accumulativePercentView = (TextView) viewRoot.findViewById(R.id.tv_detail_accumulative_percent);

        this.listView = (ListViewVScrollView) viewRoot.findViewById(R.id.listv_coin_detail);


    }


    private void loadGroupDetail() {
        // Cleared before sending, so while the request is in flight the title bar's add button
        // finds groups empty and does nothing.
        showLoading(true, false);
        groups.clear();
        String getGroupDetailInfoURL = String.format("%s/currencyMarket/Simulate/get_group_info_by_bid", ApiRequest.BASE_URL);
        ApiRequest getGroupDetailInfoRequest = new ApiRequest(getGroupDetailInfoURL, 1);
        getGroupDetailInfoRequest.addParam("group_id", groupId);
        getGroupDetailInfoRequest.addParam("bid", bid);
        getGroupDetailInfoRequest.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return CoinItemDetailFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject jsonData, boolean stateOK) {
                // A failed reply skips parsing and shows no message, but the code after this block
                // still hides the loading state and reveals the scroll view.
                if (stateOK) {
                    try {
                        JSONArray msgArray = (JSONArray) jsonData.get("items");
                        if (msgArray != null && msgArray.length() > 0) {
                            for (int msgIndex = 0; msgIndex < msgArray.length(); msgIndex++) {
                                JSONObject msgObj = msgArray.getJSONObject(msgIndex);

                                GroupInfo groupInfo = new GroupInfo();
                                groupInfo.rose = JsonUtil.getFloat(msgObj, "rose");
                                groupInfo.name = JsonUtil.getString(msgObj, "name");
                                groupInfo.bid = JsonUtil.getString(msgObj, "bid");
                                groupInfo.newPrice = JsonUtil.getString(msgObj, "new_price");
                                groupInfo.totalBrokerage = JsonUtil.getString(msgObj, "total_brokerage");
                                groupInfo.totalTax = JsonUtil.getString(msgObj, "total_tax");
                                groupInfo.costPrice = JsonUtil.getString(msgObj, "cost_price");
                                groupInfo.nowPrice = JsonUtil.getString(msgObj, "now_price");
                                groupInfo.floatCostPrice = JsonUtil.getString(msgObj, "float_cost_price");
                                groupInfo.floatNowPrice = JsonUtil.getString(msgObj, "float_now_price");
                                groupInfo.cysPrice = JsonUtil.getString(msgObj, "cys_price");
                                groupInfo.useQty = JsonUtil.getString(msgObj, "use_qty");
                                groupInfo.qty = JsonUtil.getString(msgObj, "qty");
                                groupInfo.accumulativePrice = JsonUtil.getFloat(msgObj, "accumulative_price");
                                groupInfo.accumulativePercent = JsonUtil.getString(msgObj, "accumulative_percent");
                                groupInfo.floatAccumulativePrice = JsonUtil.getFloat(msgObj, "float_accumulative_price");
                                groupInfo.floatAccumulativePercent = JsonUtil.getString(msgObj, "float_accumulative_percent");
                                groupInfo.cost = JsonUtil.getString(msgObj, "cost");
                                //交易记录
                                JSONArray childMsgArray = JsonUtil.getArray(msgObj, "items");
                                // deals stays null when a group has no nested "items" or an empty
                                // one, which DealAdapter.getCount treats as zero rows.
                                if (childMsgArray != null && childMsgArray.length() > 0) {
                                    groupInfo.deals = new ArrayList<>();
                                    for (int childMsgIndex = 0; childMsgIndex < childMsgArray.length(); childMsgIndex++) {
                                        JSONObject childMsgObj = childMsgArray.getJSONObject(childMsgIndex);

                                        DealRecord dealRecord = new DealRecord();
                                        dealRecord.rose = JsonUtil.getFloat(childMsgObj, "rose");
                                        dealRecord.mnid = JsonUtil.getString(childMsgObj, "mnid");
                                        dealRecord.uuid = JsonUtil.getString(childMsgObj, "uuid");
                                        dealRecord.name = JsonUtil.getString(childMsgObj, "name");
                                        dealRecord.bid = JsonUtil.getString(childMsgObj, "bid");
                                        dealRecord.groupId = JsonUtil.getString(childMsgObj, "group_id");
                                        dealRecord.dealType = JsonUtil.getString(childMsgObj, "deal_type");
                                        dealRecord.price = JsonUtil.getString(childMsgObj, "price");
                                        dealRecord.qty = JsonUtil.getString(childMsgObj, "qty");
                                        dealRecord.brokerage = JsonUtil.getString(childMsgObj, "brokerage");
                                        dealRecord.tax = JsonUtil.getString(childMsgObj, "tax");
                                        dealRecord.createDate = JsonUtil.getString(childMsgObj, "createdate");
                                        dealRecord.costPrice = JsonUtil.getString(childMsgObj, "cost_price");
                                        dealRecord.newPrice = JsonUtil.getString(childMsgObj, "new_price");
                                        dealRecord.nowPrice = JsonUtil.getString(childMsgObj, "now_price");
                                        dealRecord.cysPrice = JsonUtil.getString(childMsgObj, "cys_price");

                                        groupInfo.deals.add(dealRecord);
                                    }
                                }
                                groups.add(groupInfo);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Each successful load makes a new DealAdapter and sets it on the list, rather
                // than refreshing the old one.
                if (groups.size() > 0) {
                    adapter = new DealAdapter();
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    GroupInfo groupInfo = groups.get(0);
                    bidView.setText(groupInfo.bid);
                    // Only a strictly positive rose turns the price red; a rose of 0 shows green,
                    // the same as a fall.
                    if (groupInfo.rose > 0) {//红涨 绿跌
                        newPriceView.setTextColor(Color.parseColor("#ff0000"));
                    } else {
                        newPriceView.setTextColor(Color.parseColor("#008B00"));
                    }
                    nowPriceView.setText(PriceFormatter.formatPrice2(groupInfo.nowPrice));
                    totalBrokerageView.setText(PriceFormatter.formatPrice2(groupInfo.totalBrokerage));
                    // Unlike the other amounts, total tax is shown as the raw server string
                    // without PriceFormatter.formatPrice2.
                    totalTaxView.setText(groupInfo.totalTax);
                    costView.setText(PriceFormatter.formatPrice2(groupInfo.cost));
                    newPriceView.setText(PriceFormatter.formatPrice2(groupInfo.newPrice));
                    // Parses with the default locale's percent rules: "12%" gives 0.12, so a value
                    // above 0 gets circle_shape7, while "0%" or "-3%" get circle_shape8.
                    NumberFormat percentFormat = NumberFormat.getPercentInstance();
                    try {
                        if (percentFormat.parse(groupInfo.floatAccumulativePercent).doubleValue() > 0) {
                            floatAccumulativePercentView.setBackgroundResource(R.drawable.circle_shape7);
                        } else {
                            floatAccumulativePercentView.setBackgroundResource(R.drawable.circle_shape8);
                        }
                    } catch (ParseException e) {
                        // A string that does not parse as a percentage is only logged; the view
                        // then keeps whatever background it had.
                        e.printStackTrace();
                    }
                    try {
                        if (percentFormat.parse(groupInfo.accumulativePercent).doubleValue() > 0) {
                            accumulativePercentView.setBackgroundResource(R.drawable.circle_shape7);
                        } else {
                            accumulativePercentView.setBackgroundResource(R.drawable.circle_shape8);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    floatAccumulativePercentView.setText(groupInfo.floatAccumulativePercent);
                    accumulativePercentView.setText(groupInfo.accumulativePercent);
                }

                // Reached on success and failure alike, so the loading state is always turned off
                // once any reply arrives.
                showLoading(false, false);
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a fresh TitleBar each time; onPageSelected calls this again so the bar is set up
     * whenever the page becomes current.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("币种模拟详情");
        titleBar.showBackButton();
        titleBar.setRightButton(R.drawable.market_detail_add_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groups.isEmpty()) return; // nothing loaded yet: no position to trade
                SimulationYingkuiFragment simulationYingkuiFragment = new SimulationYingkuiFragment();
                simulationYingkuiFragment.setSourceType(SimulationYingkuiFragment.TYPE_FROM_DETAIL);
                simulationYingkuiFragment.setGroupId(groupId);
                // The next fragment gets the first group's object itself, the same one held in
                // groups.
                simulationYingkuiFragment.setDetailItem(groups.get(0));
                FragmentNavigator.navigateTo(CoinItemDetailFragment.this, simulationYingkuiFragment, 0, false);
            }
        });
    }

    @Override
    public void onPageSelected(int pos) {
        initTitleBar();
    }

    /**
     * Every method reads groups.get(0), which is why this adapter is only created after groups has
     * at least one entry.
     */
    class DealAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.get(0).deals == null ? 0 : groups.get(0).deals.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            DealItemHolder dealItemHolder = null;
            if (view == null) {
                // Inflates and caches a holder only for a new row; a reused view carries its
                // holder in its tag.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_coin_detail_show_child_item, null);
                dealItemHolder = new DealItemHolder();
                dealItemHolder.dateView = (TextView) view.findViewById(R.id.tv_detail_createdate);
                dealItemHolder.dealTypeView = (TextView) view.findViewById(R.id.tv_detail_deal_type);
                dealItemHolder.qtyView = (TextView) view.findViewById(R.id.tv_detail_qty);
                dealItemHolder.priceView = (TextView) view.findViewById(R.id.tv_detail_price);
                view.setTag(dealItemHolder);

            } else {
                dealItemHolder = (DealItemHolder) view.getTag();
            }
            DealRecord dealRecord = groups.get(0).deals.get(position);
            // Keeps at most the first 11 characters, e.g. a "yyyy-MM-dd HH:mm:ss" value keeps its
            // date part and the following space; shorter strings are kept whole.
            String date = dealRecord.createDate.substring(0, Math.min(11, dealRecord.createDate.length()));
            dealItemHolder.dateView.setText(date);
            // Only "1" and "2" set a label; any other deal type leaves the text a reused row
            // showed before.
            if (dealRecord.dealType.equals("1")) {
                dealItemHolder.dealTypeView.setText("买入");
            } else if (dealRecord.dealType.equals("2")) {
                dealItemHolder.dealTypeView.setText("卖出");
            }

            // Quantity is shown with two decimals in the default locale, e.g. a parsed 1.5 becomes
            // "1.50".
            dealItemHolder.qtyView.setText(String.format("%.2f", MoneyUtils.parseFloat(dealRecord.qty)));
            dealItemHolder.priceView.setText(PriceFormatter.formatPrice2(dealRecord.price));
            return view;
        }
    }

    /**
     * Filled from one element of the reply's "items"; rose drives the red or green price color,
     * and deals holds the nested records or null when there are none.
     */
    public class GroupInfo {
        public String floatAccumulativePercent;//浮动累计收益百分比

        public String name;
        public String bid;
        public String newPrice;
        public String totalBrokerage;
        public String totalTax;
        public String costPrice;
        public String nowPrice;
        public String floatCostPrice;
        public String floatNowPrice;
        public String cysPrice;
        public String useQty;
        public String qty;
        public float accumulativePrice;//累计收益
        public String accumulativePercent;//累计收益百分比
        public float floatAccumulativePrice;//浮动累计收益
        public String cost;
        public ArrayList<DealRecord> deals;
        public float rose;
    }

    /**
     * One buy or sell entry of a group; dealType "1" is shown as 买入 and "2" as 卖出, and only the
     * date, type, quantity and price reach the list.
     */
    public class DealRecord {
        public float rose;

        public String mnid;
        public String uuid;
        public String name;
        public String bid;
        public String groupId;
        public String dealType;
        public String price;
        public String qty;//交易数量
        public String brokerage;
        public String tax;
        public String createDate;//创建时间
        public String costPrice;
        public String newPrice;
        public String nowPrice;//现价
        public String cysPrice;

    }

    /**
     * Stored as each list row's tag so getView can reuse the looked-up text views.
     */
    public class DealItemHolder {
        public TextView dateView;
        public TextView dealTypeView;
        public TextView qtyView;
        public TextView priceView;
    }
}
