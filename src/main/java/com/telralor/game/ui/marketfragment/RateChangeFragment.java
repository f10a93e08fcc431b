/*
 * Shows the rate list returned for a chosen currency code, with a selector for changing that code.
 * onCreateContentView wires the views first, then sends two requests: one fills the selector from
 * the currency list, and the other loads rates for "CNY". Picking a selector entry reloads the
 * rates for the currency at the same position in currencies, which relies on currencyNames and
 * currencies being appended in step. Each rate response rebuilds rates, and a fresh RateAdapter
 * reads that list directly.
 */
package com.telralor.game.ui.marketfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telralor.game.account.UserManager;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.component.SuperAutoComplete;

import java.util.ArrayList;
import java.util.Formatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateChangeFragment extends FragmentRoot {
    private View rootView;

    private RecyclerView rateRecycler;
    private SuperAutoComplete coinTypeSelector;
    private RateAdapter rateAdapter;

    private ArrayList<String> currencyNames = new ArrayList<String>();
    private ArrayList<CurrencyItem> currencies = new ArrayList<CurrencyItem>();
    private ArrayList<RateItem> rates = new ArrayList<RateItem>();

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rate_change, container, false);
        // Must run before the two loads, because their callbacks use rateRecycler and
        // coinTypeSelector.
        initViews();

        loadRateNavs();
        // The first rate list is requested for the "CNY" code, before the selector has any
        // entries.
        loadRateList("CNY");

        return rootView;
    }

    /**
     * Sends only the session token; each entry in the response adds a label to currencyNames and a
     * CurrencyItem to currencies.
     */
    private void loadRateNavs() {
        final String Api = "%s/currencyMarket/rate/get_rate_navs";
        String urlStr = String.format(Api, ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(urlStr, 0);

        String token = UserManager.getInstance().getUser().getToken();
        request.addParam("sid", token);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object method, String jsonStr, JSONObject obj, boolean bSuccess) {
                if (bSuccess) {
                    try {
                        // A missing "items" key throws JSONException, which is caught, leaving
                        // both lists as they were.
                        JSONArray array = (JSONArray) obj.get("items");
                        if (array == null || array.length() <= 0) {
                            // 没有资料
                        } else {
                            // Neither list is cleared first, so each call appends after any
                            // earlier entries; positions stay aligned because both lists grow
                            // together.
                            for (int i = 0; i < array.length(); ++i) {
                                JSONObject itemObj = array.getJSONObject(i);

                                // 所有的币种
                                CurrencyItem item = new CurrencyItem();

                                String name = JsonUtil.getString(itemObj, "name");

                                item.name = JsonUtil.getString(itemObj, "name");
                                item.usdRate = JsonUtil.getString(itemObj, "usd_rate");
                                JsonUtil.getString(itemObj, "prefix");
                                item.code = JsonUtil.getString(itemObj, "code");

                                String code = JsonUtil.getString(itemObj, "code");
                                // The label joins name and code with no separator: "Euro" and
                                // "EUR" give "EuroEUR".
                                currencyNames.add(name + code);
                                currencies.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs after failures too, handing the selector whatever names are held, possibly
                // none.
                if (coinTypeSelector != null) {
                    coinTypeSelector.setItems(currencyNames, null);
                    coinTypeSelector.refresh();

                }
            }
        });
    }

    /**
     * Sets up a vertical list with dividers, plus the selector, whose listener maps a chosen
     * position straight to currencies.
     */
    private void initViews() {
        rateRecycler = (RecyclerView) rootView.findViewById(R.id.mRVRateChange);

        // layout manager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rateRecycler.setLayoutManager(layoutManager);

        // Set divider.
        rateRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        coinTypeSelector = (SuperAutoComplete) rootView.findViewById(R.id.sWCoinType);
        coinTypeSelector.refresh();
        coinTypeSelector.setFocusable(false);
        coinTypeSelector.setShowAllListAlways(true);
        coinTypeSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes currencies directly, so it must match the order in which names
                // were given to setItems.
                coinTypeSelector.selectItem(position);

                CurrencyItem currencyItem = currencies.get(position);
                loadRateList(currencyItem.code);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Clears rates when the response arrives, so the list shown is rebuilt only from that
     * response, even when an earlier request is still pending.
     */
    private void loadRateList(String currencyCode) {
        showLoading(true, false);

        final String Api = "%s/currencyMarket/rate/get_rate_list_by_fb";
        String urlStr = String.format(Api, ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(urlStr, 0);

        String token = UserManager.getInstance().getUser().getToken();
        request.addParam("sid", token);
        request.addParam("code", currencyCode);


        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object method, String jsonStr, JSONObject obj, boolean bSuccess) {
                // On a failed or empty response the list ends up empty rather than keeping older
                // rates.
                rates.clear();
                if (bSuccess) {
                    try {
                        JSONArray array = (JSONArray) obj.get("items");
                        if (array == null || array.length() <= 0) {
                            // 没有资料
                        } else {
                            for (int i = 0; i < array.length(); ++i) {
                                JSONObject itemObj = array.getJSONObject(i);
                                RateItem item = new RateItem();
                                item.name = JsonUtil.getString(itemObj, "name");
                                item.usdRate = JsonUtil.getFloat(itemObj, "usd_rate");
                                item.prefix = JsonUtil.getString(itemObj, "prefix");
                                item.code = JsonUtil.getString(itemObj, "code");

                                rates.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // 绑定数据
                rateAdapter = new RateAdapter();
                // A new adapter is attached for each response; it reads rates directly and holds
                // no copy of its own.
                rateRecycler.setAdapter(rateAdapter);
                rateAdapter.notifyDataSetChanged();

                // Loading is hidden in every outcome, after the list is rebound.
                showLoading(false, false);
            }
        });
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * One entry of the currency list; usdRate stays a string here, while RateItem parses it to a
     * float.
     */
    class CurrencyItem {
        private String label = "";
        private String name = "";
        private String usdRate = "";
        private String prefix = "";
        private String code = "";
        private int index;

    }

    /**
     * One row of the rate list as parsed by loadRateList.
     */
    class RateItem {
        private String label = "";
        private String name = "";
        private float usdRate;
        private String prefix = "";
        private String code = "";
    }


    /**
     * Binds rows from rates by position; getItemCount returns 0 for a null list.
     */
    class RateAdapter extends RecyclerView.Adapter<RateViewHolder> {
        @Override
        public RateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RateViewHolder viewHolder = inflateViewHolder(parent, viewType);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RateViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return rates == null ? 0 : rates.size();
        }

        // inflate view holder.
        public RateViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_rate, parent, false);
            RateViewHolder holder = new RateViewHolder(rootView);
            return holder;
        }

        // bind view
        public void bindItem(RateViewHolder holder, final int position) {
            final RateItem rateItem = rates.get(position);
            // The name text is the prefix, a space, then the name, so an empty prefix leaves a
            // leading space.
            holder.nameView.setText(rateItem.prefix + " " + rateItem.name);
            // The rate is shown as "1:" plus five decimals in the default locale, so 6.9 gives
            // "1:6.90000".
            String usdRate = "1:" + new Formatter().format("%.5f", rateItem.usdRate).toString();
            holder.rateView.setText(usdRate);
        }
    }

    /**
     * Looks up the two row TextViews once, when the row view is inflated, so binding only has to
     * set their text.
     */
    class RateViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView rateView;

        public RateViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            rateView = (TextView) view.findViewById(R.id.tv_usdRate);
        }
    }
}
