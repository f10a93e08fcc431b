/*
 * Coin search screen: text from the search view goes to a server list endpoint, each reply refills
 * the shared items list, and SearchResultAdapter draws that list in listView. The intent extra
 * read into selectType decides which endpoint is queried. It also decides what a tapped row does:
 * return the coin's bid and name as the activity result, open the market detail screen, or push
 * SimulationYingkuiFragment with the group id. The reply callback, the adapter and the click
 * listener all use the same items list, so row positions map straight onto it.
 */
package com.telralor.game.ui.simulationofcoin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.share.MoneyUtils;
import com.telralor.game.ui.marketfragment.MarketDetailFragment;
import com.telralor.game.ui.simulationofcoin.minesearchview.OnClickBackListener;
import com.telralor.game.ui.simulationofcoin.minesearchview.OnClickEdtBackListener;
import com.telralor.game.ui.simulationofcoin.minesearchview.OnClickSearchListener;
import com.telralor.game.ui.simulationofcoin.minesearchview.SearchView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCoinFragment extends FragmentRoot {
    /**
     * The first two keys are read from the hosting activity's intent; the last two carry the
     * picked coin back in the result intent.
     */
    public static String CHOOSE_GROUP_ID_KEY = "choose_groupid";
    public static String SELECT_MONITOR_TYPES_KEY = "SelectMonitorTypes_Key";
    public static String MONITOR_BID_KEY = "MonitorBidKey";
    public static String MONITOR_NAME_KEY = "MonitorNameKey";
    /**
     * Filled only by searchCoins replies and read by position in the adapter and the click
     * listener.
     */
    private ArrayList<SearchItem> items = new ArrayList<SearchItem>();
    private ListView listView;
    private SearchResultAdapter searchAdapter;
    private String groupId;
    private String selectType;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_search_coin, null);
        }
        // Both extras may be missing; a null selectType sends searches to the coin list and taps
        // to the simulation screen.
        groupId = getActivity().getIntent().getStringExtra(CHOOSE_GROUP_ID_KEY);
        selectType = getActivity().getIntent().getStringExtra(SELECT_MONITOR_TYPES_KEY);
        initTitleBar();
        initViews(view);
        return view;
    }

    private void searchCoins(String text) {
        // The old results stay, as the list still shows them, until the response arrives; then
        // they are dropped and the list is refreshed.
        String url = "";
        // Detail mode queries the exchange list and every other mode the coin list; the search
        // text goes in the match parameter.
        if (selectType != null && selectType.equals("Search_SelectMonitorTypes_Key_Detail")) {
            url = String.format("%s/currencyMarket/exchange/seo_exchange_reglist", ApiRequest.BASE_URL);
        } else {
            url = String.format("%s/currencyMarket/market/seo_coin_reglist", ApiRequest.BASE_URL);
        }
        ApiRequest request2 = new ApiRequest(url, 0);
        request2.addParam("match", text);
        request2.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                // The reply counts as valid only while this fragment is alive, since the callback
                // touches listView and getActivity().
                return SearchCoinFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String content, JSONObject json, boolean isSuccessed) {
                // Clearing on every reply, before the success check, keeps rows from two searches
                // from mixing.
                items.clear();
                if (isSuccessed) {
                    try {
                        // A reply without items makes get throw JSONException, caught below, which
                        // leaves the list empty; a bad element partway through keeps the rows
                        // parsed before it.
                        JSONArray array = (JSONArray) json.get("items");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                SearchItem item = new SearchItem();
                                item.bid = JsonUtil.getString(obj, "bid");
                                item.name  = JsonUtil.getString(obj, "name");
                                item.completeName = JsonUtil.getString(obj, "complete_name");
                                item.usdPrice = JsonUtil.getString(obj, "usd_price");
                                item.rmbPrice = JsonUtil.getString(obj, "rmb_price");
                                // rose only picks the price colour in getView.
                                item.rose = JsonUtil.getFloat(obj, "rose");
                                items.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // "未知错误" is passed as the fallback message for the toast.
                    String error = ApiRequest.getErrorMessage(json, content, "未知错误");
                    ToastUtil.show(getActivity(), error);
                }
                // This runs on success and on failure alike. After a failure the list shows empty,
                // since items was cleared above.
                listView.setVisibility(View.VISIBLE);
                searchAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews(View view) {
        SearchView searchView = view.findViewById(R.id.search_view);
        // Back in the search view closes the whole activity, not just this fragment.
        searchView.setOnClickBack(new OnClickBackListener() {
            @Override
            public void onBack() {
                getActivity().finish();
            }
        });
        searchView.setOnClickSearch(new OnClickSearchListener() {
            @Override
            public void onSearch(String text) {
                // Each submitted search sends its own request, and each reply replaces items, so
                // the last reply to arrive is what the list shows.
                searchCoins(text);
            }
        });
        searchView.setOnClickEdtBack(new OnClickEdtBackListener() {
            @Override
            public void onEditBack(String text) {
                // Emptying the search text only hides the list. The items stay until the next
                // search's reply.
                if (text == null || text.length() <= 0) {
                    listView.setVisibility(View.GONE);

                }
            }
        });
        // listView and searchAdapter are set after the listeners that use them, which is enough
        // because those listeners only run later, on user input or a reply.
        listView = view.findViewById(R.id.listV_search_coin);
        searchAdapter = new SearchResultAdapter();
        listView.setAdapter(searchAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index items directly, as getCount returns items.size().
                SearchItem item = items.get(position);
                // Picker mode hands the bid and name back with RESULT_OK under MONITOR_BID_KEY and
                // MONITOR_NAME_KEY, then closes.
                if (selectType != null && selectType.equals("SelectMonitorTypes_Key")) {
                    Intent intent = new Intent();
                    intent.putExtra(MONITOR_BID_KEY, item.bid);
                    intent.putExtra(MONITOR_NAME_KEY, item.name);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else if (selectType != null && selectType.equals("Search_SelectMonitorTypes_Key")) {
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), MarketDetailFragment.class.getName());
                    intent.putExtra(MarketDetailFragment.EXTRA_MARKET_KEY, item.bid);
                    intent.putExtra(MarketDetailFragment.EXTRA_MARKET_NAME, item.name);
                    startActivity(intent);
                } else if (selectType == null || !selectType.equals("Search_SelectMonitorTypes_Key_Detail")) {
                    SimulationYingkuiFragment fragment = new SimulationYingkuiFragment();
                    fragment.setSourceType(SimulationYingkuiFragment.TYPE_FROM_SEARCH);
                    // groupId and the item must be handed over before navigating, since
                    // SimulationYingkuiFragment reads the item's bid as soon as its view is built.
                    fragment.setGroupId(groupId);
                    fragment.setSearchItem(item);
                    FragmentNavigator.navigateTo(SearchCoinFragment.this, fragment, 0, false);
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("搜索币种");
        titleBar.showBackButton();
        // The right button closes the activity, like the back action.
        titleBar.setRightButton(R.drawable.ic_quxiao_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onPageSelected(int index) {
        // The title bar is rebuilt each time this page is selected again.
        initTitleBar();
    }

    /**
     * Rows read items directly instead of going through getItem, which returns null; the click
     * listener does the same.
     */
    class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            // Row views are inflated once and their TextViews cached in the tag, so recycled views
            // reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_coin_log, null);
                holder = new ItemViewHolder();
                holder.bidView = convertView.findViewById(R.id.tv_bid_show);
                holder.nameView = convertView.findViewById(R.id.tv_name_show);
                holder.priceView = convertView.findViewById(R.id.tv_nowprice_show);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            if (items.size() > 0) {
                SearchItem item = items.get(position);
                holder.bidView.setText(item.bid);
                holder.nameView.setText(item.name + "  " + item.completeName);
                // A rose of zero counts as a fall and is shown green.
                if (item.rose > 0) {
                    holder.priceView.setTextColor(Color.parseColor("#ff0000"));
                } else {
                    holder.priceView.setTextColor(Color.parseColor("#008B00"));
                }
                // Shows the RMB price to four places, for example "61100.5" becomes "¥
                // 61100.5000".
                holder.priceView.setText("¥ " + String.format("%.4f", MoneyUtils.parseFloat(item.rmbPrice)));
            }
            return convertView;
        }
    }

    /**
     * One row of the search reply; the simulation form receives it through setSearchItem.
     */
    public class SearchItem {
        public String bid;
        public String name;
        public String completeName;
        public String usdPrice;
        public String rmbPrice;
        public float rose;
    }

    public class ItemViewHolder {
        public TextView bidView;
        public TextView nameView;
        public TextView priceView;
    }
}
