/*
 * Simulated buy or sell form for a single coin. The creator sets a source type, the matching item
 * or bid key, and a group id before the view is built, because onCreateContentView fetches the
 * coin's quote from that bid at once. loadBidPrice stores the quote as the only entry of
 * quoteItems and fills the header and price field. The quantity watcher, validateInput, onClick
 * and submitOrder all read that entry. On confirm, the brokerage and tax inputs are turned into
 * money amounts by their unit and sent with the quote price to the buy or sale endpoint; a
 * successful reply closes the activity.
 */
package com.telralor.game.ui.simulationofcoin;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.TimeUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.share.MoneyUtils;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.d.d;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class SimulationYingkuiFragment extends FragmentRoot implements View.OnClickListener {

    private ScrollView scrollView;
    /**
     * These texts choose the endpoint in submitOrder; index 0, buy, is selected by default.
     */
    private String[] tradeTypes = {"买入", "卖出"};
    /**
     * Unit choices for both fee fields: per mille of price times quantity, or a per-unit amount
     * times quantity, as computed in onClick.
     */
    private String[] rateUnits = {"‰", "人民币"};
    private TextView coinNameView;
    private TextView coinFullNameView;
    private TextView nowPriceView;
    private TextView dateView;
    private SuperAutoComplete saleTypeView;
    private EditText numEdit;
    private EditText brokerageEdit;
    private EditText taxEdit;
    private SuperAutoComplete commissionView;
    private SuperAutoComplete taxRateView;
    private TextView priceText;
    /**
     * Holds no quote until the first successful load and exactly one after it; index 0 is the
     * quote every other method reads.
     */
    private ArrayList<QuoteItem> quoteItems = new ArrayList<QuoteItem>();
    private SearchCoinFragment.SearchItem searchItem;

    /**
     * These select where the bid for loadBidPrice comes from: searchItem, detailItem or bidKey.
     */
    public final static int TYPE_FROM_SEARCH = 1;
    public final static int TYPE_FROM_DETAIL = 2;
    public final static int TYPE_FROM_CUSTOM_BID = 3;
    /**
     * Stays 0 when setSourceType is never called; then no quote loads, and validateInput keeps the
     * order from being sent.
     */
    private int sourceType;

    private String groupId;
    private CoinItemDetailFragment.GroupInfo detailItem;
    private String bidKey;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_simulation_yingkui, null);
        }
        initTitleBar();
        initViews(view);
        // The setter matching sourceType must have run, as its bid is dereferenced here; for
        // example, TYPE_FROM_DETAIL without setDetailItem throws on detailItem.bid.
        if (sourceType == TYPE_FROM_SEARCH) {
            loadBidPrice(searchItem.bid);
        } else if (sourceType == TYPE_FROM_DETAIL) {
            loadBidPrice(detailItem.bid);
        } else if (sourceType == TYPE_FROM_CUSTOM_BID) {
            loadBidPrice(bidKey);
        }
        return view;
    }
    /**
     * Bid used when sourceType is TYPE_FROM_CUSTOM_BID.
     */
    public void setBidKey(String key) {
        this.bidKey = key;
    }

    private void loadBidPrice(String bid) {
        // Only a new quote replaces the old one, so a failed or pending reload leaves the quote
        // that the price field shows for submitting and the total calculation.
        String url = String.format("%s/currencyMarket/market/get_bid_price", ApiRequest.BASE_URL);
        ApiRequest request2 = new ApiRequest(url, 1);
        request2.addParam("bid", bid);
        request2.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return SimulationYingkuiFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String content, JSONObject json, boolean isSuccessed) {
                if (isSuccessed) {
                    // Cleared only once a new quote is in hand.
                    quoteItems.clear();
                    QuoteItem item = new QuoteItem();
                    item.nowPrice = JsonUtil.getString(json, "now_price");
                    item.bid = JsonUtil.getString(json, "bid");
                    item.name = JsonUtil.getString(json, "name");
                    item.completeName = JsonUtil.getString(json, "complete_name");
                    item.rose =  JsonUtil.getFloat(json, "rose");
                    quoteItems.add(item);
                }
                // After a failed reload this repaints the previous quote, if there is one.
                if (quoteItems.size() > 0) {
                    QuoteItem item = quoteItems.get(0);
                    // A rose of zero counts as a fall and shows green.
                    if (item.rose > 0) {
                        nowPriceView.setTextColor(Color.parseColor("#ff0000"));
                    } else {
                        nowPriceView.setTextColor(Color.parseColor("#008B00"));
                    }
                    coinNameView.setText(item.bid);
                    coinFullNameView.setText(item.name + "  " + item.completeName);
                    nowPriceView.setText("¥ " + String.format("%.4f", MoneyUtils.parseFloat(item.nowPrice)));
                    // The price field gets the same four-place text. submitOrder sends the quote's
                    // own now_price rather than this text, so validateInput only checks that the
                    // field is non-empty.
                    priceText.setText(String.format("%.4f", MoneyUtils.parseFloat(item.nowPrice)));
                }
            }
        });
    }

    /**
     * Fee amounts arrive already computed in onClick as two-place strings; saleType must be one of
     * tradeTypes to pick the buy or sale endpoint.
     */
    private void submitOrder(String saleType, String num, String yongjin, String shuilv) {
        String url = null;
        if (saleType.equals("买入")) {
            url = String.format("%s/currencyMarket/Simulate/buy", ApiRequest.BASE_URL);
        } else if (saleType.equals("卖出")) {
            url = String.format("%s/currencyMarket/Simulate/sale", ApiRequest.BASE_URL);
        }
        ApiRequest request2 = new ApiRequest(url, 1);
        // Index 0 exists because onClick calls this only after validateInput has found a quote.
        QuoteItem item = quoteItems.get(0);
        request2.addParam("group_id", groupId);
        request2.addParam("price", item.nowPrice);
        request2.addParam("qty", num);
        request2.addParam("name", item.name);
        request2.addParam("bid", item.bid);
        request2.addParam("brokerage", yongjin);
        request2.addParam("tax", shuilv);
        request2.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return SimulationYingkuiFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String content, JSONObject json, boolean isSuccessed) {
                if (isSuccessed) {
                    // Success closes the whole activity; on failure the form stays filled so the
                    // order can be sent again.
                    getActivity().finish();
                } else {
                    String error = ApiRequest.getErrorMessage(json, content, "未知错误");
                    ToastUtil.show(getActivity(), error);
                }
            }
        });
    }

    private void initViews(View view) {
        scrollView = view.findViewById(R.id.scroll_show_view);
        RefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
        // Both handlers registered on refreshLayout repeat the source-type switch from
        // onCreateContentView to reload the quote, then call l(2000) or k(2000) on it.
        refreshLayout.b(new d() {
            @Override
            public void a_(RefreshLayout refreshlayout) {
                if (sourceType == TYPE_FROM_SEARCH) {
                    loadBidPrice(searchItem.bid);
                } else if (sourceType == TYPE_FROM_DETAIL) {
                    loadBidPrice(detailItem.bid);
                } else if (sourceType == TYPE_FROM_CUSTOM_BID) {
                    loadBidPrice(bidKey);
                }
                refreshlayout.l(2000);
            }
        });
        refreshLayout.b(new com.scwang.smartrefresh.layout.d.b() {
            @Override
            public void a(RefreshLayout refreshlayout) {
                if (sourceType == TYPE_FROM_SEARCH) {
                    loadBidPrice(searchItem.bid);
                } else if (sourceType == TYPE_FROM_DETAIL) {
                    loadBidPrice(detailItem.bid);
                } else if (sourceType == TYPE_FROM_CUSTOM_BID) {
                    loadBidPrice(bidKey);
                }
                refreshlayout.k(2000);
            }
        });
        coinNameView = view.findViewById(R.id.tv_search_coin_name);
        coinFullNameView = view.findViewById(R.id.tv_search_coin_complete_name);
        nowPriceView = view.findViewById(R.id.tv_yingkui_now_price);
        dateView = view.findViewById(R.id.tv_choose_time);
        saleTypeView = view.findViewById(R.id.super_saletype);
        priceText = view.findViewById(R.id.edt_yingkui_write_price);
        numEdit = view.findViewById(R.id.edt_yingkui_write_num);
        brokerageEdit = view.findViewById(R.id.edt_yingkui_write_brokerage);
        taxEdit = view.findViewById(R.id.edt_yingkui_write_tax);
        TextView sureBtn = view.findViewById(R.id.tv_yingkui_sure);
        sureBtn.setOnClickListener(this);
        commissionView = view.findViewById(R.id.super_saleyongjin);
        taxRateView = view.findViewById(R.id.super_saleshuilv);
        // Each selector gets its items before selectItem(0), which makes buy, ‰ and ‰ the starting
        // choices.
        saleTypeView.refresh();
        commissionView.refresh();
        taxRateView.refresh();

        saleTypeView.setItems(tradeTypes, null);
        commissionView.setItems(rateUnits, null);
        taxRateView.setItems(rateUnits, null);

        saleTypeView.selectItem(0);
        commissionView.selectItem(0);
        taxRateView.selectItem(0);

        // The date label starts at today, in yyyy-MM-dd form.
        dateView.setText(TimeUtil.getCurrentTime("yyyy-MM-dd"));

        // Declared final so the watcher below can write the running total into it.
        final EditText totalPriceEdit = view.findViewById(R.id.edt_totalPrice);
        numEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No quote loaded yet: nothing to multiply with
                if (quoteItems.isEmpty()) {
                    return;
                }
                QuoteItem item = quoteItems.get(0);
                String numString = numEdit.getText().toString();
                String priceString = item.nowPrice;
                // Emptying the quantity leaves the last total in place. Example: quantity "2" and
                // now_price "0.5" give 1.0, shown as "1.0" because float concatenation adds no
                // formatting.
                if (!TextUtils.isEmpty(numString)) {
                    float num = MoneyUtils.parseFloat(numString);
                    float price = MoneyUtils.parseFloat(priceString);
                    float total = num * price;
                    totalPriceEdit.setText(total + "");
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("模拟交易");
        titleBar.showBackButton();
        // This screen shows no right-hand title button.
        titleBar.setRightButtonVisible(false);
    }

    @Override
    public void onPageSelected(int index) {
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_yingkui_sure:
                if (validateInput()) {
                    // Fee inputs become money amounts here. Example with price 100 and quantity 2:
                    // brokerage 3 in ‰ gives 100*3*2/1000 = 0.6, sent as "0.60"; 3 in 人民币 gives
                    // 3*2 = 6, sent as "6.00".
                    String leixing = saleTypeView.getText().toString();
                    String num = numEdit.getText().toString();
                    String yongjinNum = brokerageEdit.getText().toString();
                    String shuilvNum = taxEdit.getText().toString();
                    String yongjinUnit = commissionView.getText().toString();
                    String shuilvUnit = taxRateView.getText().toString();
                    QuoteItem item = quoteItems.get(0);
                    // Each stays null only if its unit text matches neither rateUnits entry.
                    String yongjinString = null;
                    String shuilvString = null;
                    if (yongjinUnit.equals("‰")) {
                        float price = MoneyUtils.parseFloat(item.nowPrice);
                        float yongjin = (price * MoneyUtils.parseFloat(yongjinNum) * MoneyUtils.parseFloat(num))/1000;
                        yongjinString = String.format("%.2f", yongjin);
                    } else if (yongjinUnit.equals("人民币")) {
                        float yongjin = MoneyUtils.parseFloat(yongjinNum) * MoneyUtils.parseFloat(num);
                        yongjinString = String.format("%.2f", yongjin);
                    }
                    // Tax follows the same two unit rules as brokerage.
                    if (shuilvUnit.equals("‰")) {
                        float shuilv = MoneyUtils.parseFloat(item.nowPrice) * MoneyUtils.parseFloat(shuilvNum) * MoneyUtils.parseFloat(num) / 1000;
                        shuilvString = String.format("%.2f", shuilv);
                    } else if (shuilvUnit.equals("人民币")) {
                        float shuilv = MoneyUtils.parseFloat(shuilvNum) * MoneyUtils.parseFloat(num);
                        shuilvString = String.format("%.2f", shuilv);
                    }
                    submitOrder(leixing, num, yongjinString, shuilvString);
                }
                break;

            default:
                break;
        }
    }

    /**
     * This only checks that each field is non-empty, and that a quote has loaded, since the order
     * sends the quote's price. Numeric content is left to MoneyUtils.parseFloat when the fees are
     * computed.
     */
    private boolean validateInput() {
        boolean result = false;
        String priceString = priceText.getText().toString();
        String numString = numEdit.getText().toString();
        String yongjinString = brokerageEdit.getText().toString();
        String shuilvString = taxEdit.getText().toString();

        // Only the first failing check is reported, in the order price, quantity, brokerage, tax.
        if (priceString.length() == 0 || quoteItems.isEmpty()) {
            ToastUtil.show(getContext(), "请正确填写价格!");
        } else if (numString.length() == 0) {
            ToastUtil.show(getContext(), "请正确填写数量!");
        } else if (yongjinString.length() == 0) {
            ToastUtil.show(getContext(), "请正确填写佣金!");
        } else if (shuilvString.length() == 0) {
            ToastUtil.show(getContext(), "请正确填写税率!");
        } else {
            result = true;
        }
        return result;
    }

    private void showDatePicker() {
        // The dialog opens on today's date, not the one shown; the shown text is used only to skip
        // an unchanged pick.
        String dateString = dateView.getText().toString();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        final int year = calendar.get(calendar.YEAR);
        final int month = calendar.get(calendar.MONTH);
        final int day = calendar.get(calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // month is zero-based, hence the +1; for example, month 2 and day 5 give "-03-05".
                String date = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
                if (!date.equals(dateString)) {
                    dateView.setText(date);
                }
            }
        }, year, month, day);
        dialog.setMessage("请选择日期");
        dialog.show();
    }

    /**
     * sourceType and the matching item or key must be set before the view is created, since
     * onCreateContentView and the refresh handlers read them.
     */
    public void setSourceType(int type) {
        sourceType = type;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Supplies the bid when sourceType is TYPE_FROM_SEARCH.
     */
    public void setSearchItem(SearchCoinFragment.SearchItem searchItem) {
        this.searchItem = searchItem;
    }

    /**
     * Supplies the bid when sourceType is TYPE_FROM_DETAIL.
     */
    public void setDetailItem(CoinItemDetailFragment.GroupInfo detailItem) {
        this.detailItem = detailItem;
    }

    /**
     * One get_bid_price reply; nowPrice stays a string and is parsed each time it is shown,
     * multiplied or sent.
     */
    public class QuoteItem {
        public String nowPrice;
        public String bid;
        public String name;
        public String completeName;
        public float rose;
    }
}
