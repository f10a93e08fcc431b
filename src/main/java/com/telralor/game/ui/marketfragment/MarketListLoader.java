/*
 * Requests 100 market entries for one bid and type and parses them into the items list. It can
 * also fill a header of price, change, percent, volume, market value and time from the first
 * entry. load() shows the fragment's loading indicator and sends the request; the callback then
 * clears and refills items before hiding the indicator. bindHeader reads items.get(0), so it needs
 * a load that produced at least one entry before it runs.
 */
package com.telralor.game.ui.marketfragment;

import android.view.View;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.net.ApiRequest;

import java.util.ArrayList;
import java.util.Formatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketListLoader {

    // the fragment hosting the market list
    private FragmentRoot fragment;

    // root view
    private View rootView;
    /**
     * Sent as the "bid" request parameter.
     */
    private String bid;
    /**
     * Sent as the "type" request parameter; here it is a String, unlike the int type in the banner
     * loader.
     */
    private String type;

    public MarketListLoader(FragmentRoot fragment, View rootView, String bid, String type) {
        this.fragment = fragment;
        this.rootView = rootView;

        this.bid = bid;
        this.type = type;
    }

    // market list item
    class MarketItem {

        String mkno;
        String bid;
        String name;
        String completeName;
        float rose;
        String ranking;
        String cdate;
        float maxPrice;
        String minPrice;
        float beginPrice;
        float endPrice;
        float volume;
        float essence;
        /**
         * The nested "marketJson" array, kept as parsed.
         */
        public JSONArray marketJson;

    }

    // holds the parsed market items
    private ArrayList<MarketListLoader.MarketItem> items = new ArrayList<MarketListLoader.MarketItem>();

    public void load() {

        // Turned off in the callback on every result path, success or error.
        fragment.showLoading(true, false);

        String urlStr;
        ApiRequest apiReq;
        String url = "%s/currencyMarket/market/get_coin_market";
        urlStr = String.format(url, ApiRequest.BASE_URL);

        apiReq = new ApiRequest(urlStr, 0);

        apiReq.addParam("bid", this.bid);
        apiReq.addParam("type", this.type);
        // Asks for 100 entries; like the other parameters, the value is sent as a string.
        apiReq.addParam("num", "100");


        apiReq.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return fragment.isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject resultObject,
                          boolean noError) {
                // Cleared when the reply arrives so a reload replaces the previous result instead
                // of appending to it, even when two loads overlap.
                items.clear();
                if (noError) {
                    try {
                        // A missing "items" key throws JSONException, which is caught below and
                        // leaves items empty or holding only the entries parsed before the
                        // failure.
                        JSONArray objList = (JSONArray) resultObject.get("items");

                        if (objList != null && objList.length() > 0) {
                            for (int i = 0; i != objList.length(); i++) {
                                MarketItem tmp = new MarketItem();
                                JSONObject obj = objList.getJSONObject(i);

                                tmp.mkno = JsonUtil.getString(obj, "mkno");
                                tmp.bid = JsonUtil.getString(obj, "bid");
                                tmp.name = JsonUtil.getString(obj, "name");
                                tmp.completeName = JsonUtil.getString(obj, "complete_name");
                                tmp.rose = JsonUtil.getFloat(obj, "rose");
                                tmp.ranking = JsonUtil.getString(obj, "ranking");
                                tmp.cdate = JsonUtil.getString(obj, "cdate");
                                tmp.maxPrice = JsonUtil.getFloat(obj, "max_price");
                                tmp.minPrice = JsonUtil.getString(obj, "min_price");
                                tmp.beginPrice = JsonUtil.getFloat(obj, "begin_price");
                                tmp.endPrice = JsonUtil.getFloat(obj, "end_price");
                                tmp.volume = JsonUtil.getFloat(obj, "volume");
                                tmp.essence = JsonUtil.getFloat(obj, "essence");
                                tmp.marketJson = JsonUtil.getArray(obj, "marketJson");

                                if (tmp.marketJson != null && tmp.marketJson.length() > 0) {
                                    for (int j = 0; j != tmp.marketJson.length(); j++) {
                                        JSONObject obj1 = tmp.marketJson.getJSONObject(j);
                                        JsonUtil.getString(obj1, "price");
                                        JsonUtil.getString(obj1, "volume");
                                        JsonUtil.getString(obj1, "essence");
                                    }
                                }


                                items.add(tmp);

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Hidden after parsing, whether or not the request and the parsing succeeded.
                fragment.showLoading(false, false);

                if (items != null && items.size() > 0) {
                }
            }
        });
    }

    private TextView priceView; // total price
    private TextView downView; // up or down
    private TextView persentView; // persent
    private TextView volumeView; // total volume
    private TextView valueView; // total value
    private TextView dateView; // time

    /**
     * Binds the header views to the first parsed entry. items must be non-empty, since
     * items.get(0) throws on an empty list.
     */
    private void bindHeader() {
        priceView = (TextView) rootView.findViewById(R.id.tv_totalPrice);
        downView = (TextView) rootView.findViewById(R.id.tv_downPrice);
        persentView = (TextView) rootView.findViewById(R.id.tv_persentPrice);
        volumeView = (TextView) rootView.findViewById(R.id.tv_volumePrice);
        valueView = (TextView) rootView.findViewById(R.id.tv_valueTotalPrice);

        MarketListLoader.MarketItem outputItem = items.get(0);
        // Float concatenation uses Float.toString, so 12.5f shows as "¥ 12.5", with no fixed
        // number of decimals.
        priceView.setText("¥ " + outputItem.maxPrice);

        // up or down
        float differ = outputItem.endPrice - outputItem.beginPrice;
        // Rounded to two decimals in the default locale; begin 10.20 and end 10.70 give a differ
        // of 0.5, shown as "+0.50".
        String downStr = new Formatter().format("%.2f", differ).toString();
        // A fall is formatted with its own minus sign; no change shows as "0.00".
        if (differ <= 0) {
            downView.setText(downStr);
        } else {
            downView.setText("+" + downStr);
        }

        // persent
        float persent = outputItem.rose;
        // rose is shown as it is with a percent sign, so 1.234 becomes "1.23%"; no multiplication
        // by 100 happens here.
        String persentStr = new Formatter().format("%.2f", persent).toString();
        persentView.setText(persentStr + "%");

        // total volume
        float volume = outputItem.volume;
        // The cast to long drops the fraction before formatting; the label reads trading volume
        // (成交量), with the hundred-million (亿) unit as suffix.
        String volumeStr = AmountFormatter.toHundredMillionText((long) volume);
        volumeView.setText("成交量"+" "+volumeStr+"亿");

        // total value
        float totalValue = outputItem.essence;
        // The same truncation and unit suffix apply to the total market value (总市值), taken from
        // essence.
        String totalValueStr = AmountFormatter.toHundredMillionText((long) totalValue);
        valueView.setText("总市值" +totalValueStr +"亿");

        // cdate
        String timeStr = outputItem.cdate;
        // cdate is shown exactly as the server sent it.
        dateView.setText(timeStr);

    }

}
