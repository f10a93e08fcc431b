// Stand-in for the app's server (written from the app's callers): /currencyMarket/user/… (with the
// login path chosen for the app's UserManager: user/login), monitor/…, produce/…, Ver/…, and the
// /mining/… and /Mining/… calls of the candy, wallet and assistant screens.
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

final class UserApi {

    private UserApi() {
    }

    static void register(Map<String, Backend.Api> m) {
        String p = "/currencyMarket/user/";
        m.put(p + "send_vcode", UserApi::sendCode);
        m.put(p + "regist", UserApi::register);
        m.put(p + "login", UserApi::login);
        m.put(p + "logout", UserApi::logout);
        m.put("/mining/logout", UserApi::logout);
        m.put(p + "user_tips", UserApi::tips);
        m.put(p + "get_msg_list", UserApi::messages);
        m.put(p + "del_user_msg", UserApi::deleteMessage);
        m.put(p + "sava_user_opinion", UserApi::feedback);
        m.put(p + "update_user_info", UserApi::updateInfo);
        m.put(p + "update_user_avatar", UserApi::updateAvatar);
        m.put(p + "set_rate_name", UserApi::setRateName);
        p = "/currencyMarket/monitor/";
        m.put(p + "get_monitor_list", UserApi::monitors);
        m.put(p + "get_monitor_info", UserApi::monitorInfo);
        m.put(p + "add_monitor", r -> saveMonitor(r, true));
        m.put(p + "update_monitor", r -> saveMonitor(r, false));
        m.put(p + "pause_monitor", r -> monitorState(r, 2, "已暂停监控"));
        m.put(p + "recover_monitor", r -> monitorState(r, 1, "已恢复监控"));
        p = "/currencyMarket/produce/";
        m.put(p + "get_register_url", UserApi::registerUrl);
        m.put(p + "add_friend", UserApi::shareText);
        m.put(p + "invite_friend_log", UserApi::inviteLog);
        m.put(p + "invite_entrance_click", UserApi::click);
        m.put("/Mining/get_register_url", UserApi::registerUrl);
        m.put("/mining/add_friend", UserApi::shareText);
        m.put("/mining/invite_entrance_click", UserApi::click);
        m.put("/mining/receive_luck", UserApi::luck);
        m.put("/mining/luck_rank", UserApi::luckRank);
        m.put("/mining/understand_luck", r -> items("加载成功", list("understand_luck")));
        m.put("/mining/user_all_finance", UserApi::wallet);
        m.put("/Mining/get_assistant_info", r -> items("加载成功", list("assistant")));
        m.put("/currencyMarket/Ver/get_update_info", UserApi::updateInfoOfApp);
    }

    // ---- account ----

    static JSONObject sendCode(Backend.Req r) throws Exception {
        String phone = r.need("phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) {
            throw new Backend.Fail("手机号格式不正确");
        }
        String code = newCode(phone);
        System.out.println("SMS to " + phone + ": " + code);
        return ok("验证码已发送");
    }

    static JSONObject register(Backend.Req r) throws Exception {
        String phone = r.need("userid", "请输入手机号");
        String code = r.need("vcode", "请输入验证码");
        String password = r.need("password", "请输入密码");
        if (userByPhone(phone) != null) {
            throw new Backend.Fail("该手机号已注册");
        }
        if (!useCode(phone, code)) {
            throw new Backend.Fail("验证码错误");
        }
        db.getJSONArray("users").put(new JSONObject().put("phone", phone).put("password", password)
                .put("accid", r.p("accid")).put("nickname", "用户" + phone.substring(phone.length() - 4))
                .put("head_url", "").put("rate_name", "人民币").put("invite_code", Integer.toString(id(), 36).toUpperCase())
                .put("inviter", ""));
        return ok("注册成功");
    }

    /** type "1": password (the hash as the app sends it); type "2": the code from send_vcode. */
    static JSONObject login(Backend.Req r) throws Exception {
        String phone = r.need("phone", "请输入手机号");
        JSONObject u = userByPhone(phone);
        if (r.p("type").equals("2")) {
            String code = r.need("vcode", "请输入验证码");
            if (u == null) {
                throw new Backend.Fail("该手机号未注册");
            }
            if (!useCode(phone, code)) {
                throw new Backend.Fail("验证码错误");
            }
        } else {
            String password = r.need("password", "请输入密码");
            if (u == null || !password.equals(u.optString("password"))) {
                throw new Backend.Fail("手机号或密码错误");
            }
        }
        return ok("登录成功").put("sid", newSession(phone)).put("phone", phone).put("nickname", u.getString("nickname"))
                .put("head_url", r.img(u.optString("head_url")));
    }

    static JSONObject logout(Backend.Req r) throws Exception {
        endSession(r.p("sid"));
        return ok("已退出登录");
    }

    static JSONObject tips(Backend.Req r) throws Exception {
        int unread = 0;
        for (JSONObject msg : list(arr(r.me(), "messages"))) {
            unread += msg.optInt("read") == 0 ? 1 : 0;
        }
        return ok("加载成功").put("tips", new JSONObject().put("msg_count", unread).put("misc_msg_count", unread)
                .put("chat_msg_count", 0));
    }

    /** Newest first; reading the list marks every message read. */
    static JSONObject messages(Backend.Req r) throws Exception {
        List<JSONObject> all = list(arr(r.me(), "messages"));
        sortText(all, "hdate", true);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject msg : all) {
            msg.put("read", 1);
            rows.add(new JSONObject().put("msg_id", msg.getString("msg_id")).put("msg_type", msg.getInt("msg_type"))
                    .put("msg_title", msg.get("msg_title")).put("msg_subtitle", msg.get("msg_subtitle"))
                    .put("msg_content", msg.get("msg_content")).put("hdate", msg.get("hdate"))
                    .put("date", msg.getString("hdate").substring(0, 10)).put("relevance_id", msg.get("relevance_id")));
        }
        return items("加载成功", rows);
    }

    static JSONObject deleteMessage(Backend.Req r) throws Exception {
        JSONArray all = arr(r.me(), "messages");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("msg_id").equals(r.p("msg_id"))) {
                all.remove(i);
                return ok("删除成功");
            }
        }
        throw new Backend.Fail("消息不存在");
    }

    static JSONObject feedback(Backend.Req r) throws Exception {
        String content = r.need("content", "请输入反馈内容");
        JSONObject u = r.user();
        arr(db, "feedback").put(new JSONObject().put("phone", u == null ? "" : u.getString("phone"))
                .put("content", content).put("createdate", now()));
        return ok("感谢您的反馈");
    }

    static JSONObject updateInfo(Backend.Req r) throws Exception {
        JSONObject me = r.me();
        String nickname;
        try {
            nickname = new JSONObject(r.need("json_user", "参数错误")).optString("nickname").trim();
        } catch (JSONException e) {
            throw new Backend.Fail("参数错误");
        }
        if (nickname.isEmpty()) {
            throw new Backend.Fail("昵称不能为空");
        }
        me.put("nickname", nickname);
        return ok("资料已保存").put("nickname", nickname);
    }

    static JSONObject updateAvatar(Backend.Req r) throws Exception {
        JSONObject me = r.me();
        byte[] file = r.files.get("userfile");
        if (file == null || file.length == 0) {
            throw new Backend.Fail("请选择图片");
        }
        me.put("head_url", putImage(file));
        return ok("修改成功").put("head_url", r.img(me.getString("head_url")));
    }

    static JSONObject setRateName(Backend.Req r) throws Exception {
        JSONObject me = r.me();
        String name = r.need("rate_name", "请选择币种");
        JSONObject c = find("currencies", "name", name);
        if (c == null) {
            c = need(find("currencies", "code", name), "不支持的币种");
        }
        me.put("rate_name", c.getString("name"));
        return ok("设置成功").put("rate_name", c.getString("name"));
    }

    // ---- monitors ----

    static JSONObject monitor(Backend.Req r) throws JSONException {
        return need(findIn(arr(r.me(), "monitors"), "monitor_id", r.need("monitor_id", "参数错误")), "监控不存在");
    }

    static JSONObject monitors(Backend.Req r) throws Exception {
        List<JSONObject> all = list(arr(r.me(), "monitors"));
        sortText(all, "begindate", true);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject mo : all) {
            rows.add(new JSONObject().put("monitor_id", mo.getString("monitor_id")).put("uuid", r.me().getString("phone"))
                    .put("bid", mo.get("bid")).put("type", mo.get("type")).put("price", mo.get("price"))
                    .put("begindate", mo.get("begindate")).put("enddate", mo.get("enddate")).put("state", mo.getInt("state")));
        }
        return items("加载成功", rows);
    }

    /** day is sent back one less than stored: the screen shows day + 1 and saves what it shows. */
    static JSONObject monitorInfo(Backend.Req r) throws Exception {
        JSONObject mo = monitor(r);
        return ok("加载成功").put("monitor_id", mo.getString("monitor_id")).put("state", mo.getString("state"))
                .put("bid", mo.get("bid")).put("type", mo.get("type")).put("price", mo.get("price"))
                .put("enddate", mo.get("enddate")).put("day", mo.getInt("day") - 1);
    }

    static JSONObject saveMonitor(Backend.Req r, boolean add) throws Exception {
        JSONObject me = r.me();
        JSONObject mo = add ? new JSONObject() : monitor(r);
        if (add || !r.p("bid").isEmpty()) {
            mo.put("bid", need(coin(r.need("bid", "请选择币种")), "币种不存在").getString("bid"));
        }
        String type = r.p("type");
        if (!type.equals("1") && !type.equals("2")) {
            throw new Backend.Fail("请选择监控类型");
        }
        if (r.d("price") <= 0) {
            throw new Backend.Fail("请输入正确的价格");
        }
        int day = r.i("day", 0);
        if (day <= 0) {
            throw new Backend.Fail("请输入正确的天数");
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String begin = add ? now() : mo.getString("begindate");
        mo.put("type", type).put("price", r.p("price")).put("day", day).put("begindate", begin)
                .put("enddate", fmt.format(new Date(fmt.parse(begin).getTime() + day * 86400000L)));
        if (add) {
            arr(me, "monitors").put(mo.put("monitor_id", id()).put("state", 1));
        }
        return ok(add ? "添加成功" : "修改成功");
    }

    static JSONObject monitorState(Backend.Req r, int state, String msg) throws Exception {
        monitor(r).put("state", state);
        return ok(msg);
    }

    // ---- invites, candy, wallet ----

    static List<JSONObject> invitees(String phone) throws JSONException {
        return filter(list("users"), u -> u.optString("inviter").equals(phone));
    }

    static JSONObject registerUrl(Backend.Req r) throws Exception {
        return ok("获取成功").put("url", "http://" + r.host + "/invite?code=" + r.me().getString("invite_code"));
    }

    static JSONObject shareText(Backend.Req r) throws Exception {
        String url = r.need("url", "缺少邀请链接");
        JSONObject s = need(db.getJSONObject("share").optJSONObject(r.p("type")), "参数错误");
        return ok("获取成功").put("url", url).put("title", s.get("title")).put("content", s.get("content"))
                .put("image", r.img(s.optString("image")));
    }

    static JSONObject inviteLog(Backend.Req r) throws Exception {
        List<JSONObject> first = invitees(r.me().getString("phone"));
        int second = 0;
        for (JSONObject u : first) {
            second += invitees(u.getString("phone")).size();
        }
        JSONArray gold = db.getJSONArray("invite_gold");
        return ok("加载成功").put("first_level_count", String.valueOf(first.size()))
                .put("second_level_count", String.valueOf(second))
                .put("receive_total_gold", String.valueOf(first.size() * gold.getInt(0) + second * gold.getInt(1)));
    }

    static JSONObject click(Backend.Req r) throws Exception {
        JSONObject u = r.user();
        arr(db, "share_clicks").put(new JSONObject().put("phone", u == null ? "" : u.getString("phone"))
                .put("event", r.p("event")).put("status", r.p("status")).put("share_type", r.p("share_type"))
                .put("source", r.p("source")).put("createdate", now()));
        return ok("已记录");
    }

    /** The activity named by id; the first one when no id is given. */
    static JSONObject candy(Backend.Req r) throws JSONException {
        return r.p("id").isEmpty() ? db.getJSONArray("candy").getJSONObject(0) : need(find("candy", "id", r.p("id")), "活动不存在");
    }

    static JSONObject luck(Backend.Req r) throws Exception {
        JSONObject a = candy(r);
        int count = invitees(r.me().getString("phone")).size();
        return ok("加载成功").put("items", new JSONObject().put("title", a.get("title")).put("count", String.valueOf(count))
                .put("condition", a.get("condition")).put("luck", String.valueOf(count * a.getInt("luck_per_invite"))));
    }

    static JSONObject luckRank(Backend.Req r) throws Exception {
        JSONObject a = candy(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : list("users")) {
            int count = invitees(u.getString("phone")).size();
            if (count > 0) {
                rows.add(new JSONObject().put("uuid", u.getString("invite_code")).put("userid", mask(u.getString("phone")))
                        .put("luck", String.valueOf(count * a.getInt("luck_per_invite"))));
            }
        }
        sort(rows, o -> o.optDouble("luck"), true);
        return items("加载成功", rows);
    }

    static JSONObject wallet(Backend.Req r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject w : list(arr(r.me(), "wallet"))) {
            rows.add(new JSONObject().put("logo", r.img(w.optString("logo"))).put("title", w.get("title")).put("gold", w.get("gold")));
        }
        return items("加载成功", rows);
    }

    static JSONObject updateInfoOfApp(Backend.Req r) throws Exception {
        JSONObject u = db.getJSONObject("update");
        return ok("发现新版本").put("new_ver", u.get("new_ver")).put("url", "http://" + r.host + u.getString("url"))
                .put("introduce", u.get("introduce"));
    }
}
