/*
 * Requests market rows for one coin, sorts them by date, draws them as a K-line chart and fills a
 * price bar with one row's figures. loadMarket's callback drives the whole path: it parses the
 * rows into items, then runs sortItems, bindKLineChart, bindViews and finally showItemDetail for
 * the newest row. bindViews has to come before showItemDetail, because the bar's TextView fields
 * stay null until it runs. Every step shares the items list, and each chart bar carries its
 * position in it, so highlighting a bar looks up that row and the one before it.
 */
package com.telralor.game.ui.marketfragment;

import android.graphics.RectF;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.account.UserManager;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.PersonalFragment;
import com.wordplat.ikvstockchart.InteractiveKLineLayout;
import com.wordplat.ikvstockchart.c_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinMarketController {
    private FragmentRoot fragment;
    private View rootView;

    private TextView volumePriceView;
    private TextView totalPriceView;
    private TextView downPriceView;
    private TextView persentPriceView;
    private TextView valueTotalView;
    private TextView openPriceView;
    private TextView maxPriceView;
    private TextView minPriceView;
    private TextView rankingView;
    private View priceBarView;

    private String bidCode = "";
    private String typeCode = "";

    /**
     * Once sorted, rows are in ascending cdate order; chart bar indices and showItemDetail's index
     * both refer to positions in this list.
     */
    private ArrayList<CoinMarketItem> items = new ArrayList<CoinMarketItem>();

    public CoinMarketController(FragmentRoot frag, View viewRoot, String bid, String type, View barView) {
        this.fragment = frag;
        this.rootView = viewRoot;
        this.bidCode = bid;
        this.typeCode = type;
        this.priceBarView = barView;
    }

    /**
     * Sends bid, type, num=100 and the session token. On success it replaces items with the
     * response rows; in every case it hides loading and redraws from whatever items then holds.
     */
    public void loadMarket() {
        fragment.showLoading(true, false);

        final String Api = "%s/currencyMarket/market/get_coin_market";
        String urlStr = String.format(Api, ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(urlStr, 0);

        request.addParam("bid", this.bidCode);
        request.addParam("type", this.typeCode);
        request.addParam("num", "100");

        request.addParam("sid", UserManager.getInstance().getUser().getToken());


        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return fragment.isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject obj, boolean bSuccess) {
                if (bSuccess) {
                    try {
                        // A missing "items" key throws JSONException, which is caught below, so
                        // items keeps its earlier rows.
                        JSONArray array = (JSONArray) obj.get("items");
                        if (array == null || array.length() <= 0) {
                            // 没有资料
                        } else {
                            // Cleared only when rows arrive, so items holds the rows of the latest
                            // such response, and an empty or failed one keeps the rows the chart
                            // still shows.
                            items.clear();
                            for (int i = 0; i < array.length(); ++i) {
                                CoinMarketItem item = new CoinMarketItem();
                                JSONObject itemObj = array.getJSONObject(i);

                                item.mkno = JsonUtil.getString(itemObj, "mkno");
                                item.bid = JsonUtil.getString(itemObj, "bid");
                                item.name = JsonUtil.getString(itemObj, "name");
                                item.completeName = JsonUtil.getString(itemObj, "complete_name");
                                item.rose = JsonUtil.getFloat(itemObj, "rose");
                                item.ranking = JsonUtil.getString(itemObj, "ranking");
                                item.cdate = JsonUtil.getString(itemObj, "cdate");
                                item.maxPrice = JsonUtil.getFloat(itemObj, "max_price");
                                item.minPrice = JsonUtil.getFloat(itemObj, "min_price");
                                item.beginPrice = JsonUtil.getFloat(itemObj, "begin_price");
                                item.endPrice = JsonUtil.getFloat(itemObj, "end_price");
                                item.volume = JsonUtil.getString(itemObj, "volume");
                                item.essence = JsonUtil.getString(itemObj, "essence");
                                item.marketJson = JsonUtil.getArray(itemObj, "marketJson");
                                if (item.marketJson != null && item.marketJson.length() > 0) {
                                    for (int j = 0; j < item.marketJson.length(); ++j) {
                                        JSONObject marketObj = item.marketJson.getJSONObject(j);
                                        JsonUtil.getString(marketObj, "price");
                                        JsonUtil.getString(marketObj, "volume");
                                        JsonUtil.getString(marketObj, "essence");
                                    }
                                }

                                items.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure partway through leaves items holding the rows read
                        // before it, and those rows are still drawn.
                        e.printStackTrace();
                    }
                }
                fragment.showLoading(false, false);

                // Runs after failures too, so a failed request redraws the previous rows; nothing
                // is redrawn while items is empty.
                int size = items.size();
                if (size > 0) {
                    sortItems();
                    bindKLineChart();
                    bindViews();

                    // After the ascending sort the last row is the newest, so the bar opens on it.
                    CoinMarketItem item = items.get(size - 1);
                    showItemDetail(item, size - 1);
                }
            }
        });
    }

    /**
     * Builds one chart entry per row except index 0, then installs a handler whose highlight
     * callback updates the price bar and the three legend TextViews.
     */
    private void bindKLineChart() {
        final InteractiveKLineLayout klineLayout = (InteractiveKLineLayout) rootView.findViewById(R.id.kLineLayout);
        final TextView tvMA = (TextView) rootView.findViewById(R.id.MA_Text);
        final TextView tvStockIndex = (TextView) rootView.findViewById(R.id.StockIndex_Text);
        final TextView tvVolume = (TextView) rootView.findViewById(R.id.Volume_Text);
        
        com.wordplat.ikvstockchart.d.c entrySet = new com.wordplat.ikvstockchart.d.c();
        // Starting at 1 leaves the oldest row without a bar. setIndex stores each bar's position
        // in items rather than in the chart, so bar i maps back to items.get(i).
        for (int i = 1; i < items.size(); ++i) {
            CoinMarketItem item = items.get(i);
            String date = item.cdate;
            float lowPrice = item.minPrice;
            float openPrice = item.beginPrice;
            float closePrice = item.endPrice;
            float highPrice = item.maxPrice;
            // Volume is counted in 万 for every row and truncated to int. For example, "123456.78"
            // becomes 12.
            int volumeInWan = (int) (Float.parseFloat(item.volume) / 10000);
            // The entry gets the 万 count as its volume, while KLineEntry keeps the raw volume
            // string.
            KLineEntry bar = new KLineEntry( openPrice, highPrice, lowPrice, closePrice, item.volume, volumeInWan, date);
            bar.setIndex(i);
            entrySet.a(bar);
        }
        entrySet.k();

        klineLayout.getKLineView().setEntrySet(entrySet);
        klineLayout.getKLineView().a();
        klineLayout.getKLineView().setKLineHandler(new c_2() {
            @Override
            public void a() {
                klineLayout.getKLineView().b();
            }

            @Override
            public void b() {
                klineLayout.getKLineView().b();
            }

            @Override
            public void a(MotionEvent e, float x, float y) {
                // Shows the hint toast only when the touch falls inside the rectangle the renderer
                // returns; touches elsewhere do nothing.
                RectF rect = ((com.wordplat.ikvstockchart.f.b) klineLayout.getKLineView().getRender()).o();
                if (rect.contains(x, y)) {
                    ToastUtil.show(fragment.getActivity(), "长按可查看详情");
                }
            }

            @Override
            public void b(MotionEvent e, float x, float y) {

            }

            @Override
            public void a(com.wordplat.ikvstockchart.d.a_2 entry, int position, float x, float y) {
                // Each legend line is formatted from a string resource with three values of the
                // highlighted entry, then split into colored parts by colorizeText.
                com.wordplat.ikvstockchart.d.d render = klineLayout.getKLineView().getRender().b();
                String maText = String.format(
                        fragment.getResources().getString(R.string.ma_highlight),
                        entry.g(), entry.h(), entry.i());
                // The cast relies on the entry being a KLineEntry, which holds for every entry
                // this method adds; its index selects the row in items that the price bar then
                // shows.
                final int index = ((KLineEntry)entry).index;
                showItemDetail(items.get(index), index);
                tvMA.setText(colorizeText(maText, render.I(), render.J(), render.K()));

                String volumeText = String.format(
                        fragment.getResources().getString(R.string.volume_highlight),
                        entry.j(), entry.k());
                // The volume line uses two colors; the 0 passed as the third color matters only if
                // the text holds three or more ● markers.
                tvVolume.setText(colorizeText(volumeText, render.I(), render.J(), 0));

                // Starts empty, so the index line is cleared when none of e(), g(), f() or h() on
                // the layout returns true; the first one that does picks the format.
                SpannableString spannableString = new SpannableString("");
                if (klineLayout.e()) {
                    String macdText = String.format(
                            fragment.getResources().getString(R.string.macd_highlight),
                            entry.m(), entry.l(), entry.n());
                    spannableString = colorizeText(macdText, render.W(), render.V(), render.U());
                } else if (klineLayout.g()) {
                    String kdjText = String.format(
                            fragment.getResources().getString(R.string.kdj_highlight),
                            entry.o(), entry.p(), entry.q());
                    spannableString = colorizeText(
                            kdjText, render.Q(), render.R(), render.S());
                } else if (klineLayout.f()) {
                    String rsiText = String.format(
                            fragment.getResources().getString(R.string.rsi_highlight),
                            entry.r(), entry.s(), entry.t());
                    spannableString = colorizeText(
                            rsiText, render.Y(), render.Z(), render.aa());
                } else if (klineLayout.h()) {
                    String bollText = String.format(
                            fragment.getResources().getString(R.string.boll_highlight),
                            entry.v(), entry.u(), entry.w());
                    spannableString = colorizeText(
                            bollText, render.M(), render.N(), render.O());
                }
                tvStockIndex.setText(spannableString);
            }

            @Override
            public void c() {

            }
        });
    }

    // 显示
    private void showItemDetail(CoinMarketItem item, int index) {
        // Volume and essence go through AmountFormatter with two decimals, so a volume of
        // "123456.78" shows as "12.34万", while "9999.5" stays unscaled as "9999.50".
        AmountFormatter volumeFormatter = new AmountFormatter();
        volumeFormatter.setText(item.volume);
        AmountFormatter totalFormatter = new AmountFormatter();
        totalFormatter.setText(item.essence);

        String valueTotalPrice = "" + totalFormatter.formatWithDecimals(2);
        String volumePrice = "" + volumeFormatter.formatWithDecimals(2);
        valueTotalView.setText(valueTotalPrice);
        volumePriceView.setText(volumePrice);

        // The first row has no predecessor, so the change and percentage fields show "-" and keep
        // whatever color they had before.
        if (index > 0) {
            CoinMarketItem lastItem = items.get(index - 1);
            // The change is this close minus the previous row's close: 10.50 after 10.00 gives
            // 0.50, shown as "+0.50" when rose is positive.
            float price = item.endPrice - lastItem.endPrice;
            float persent = price / lastItem.endPrice * 100;
            String sprice = new Formatter().format("%.2f", price).toString();
            // The percentage text comes from the row's own rose field, and rose also chooses the
            // branch and the colors below.
            String spersent = new Formatter().format("%.2f", item.rose).toString();

            // RATE_MODE_FIRST shows rises in red (0xFFFF0000) and everything else in green
            // (0xFF008B00); any other mode swaps the two. A rose of exactly 0 takes the falling
            // branch and gets no '+'.
            int riseDraw = PersonalFragment.getRiseDrawType();

            if (item.rose > 0) {
                // up
                if (riseDraw == PersonalFragment.RATE_MODE_FIRST) {
                    persentPriceView.setTextColor(0xFFFF0000);
                    totalPriceView.setTextColor(0xFFFF0000);
                    downPriceView.setTextColor(0xFFFF0000);
                } else {
                    persentPriceView.setTextColor(0xFF008B00);
                    totalPriceView.setTextColor(0xFF008B00);
                    downPriceView.setTextColor(0xFF008B00);
                }

                // Only this branch adds '+'; a negative number already carries its '-' from %.2f.
                downPriceView.setText("+" + sprice);
                persentPriceView.setText("+" +spersent + "%");
            } else {
                if (riseDraw == PersonalFragment.RATE_MODE_FIRST) {
                    persentPriceView.setTextColor(0xFF008B00);
                    totalPriceView.setTextColor(0xFF008B00);
                    downPriceView.setTextColor(0xFF008B00);
                } else {
                    persentPriceView.setTextColor(0xFFFF0000);
                    totalPriceView.setTextColor(0xFFFF0000);
                    downPriceView.setTextColor(0xFFFF0000);
                }

                downPriceView.setText(sprice);
                persentPriceView.setText(spersent + "%");
            }
        } else {
            downPriceView.setText("-");
            persentPriceView.setText("-");
        }
        // 开
        String openPrice = "" + item.beginPrice;
        // Prices become text through float-to-string concatenation, so there is no fixed decimal
        // count: 12.5 shows as "12.5".
        openPriceView.setText(openPrice);
        // 低
        String minPrice =""+ item.minPrice;
        minPriceView.setText(minPrice);
        // 高
        String maxPrice = "" + item.maxPrice;
        maxPriceView.setText(maxPrice);
        // 排名
        rankingView.setText(item.ranking);
        // 收盘价
        String totalPrice = "" + item.endPrice;
        // The close goes to totalPriceView, whose color was set above only when index is greater
        // than 0.
        totalPriceView.setText(totalPrice);
    }

    // 变换颜色
    private SpannableString colorizeText(String text, int c0, int c1, int c2) {
        // Splits on ● and leaves the text before the first marker uncolored. c0 covers the first
        // marker and the part after it, c1 the second, and c2 everything from the third marker on.
        // For "MA5:●1 ●2 ●3", "MA5:" stays plain, "●1 " gets c0, "●2 " gets c1 and "●3" gets c2.
        // Without any marker tArry has a single element, and tArry[1] throws.
        String[] tArry = text.split("[●]");
        SpannableString spannableString = new SpannableString(text);
        int flag = Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
        spannableString.setSpan( new ForegroundColorSpan(c0),
                tArry[0].length(),
                tArry[0].length() + tArry[1].length() + ("●").length(),
                flag);
        if (tArry.length > 2) {
            spannableString.setSpan( new ForegroundColorSpan(c1),
                    tArry[0].length() + tArry[1].length() + ("●").length(),
                    tArry[0].length() + tArry[1].length() + ("●").length() + tArry[2].length() + ("●").length(),
                    flag);
            spannableString.setSpan( new ForegroundColorSpan(c2),
                    tArry[0].length() + tArry[1].length() + ("●").length() + tArry[2].length() + ("●").length(),
                    text.length(),
                    flag);
        } else {
            spannableString.setSpan( new ForegroundColorSpan(c1),
                    tArry[0].length() + tArry[1].length() + ("●").length(),
                    text.length(),
                    flag);
        }
        return spannableString;
    }

    // bind views.
    private void bindViews() {
        // Looks the bar's TextViews up in priceBarView, not rootView; loadMarket runs this before
        // showItemDetail, which writes to them.
        volumePriceView = (TextView) priceBarView.findViewById(R.id.tv_volumePrice);
        totalPriceView = (TextView) priceBarView.findViewById(R.id.tv_totalPrice);
        downPriceView = (TextView) priceBarView.findViewById(R.id.tv_downPrice);
        persentPriceView = (TextView) priceBarView.findViewById(R.id.tv_persentPrice);
        valueTotalView = (TextView) priceBarView.findViewById(R.id.tv_valueTotalPrice);
        openPriceView = (TextView) priceBarView.findViewById(R.id.tv_openPrice);
        maxPriceView = (TextView) priceBarView.findViewById(R.id.tv_maxPrice);
        minPriceView = (TextView) priceBarView.findViewById(R.id.tv_minPrice);
        rankingView = (TextView) priceBarView.findViewById(R.id.tv_ranking);
    }

    /**
     * Sorts items ascending by comparing cdate strings, so the order is chronological only if the
     * date strings sort that way. Collections.sort is stable, so rows with equal cdate keep their
     * response order.
     */
    private void sortItems() {
        Collections.sort(items, new Comparator(){
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareItems((CoinMarketItem)lhs, (CoinMarketItem) rhs);
            }

            public int compareItems(CoinMarketItem itemA, CoinMarketItem itemB) {
                int n = itemA.cdate.compareTo(itemB.cdate);
                if (n > 0) {
                    return 1;
                } else if (n < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * One response row: prices are floats, while volume and essence stay strings because
     * AmountFormatter works on their digits.
     */
    class CoinMarketItem {
        String mkno;
        String bid;
        String name;
        String completeName;
        float rose;
        String ranking;
        String cdate;
        float maxPrice;
        float minPrice;
        float beginPrice;
        float endPrice;
        String essence;
        String volume;
        public JSONArray marketJson;
    }

    /**
     * Passes the volume in 万 to the chart entry but keeps the raw string; index stays -1 until
     * setIndex, which bindKLineChart calls for each bar.
     */
    class KLineEntry extends com.wordplat.ikvstockchart.d.a_2 {
        String volume = "";
        int index = -1;
        public KLineEntry(float open, float high, float low, float close, String volume, int volumeInWan, String date) {
            super(open, high, low, close, volumeInWan, date);
            this.volume = volume;
        }

        public void setIndex(int nidx) {
            this.index = nidx;
        }
    }
}
