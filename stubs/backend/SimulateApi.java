// Stand-in for the app's server (written from the app's callers): the simulated account,
// /currencyMarket/simulate/… and /currencyMarket/Simulate/…. The account holds one cash balance
// (user.sim.balance); groups hold deals, and holdings are computed from a group's deals at the
// coin's current price in CNY (average-cost method).
package backend;

import static backend.Store.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class SimulateApi {

    private SimulateApi() {
    }

    static void register(Map<String, Backend.Api> m) {
        m.put("/currencyMarket/simulate/simulate_info", SimulateApi::info);
        m.put("/currencyMarket/simulate/activate", SimulateApi::activate);
        String p = "/currencyMarket/Simulate/";
        m.put(p + "get_group_name_list", SimulateApi::groups);
        m.put(p + "add_group", SimulateApi::addGroup);
        m.put(p + "del_group", SimulateApi::deleteGroup);
        m.put(p + "get_group_info", SimulateApi::groupInfo);
        m.put(p + "get_group_list", SimulateApi::holdings);
        m.put(p + "del_group_by_id", SimulateApi::deleteHolding);
        m.put(p + "get_group_info_by_bid", SimulateApi::holdingDetail);
        m.put(p + "buy", r -> trade(r, "1"));
        m.put(p + "sale", r -> trade(r, "2"));
    }

    static JSONObject sim(JSONObject user) throws JSONException {
        if (!user.has("sim")) {
            user.put("sim", new JSONObject().put("activate_state", 0).put("balance", 0));
        }
        return user.getJSONObject("sim");
    }

    static JSONObject info(Backend.Req r) throws Exception {
        // Logged out: a not-activated account (the tab then offers the login).
        JSONObject sim = r.user() == null ? new JSONObject().put("activate_state", 0).put("balance", 0) : sim(r.me());
        return ok("加载成功").put("activate_state", sim.getInt("activate_state")).put("balance", f2(sim.getDouble("balance")));
    }

    static JSONObject activate(Backend.Req r) throws Exception {
        JSONObject sim = sim(r.me());
        if (sim.getInt("activate_state") == 1) {
            throw new Backend.Fail("模拟账户已开通");
        }
        sim.put("activate_state", 1).put("balance", db.getDouble("sim_start_balance"));
        return ok("开通成功").put("status", 1).put("balance", f2(sim.getDouble("balance")));
    }

    static JSONObject group(Backend.Req r) throws JSONException {
        return need(findIn(arr(r.me(), "groups"), "group_id", r.need("group_id", "请选择组合")), "组合不存在");
    }

    /** One holding's figures, from the group's deals in bid, oldest first. */
    static JSONObject holding(JSONObject user, String groupId, String bid) throws JSONException {
        List<JSONObject> deals = filter(list(arr(user, "deals")),
                d -> d.optString("group_id").equals(groupId) && d.optString("bid").equals(bid));
        sortText(deals, "createdate", false);
        double qty = 0, cost = 0, bought = 0, realized = 0, brokerage = 0, tax = 0;
        for (JSONObject d : deals) {
            double q = d.getDouble("qty"), amount = d.getDouble("price") * q;
            brokerage += d.getDouble("brokerage");
            tax += d.getDouble("tax");
            if (d.getString("deal_type").equals("1")) {
                cost += amount + d.getDouble("brokerage") + d.getDouble("tax");
                bought += amount + d.getDouble("brokerage") + d.getDouble("tax");
                qty += q;
            } else {
                double average = qty == 0 ? 0 : cost / qty;
                realized += amount - d.getDouble("brokerage") - d.getDouble("tax") - average * q;
                cost -= average * q;
                qty -= q;
            }
        }
        JSONObject coin = coin(bid);
        double newPrice = cny(coin.getDouble("usd"));
        double value = qty * newPrice;
        double costPrice = qty == 0 ? 0 : cost / qty;
        return new JSONObject().put("bid", coin.get("bid")).put("name", coin.get("name")).put("rose", coin.getDouble("rose"))
                .put("new_price", price(newPrice)).put("qty", f4(qty)).put("use_qty", f4(qty)).put("cost", f2(cost))
                .put("cost_price", f4(costPrice)).put("cys_price", f4(costPrice)).put("now_price", f2(value))
                .put("float_cost_price", f2(cost)).put("float_now_price", f2(value))
                .put("accumulative_price", round2(realized + value - cost)).put("accumulative_percent", percent(realized + value - cost, bought))
                .put("float_accumulative_price", round2(value - cost)).put("float_accumulative_percent", percent(value - cost, cost))
                .put("total_brokerage", f2(brokerage)).put("total_tax", f2(tax))
                .put("_value", value).put("_cost", cost).put("_bought", bought).put("_realized", realized);
    }

    static List<JSONObject> holdings(JSONObject user, String groupId) throws JSONException {
        List<String> bids = new ArrayList<>();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : list(arr(user, "deals"))) {
            if (d.getString("group_id").equals(groupId) && !bids.contains(d.getString("bid"))) {
                bids.add(d.getString("bid"));
                out.add(holding(user, groupId, d.getString("bid")));
            }
        }
        return out;
    }

    private static double sum(List<JSONObject> rows, String key) {
        double s = 0;
        for (JSONObject o : rows) {
            s += o.optDouble(key);
        }
        return s;
    }

    private static JSONObject clean(JSONObject h) {
        h.remove("_value");
        h.remove("_cost");
        h.remove("_bought");
        h.remove("_realized");
        return h;
    }

    static JSONObject groups(Backend.Req r) throws Exception {
        JSONObject me = r.me();
        double cash = sim(me).getDouble("balance");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : list(arr(me, "groups"))) {
            String id = g.getString("group_id");
            rows.add(new JSONObject().put("group_id", id).put("uuid", me.getString("phone")).put("name", g.get("name"))
                    .put("createdate", g.get("createdate")).put("balance", f2(cash + sum(holdings(me, id), "_value"))));
        }
        return items("加载成功", rows);
    }

    static JSONObject addGroup(Backend.Req r) throws Exception {
        JSONObject me = r.me();
        String name = r.need("name", "请输入组合名称");
        if (sim(me).getInt("activate_state") != 1) {
            throw new Backend.Fail("请先开通模拟账户");
        }
        if (findIn(arr(me, "groups"), "name", name) != null) {
            throw new Backend.Fail("组合名称已存在");
        }
        arr(me, "groups").put(new JSONObject().put("group_id", id()).put("name", name).put("createdate", now()));
        return ok("添加成功");
    }

    /** Removes the group's deals in bid (all bids when null); the holdings' value goes back to cash. */
    private static void sellOff(JSONObject me, String groupId, String bid) throws JSONException {
        JSONObject sim = sim(me);
        for (JSONObject h : holdings(me, groupId)) {
            if (bid == null || h.getString("bid").equals(bid)) {
                sim.put("balance", sim.getDouble("balance") + h.getDouble("_value"));
            }
        }
        JSONArray deals = arr(me, "deals");
        for (int i = deals.length() - 1; i >= 0; i--) {
            JSONObject d = deals.getJSONObject(i);
            if (d.getString("group_id").equals(groupId) && (bid == null || d.getString("bid").equals(bid))) {
                deals.remove(i);
            }
        }
    }

    static JSONObject deleteGroup(Backend.Req r) throws Exception {
        JSONObject me = r.me();
        String id = group(r).getString("group_id");
        sellOff(me, id, null);
        JSONArray groups = arr(me, "groups");
        for (int i = groups.length() - 1; i >= 0; i--) {
            if (groups.getJSONObject(i).getString("group_id").equals(id)) {
                groups.remove(i);
            }
        }
        return ok("删除成功");
    }

    static JSONObject groupInfo(Backend.Req r) throws Exception {
        JSONObject me = r.me();
        List<JSONObject> hs = holdings(me, group(r).getString("group_id"));
        double value = sum(hs, "_value"), cost = sum(hs, "_cost"), total = sum(hs, "_realized") + value - cost;
        return ok("加载成功").put("cost_price", f2(cost)).put("now_price", f2(value))
                .put("float_cost_price", f2(cost)).put("float_now_price", f2(value))
                .put("cys_price", f4(sim(me).getDouble("balance")))
                .put("accumulative_price", f2(total)).put("accumulative_percent", percent(total, sum(hs, "_bought")))
                .put("float_accumulative_price", f2(value - cost)).put("float_accumulative_percent", percent(value - cost, cost));
    }

    static JSONObject holdings(Backend.Req r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject h : holdings(r.me(), group(r).getString("group_id"))) {
            rows.add(clean(h));
        }
        return items(rows.isEmpty() ? "请添加虚拟币" : "加载成功", rows);
    }

    static JSONObject deleteHolding(Backend.Req r) throws Exception {
        sellOff(r.me(), group(r).getString("group_id"), r.need("bid", "请选择币种"));
        return ok("删除成功");
    }

    /** items[0]: the holding, with its deals (newest first) in items[0].items. */
    static JSONObject holdingDetail(Backend.Req r) throws Exception {
        JSONObject me = r.me();
        String groupId = group(r).getString("group_id");
        String bid = r.need("bid", "请选择币种");
        List<JSONObject> deals = filter(list(arr(me, "deals")),
                d -> d.optString("group_id").equals(groupId) && d.optString("bid").equals(bid));
        List<JSONObject> rows = new ArrayList<>();
        if (!deals.isEmpty()) {
            JSONObject h = clean(holding(me, groupId, bid));
            Collections.reverse(deals);
            sortText(deals, "createdate", true);
            JSONArray items = new JSONArray();
            for (JSONObject d : deals) {
                double newPrice = cny(coin(bid).getDouble("usd"));
                items.put(new JSONObject().put("mnid", d.getString("mnid")).put("uuid", me.getString("phone"))
                        .put("group_id", groupId).put("bid", bid).put("name", d.get("name")).put("rose", h.getDouble("rose"))
                        .put("deal_type", d.get("deal_type")).put("price", d.getString("price")).put("qty", d.getString("qty"))
                        .put("brokerage", d.getString("brokerage")).put("tax", d.getString("tax"))
                        .put("createdate", d.get("createdate")).put("cost_price", h.get("cost_price"))
                        .put("new_price", price(newPrice)).put("now_price", f2(newPrice * d.getDouble("qty")))
                        .put("cys_price", h.get("cys_price")));
            }
            rows.add(h.put("items", items));
        }
        return items("加载成功", rows);
    }

    /** deal_type "1" buy (cash must cover price × qty + fees), "2" sale (at most the held qty). */
    static JSONObject trade(Backend.Req r, String dealType) throws Exception {
        JSONObject me = r.me();
        JSONObject sim = sim(me);
        if (sim.getInt("activate_state") != 1) {
            throw new Backend.Fail("请先开通模拟账户");
        }
        String groupId = group(r).getString("group_id");
        JSONObject coin = need(coin(r.need("bid", "请选择币种")), "币种不存在");
        double price = r.d("price"), qty = r.d("qty"), brokerage = r.d("brokerage"), tax = r.d("tax");
        if (price <= 0) {
            throw new Backend.Fail("价格不正确");
        }
        if (qty <= 0) {
            throw new Backend.Fail("请输入数量");
        }
        double amount = price * qty;
        if (dealType.equals("1")) {
            if (amount + brokerage + tax > sim.getDouble("balance")) {
                throw new Backend.Fail("可用资金不足");
            }
            sim.put("balance", sim.getDouble("balance") - amount - brokerage - tax);
        } else {
            if (qty > holding(me, groupId, coin.getString("bid")).getDouble("qty") + 1e-9) {
                throw new Backend.Fail("可卖数量不足");
            }
            sim.put("balance", sim.getDouble("balance") + amount - brokerage - tax);
        }
        arr(me, "deals").put(new JSONObject().put("mnid", id()).put("group_id", groupId).put("bid", coin.get("bid"))
                .put("name", coin.get("name")).put("deal_type", dealType).put("price", r.p("price")).put("qty", r.p("qty"))
                .put("brokerage", f2(brokerage)).put("tax", f2(tax)).put("createdate", now()));
        return ok(dealType.equals("1") ? "买入成功" : "卖出成功");
    }
}
