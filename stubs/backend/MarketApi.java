// Stand-in for the app's server (written from the app's callers): /currencyMarket/market/…,
// /currencyMarket/exchange/… and /currencyMarket/rate/…. Prices are computed from the coins' USD
// prices in data.json; trading pairs are [exchange, bid_a, bid_b, 24h volume in bid_a].
package backend;

import static backend.Store.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class MarketApi {

    private MarketApi() {
    }

    static void register(Map<String, Backend.Api> m) {
        String p = "/currencyMarket/market/";
        m.put(p + "get_market_contrast_navs", MarketApi::contrastNavs);
        m.put(p + "get_market_navs", r -> items("加载成功", list("market_navs")));
        m.put(p + "get_market_list", MarketApi::marketList);
        m.put(p + "market_banner", MarketApi::banner);
        m.put(p + "seo_coin_reglist", MarketApi::searchCoins);
        m.put(p + "get_coin_market", MarketApi::kline);
        m.put(p + "get_coin_market_info", MarketApi::coinInfo);
        m.put(p + "get_bid_price", MarketApi::bidPrice);
        m.put(p + "add_optional", r -> favourite(r, "optional", true));
        m.put(p + "del_optional", r -> favourite(r, "optional", false));
        m.put(p + "open_optional_notification", r -> alert(r, "optional", "notify", true));
        m.put(p + "close_optional_notification", r -> alert(r, "optional", "notify", false));
        p = "/currencyMarket/exchange/";
        m.put(p + "get_exchange_navs", r -> items("加载成功", list("exchange_navs")));
        m.put(p + "get_exchange_list", MarketApi::exchangeList);
        m.put(p + "add_optional", r -> favourite(r, "ex_optional", true));
        m.put(p + "del_optional", r -> favourite(r, "ex_optional", false));
        m.put(p + "open_optional_notification", r -> alert(r, "ex_optional", "ex_notify", true));
        m.put(p + "close_optional_notification", r -> alert(r, "ex_optional", "ex_notify", false));
        m.put(p + "get_exchange_detail_navs", MarketApi::detailNavs);
        m.put(p + "get_exchange_detail_limit_list", MarketApi::detailList);
        m.put(p + "get_exchange_info", MarketApi::exchangeInfo);
        m.put(p + "get_all_exchange_rates", r -> pairList(r, 1, r.p("bid_a")));
        m.put(p + "get_designated_markets", r -> pairList(r, 2, r.p("bid_b")));
        m.put(p + "seo_exchange_reglist", MarketApi::searchExchanges);
        p = "/currencyMarket/rate/";
        m.put(p + "get_rate_navs", MarketApi::rates);
        m.put(p + "get_rate_list_by_fb", MarketApi::ratesBy);
        m.put("/currencyMarket/user/get_rate_list", MarketApi::rates);
    }

    static boolean desc(Backend.Req r) {
        return r.p("orderBy").equalsIgnoreCase("DESC");
    }

    // ---- coins ----

    /** The contrast navs; the fiat entry (page_type 0) carries the caller's display currency. */
    static JSONObject contrastNavs(Backend.Req r) throws Exception {
        String code = currency(r).getString("code");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : list("contrast_navs")) {
            JSONObject row = new JSONObject(n.toString());
            if (row.getString("page_type").equals("0")) {
                row.put("code", code);
            }
            rows.add(row);
        }
        return items("加载成功", rows);
    }

    static JSONObject marketList(Backend.Req r) throws Exception {
        JSONObject user = r.user();
        String type = r.p("type");
        List<JSONObject> coins = list("coins");
        if (type.equals("2")) {
            JSONArray mine = arr(r.me(), "optional");
            coins = filter(coins, c -> hasQuiet(mine, c.optString("bid")));
        } else if (type.equals("1") && !r.p("classify_name").isEmpty()) {
            coins = filter(coins, c -> c.optString("classify").equals(r.p("classify_name")));
        }
        switch (r.p("orderByType")) {
            case "volume" -> sort(coins, c -> c.optDouble("volume"), desc(r));
            case "price" -> sort(coins, c -> c.optDouble("usd"), desc(r));
            case "rose" -> sort(coins, c -> c.optDouble("rose"), desc(r));
            default -> sort(coins, c -> c.optDouble("ranking"), desc(r));
        }
        JSONObject cur = currency(r);
        JSONObject contrast = r.p("bid").isEmpty() ? null : coin(r.p("bid"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : page(coins, r, 20)) {
            double p = c.getDouble("usd") * cur.getDouble("usd_rate");
            double rose = c.getDouble("rose");
            double change = p - p / (1 + rose / 100);
            double swing = Math.abs(rose) / 100 + 0.01;
            rows.add(new JSONObject().put("bid", c.get("bid")).put("name", c.get("name"))
                    .put("complete_name", c.get("complete_name")).put("image", r.img(c.optString("image")))
                    .put("contrast", contrast == null ? "" : contrast.getString("bid"))
                    .put("contrast1", contrast == null ? "" : price(c.getDouble("usd") / contrast.getDouble("usd")))
                    .put("max_price", price(p * (1 + swing))).put("min_price", price(p * (1 - swing)))
                    .put("rose", rose).put("roseprice", change).put("sub_price", change)
                    .put("ranking", c.getInt("ranking")).put("createdate", c.get("createdate"))
                    .put("new_price", price(p))
                    .put("new_volume", amount(c.getDouble("volume") * cur.getDouble("usd_rate")))
                    .put("new_essence", amount(c.getDouble("supply") * p))
                    .put("is_optional", flag(user, "optional", c.getString("bid")))
                    .put("is_notification", flag(user, "notify", c.getString("bid"))));
        }
        return items("加载成功", rows).put("page_type", r.p("page_type"));
    }

    private static boolean hasQuiet(JSONArray a, String v) {
        try {
            return has(a, v);
        } catch (JSONException e) {
            return false;
        }
    }

    static JSONObject banner(Backend.Req r) throws Exception {
        JSONObject cur = currency(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : filter(list("coins"), c -> c.optInt("banner") == 1)) {
            double p = c.getDouble("usd") * cur.getDouble("usd_rate");
            double rose = c.getDouble("rose");
            rows.add(new JSONObject().put("bid", c.get("bid")).put("name", c.get("name")).put("price", price(p))
                    .put("market_img", r.img("market_" + c.getString("bid").toLowerCase(Locale.US)))
                    .put("image", r.img(c.optString("image"))).put("rose", rose)
                    .put("roseprice", p - p / (1 + rose / 100)));
        }
        return items("加载成功", rows);
    }

    private static boolean matches(JSONObject o, String match) {
        String m = match.toLowerCase(Locale.US);
        return o.optString("bid").toLowerCase(Locale.US).contains(m) || o.optString("name").toLowerCase(Locale.US).contains(m)
                || o.optString("complete_name").toLowerCase(Locale.US).contains(m);
    }

    static JSONObject searchCoins(Backend.Req r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : filter(list("coins"), c -> matches(c, r.p("match")))) {
            rows.add(new JSONObject().put("bid", c.get("bid")).put("name", c.get("name"))
                    .put("complete_name", c.get("complete_name")).put("image", r.img(c.optString("image")))
                    .put("usd_price", price(c.getDouble("usd"))).put("rmb_price", price(cny(c.getDouble("usd"))))
                    .put("rose", c.getDouble("rose")));
        }
        return items(rows.isEmpty() ? "没有找到相关币种" : "搜索成功", rows);
    }

    /** K-line rows: a walk (seeded by coin and period) whose last bar ends at the current price with the coin's rose. */
    static JSONObject kline(Backend.Req r) throws Exception {
        JSONObject c = need(coin(r.p("bid")), "币种不存在");
        JSONObject k = db.getJSONObject("kline");
        String type = k.getJSONObject("minutes").has(r.p("type")) ? r.p("type") : "1";
        long minutes = k.getJSONObject("minutes").getLong(type);
        int n = Math.min(k.getInt("bars"), r.i("num", 100)) + 1;
        double rate = currency(r).getDouble("usd_rate");
        Random rnd = new Random(c.getString("bid").hashCode() * 31L + type.hashCode());
        double[] close = new double[n];
        close[n - 1] = c.getDouble("usd") * rate;
        close[n - 2] = close[n - 1] / (1 + c.getDouble("rose") / 100);
        for (int i = n - 3; i >= 0; i--) {
            close[i] = close[i + 1] / (1 + rnd.nextGaussian() * 0.012 * Math.sqrt(minutes / 60.0));
        }
        SimpleDateFormat fmt = new SimpleDateFormat(minutes >= 1440 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm", Locale.US);
        long step = minutes * 60000, last = System.currentTimeMillis() / step * step;
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            double open = i == 0 ? close[0] / (1 + rnd.nextGaussian() * 0.01) : close[i - 1];
            double high = Math.max(open, close[i]) * (1 + rnd.nextDouble() * 0.01);
            double low = Math.min(open, close[i]) * (1 - rnd.nextDouble() * 0.01);
            double volume = c.getDouble("volume") * rate * minutes / 1440 * (0.6 + rnd.nextDouble() * 0.8);
            rows.add(new JSONObject().put("mkno", c.getString("bid") + "-" + type + "-" + i).put("bid", c.get("bid"))
                    .put("name", c.get("name")).put("complete_name", c.get("complete_name"))
                    .put("rose", (close[i] - open) * 100 / open)
                    .put("ranking", c.getString("ranking")).put("cdate", fmt.format(new Date(last - (n - 1 - i) * step)))
                    .put("max_price", high).put("min_price", low).put("begin_price", open).put("end_price", close[i])
                    .put("volume", f2(volume)).put("essence", f2(c.getDouble("supply") * close[i]))
                    .put("marketJson", new JSONArray()));
        }
        return items("加载成功", rows);
    }

    static JSONObject coinInfo(Backend.Req r) throws Exception {
        JSONObject c = need(coin(r.p("bid")), "币种不存在");
        return ok("加载成功").put("0", new JSONObject().put("bid", c.get("bid")).put("name", c.get("name"))
                .put("complete_name", c.get("complete_name")).put("intro", c.get("intro"))
                .put("official_website", c.get("website")).put("image", r.img(c.optString("image"))));
    }

    static JSONObject bidPrice(Backend.Req r) throws Exception {
        JSONObject c = need(coin(r.need("bid", "请选择币种")), "币种不存在");
        return ok("加载成功").put("bid", c.get("bid")).put("name", c.get("name"))
                .put("complete_name", c.get("complete_name")).put("now_price", price(cny(c.getDouble("usd"))))
                .put("rose", c.getDouble("rose"));
    }

    /** Adds or removes a coin (optional) or exchange (ex_optional) favourite. */
    static JSONObject favourite(Backend.Req r, String key, boolean add) throws Exception {
        JSONArray mine = arr(r.me(), key);
        String bid = r.need("bid", "参数错误");
        if (key.equals("optional")) {
            need(coin(bid), "币种不存在");
        } else {
            need(exchange(bid), "交易所不存在");
        }
        if (add) {
            if (has(mine, bid)) {
                throw new Backend.Fail("已在自选中");
            }
            mine.put(bid);
            return ok("添加成功");
        }
        if (!remove(mine, bid)) {
            throw new Backend.Fail("不在自选中");
        }
        remove(arr(r.me(), key.equals("optional") ? "notify" : "ex_notify"), bid);
        return ok("已取消关注");
    }

    /** Price alert switch on a favourite. */
    static JSONObject alert(Backend.Req r, String favKey, String key, boolean on) throws Exception {
        JSONObject me = r.me();
        String bid = r.need("bid", "参数错误");
        if (on && !has(arr(me, favKey), bid)) {
            throw new Backend.Fail("请先添加自选");
        }
        remove(arr(me, key), bid);
        if (on) {
            arr(me, key).put(bid);
        }
        return ok(on ? "已开启提醒" : "已关闭提醒");
    }

    // ---- exchanges and pairs ----

    static double exchangeVolume(String bid) throws JSONException {
        double v = 0;
        for (int i = 0; i < db.getJSONArray("pairs").length(); i++) {
            JSONArray p = db.getJSONArray("pairs").getJSONArray(i);
            if (p.getString(0).equals(bid)) {
                v += p.getDouble(3) * coin(p.getString(1)).getDouble("usd");
            }
        }
        return v;
    }

    static JSONObject exchangeRow(Backend.Req r, JSONObject e, JSONObject user) throws JSONException {
        String bid = e.getString("bid");
        return new JSONObject().put("bid", bid).put("name", e.get("name")).put("complete_name", e.get("complete_name"))
                .put("image", r.img(e.optString("logo"))).put("logo_url", r.img(e.optString("logo")))
                .put("24h_volume", amount(exchangeVolume(bid) * currency(r).getDouble("usd_rate")))
                .put("ranking", e.getInt("ranking")).put("country_name", e.get("country_name"))
                .put("website_address", e.get("website_address")).put("intro", e.get("intro"))
                .put("is_optional", flag(user, "ex_optional", bid)).put("is_notification", flag(user, "ex_notify", bid));
    }

    /** All pairs as rows; the raw values used for sorting stay in the row under "_" keys. */
    static List<JSONObject> pairs(Backend.Req r) throws JSONException {
        JSONObject user = r.user();
        double rate = currency(r).getDouble("usd_rate");
        String prefix = currency(r).getString("prefix");
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = db.getJSONArray("pairs");
        for (int i = 0; i < all.length(); i++) {
            JSONArray p = all.getJSONArray(i);
            JSONObject e = exchange(p.getString(0));
            JSONObject a = coin(p.getString(1));
            JSONObject b = coin(p.getString(2));
            double usd = a.getDouble("usd") * (1 + e.getDouble("premium"));
            double volume = p.getDouble(3);
            rows.add(new JSONObject().put("bid", e.get("bid")).put("exchange_name", e.get("name"))
                    .put("coin_name", a.get("name")).put("bid_a", a.get("bid")).put("bid_b", b.get("bid"))
                    .put("bid_a_deal_count", amount(volume)).put("bid_b_deal_count", amount(volume * usd / b.getDouble("usd")))
                    .put("rose", a.getDouble("rose") + e.getDouble("premium") * 100)
                    .put("coin_logo_url", r.img(a.optString("image")))
                    .put("now_price", price(usd / b.getDouble("usd"))).put("sub_price", prefix + price(usd * rate))
                    .put("is_optional", flag(user, "ex_optional", e.getString("bid")))
                    .put("_usd", usd).put("_volume", volume * usd).put("_coin_rank", a.getInt("ranking"))
                    .put("_ex_rank", e.getInt("ranking")));
        }
        return rows;
    }

    private static List<JSONObject> sortPairs(List<JSONObject> rows, Backend.Req r, String rankKey) {
        switch (r.p("orderByType")) {
            case "volume" -> sort(rows, o -> o.optDouble("_volume"), desc(r));
            case "price" -> sort(rows, o -> o.optDouble("_usd"), desc(r));
            case "rose" -> sort(rows, o -> o.optDouble("rose"), desc(r));
            default -> sort(rows, o -> o.optDouble(rankKey) * 1000 + o.optDouble("_coin_rank"), desc(r));
        }
        List<JSONObject> out = page(rows, r, 20);
        for (JSONObject o : out) {
            o.remove("_usd");
            o.remove("_volume");
            o.remove("_coin_rank");
            o.remove("_ex_rank");
        }
        return out;
    }

    private static JSONObject paged(Backend.Req r, List<JSONObject> rows) throws JSONException {
        return items("加载成功", rows).put("last_start", String.valueOf(Math.max(0, r.i("start", 0)) + rows.size()));
    }

    /** Nav type "2": the user's favourite exchanges; "3": pairs whose bid_a is the nav bid; else all exchanges. */
    static JSONObject exchangeList(Backend.Req r) throws Exception {
        String type = r.p("type");
        List<JSONObject> rows;
        if (type.equals("3")) {
            rows = sortPairs(filter(pairs(r), o -> r.p("bid_a").isEmpty() || o.optString("bid_a").equals(r.p("bid_a"))), r, "_ex_rank");
        } else {
            JSONObject user = type.equals("2") ? r.me() : r.user();
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject e : list("exchanges")) {
                if (!type.equals("2") || has(arr(user, "ex_optional"), e.getString("bid"))) {
                    all.add(exchangeRow(r, e, user).put("_volume", exchangeVolume(e.getString("bid"))));
                }
            }
            if (r.p("orderByType").equals("ranking") || r.p("orderByType").isEmpty()) {
                sort(all, o -> o.optDouble("ranking"), desc(r));
            } else {
                sort(all, o -> o.optDouble("_volume"), desc(r));
            }
            rows = new ArrayList<>(page(all, r, 20));
            for (JSONObject o : rows) {
                o.remove("_volume");
            }
        }
        return paged(r, rows).put("type", type);
    }

    static JSONObject detailNavs(Backend.Req r) throws Exception {
        JSONObject e = need(exchange(r.p("bid")), "交易所不存在");
        List<JSONObject> navs = new ArrayList<>();
        navs.add(new JSONObject().put("bid", e.get("bid")).put("title", "全部").put("type", "0").put("bid_b", ""));
        List<String> quotes = new ArrayList<>();
        for (JSONObject p : pairs(r)) {
            if (p.getString("bid").equals(e.getString("bid")) && !quotes.contains(p.getString("bid_b"))) {
                quotes.add(p.getString("bid_b"));
                navs.add(new JSONObject().put("bid", e.get("bid")).put("title", p.get("bid_b")).put("type", "1")
                        .put("bid_b", p.get("bid_b")));
            }
        }
        return items("加载成功", navs);
    }

    static JSONObject detailList(Backend.Req r) throws Exception {
        String bid = need(exchange(r.p("bid")), "交易所不存在").getString("bid");
        String quote = r.p("type").equals("0") ? "" : r.p("bid_b");
        List<JSONObject> rows = filter(pairs(r), o -> o.optString("bid").equals(bid)
                && (quote.isEmpty() || o.optString("bid_b").equals(quote)));
        return paged(r, sortPairs(rows, r, "_coin_rank")).put("type", r.p("type"));
    }

    static JSONObject exchangeInfo(Backend.Req r) throws Exception {
        JSONObject e = need(exchange(r.p("bid")), "交易所不存在");
        return ok("加载成功").put("info", exchangeRow(r, e, r.user()));
    }

    /** Pairs with the coin as bid_a (side 1) or bid_b (side 2), ordered by exchange ranking. */
    static JSONObject pairList(Backend.Req r, int side, String bid) throws Exception {
        List<JSONObject> rows = filter(pairs(r), o -> bid.isEmpty() || o.optString(side == 1 ? "bid_a" : "bid_b").equals(bid));
        return paged(r, sortPairs(rows, r, "_ex_rank"));
    }

    static JSONObject searchExchanges(Backend.Req r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : filter(list("exchanges"), e -> matches(e, r.p("match")))) {
            double v = exchangeVolume(e.getString("bid"));
            rows.add(new JSONObject().put("bid", e.get("bid")).put("name", e.get("name"))
                    .put("complete_name", e.get("complete_name")).put("usd_price", f2(v)).put("rmb_price", f2(cny(v)))
                    .put("rose", 0));
        }
        return items(rows.isEmpty() ? "没有找到相关交易所" : "搜索成功", rows);
    }

    // ---- currencies ----

    static JSONObject rates(Backend.Req r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : list("currencies")) {
            rows.add(new JSONObject().put("name", c.get("name")).put("code", c.get("code")).put("prefix", c.get("prefix"))
                    .put("usd_rate", c.getString("usd_rate")));
        }
        return items("加载成功", rows);
    }

    /** 1 unit of the code currency in every currency. */
    static JSONObject ratesBy(Backend.Req r) throws Exception {
        JSONObject base = need(find("currencies", "code", r.need("code", "请选择币种")), "不支持的币种");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : list("currencies")) {
            rows.add(new JSONObject().put("name", c.get("name")).put("code", c.get("code")).put("prefix", c.get("prefix"))
                    .put("usd_rate", c.getDouble("usd_rate") / base.getDouble("usd_rate")));
        }
        return items("加载成功", rows);
    }
}
