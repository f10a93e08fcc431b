// Stand-in for the app's server (written from the app's callers): /currencyMarket/News/… (articles,
// strategies and exchange notices share one id space; flashes; tweets) and /currencyMarket/comment/….
package backend;

import static backend.Store.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class NewsApi {

    private static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    private NewsApi() {
    }

    static void register(Map<String, Backend.Api> m) {
        String p = "/currencyMarket/News/";
        m.put(p + "get_article_top_10", r -> articles(r, "news", "", "createdate", 10, false));
        m.put(p + "get_news_hot_channel", NewsApi::hotChannels);
        m.put(p + "get_article_by_bid", r -> articles(r, "news", r.p("bid"), r.p("sort"), 20, false));
        m.put(p + "get_article_info", NewsApi::articleInfo);
        m.put(p + "get_strategy_info", NewsApi::articleInfo);
        m.put(p + "get_exchange_notice_info", NewsApi::articleInfo);
        m.put(p + "get_strategy_list", r -> articles(r, "strategy", "", "createdate", 20, false));
        m.put(p + "get_news_flash_list", NewsApi::flashes);
        m.put(p + "get_exchange_notice_list", r -> articles(r, "notice", r.p("bid"), "createdate", 4, true));
        m.put(p + "get_exchange_Twitter_list", NewsApi::tweets);
        m.put(p + "add_article_reading", NewsApi::addReading);
        m.put(p + "add_article_enshrine", r -> enshrine(r, true));
        m.put(p + "del_article_enshrine", r -> enshrine(r, false));
        m.put(p + "get_article_enshrine_list", NewsApi::enshrineList);
        p = "/currencyMarket/comment/";
        m.put(p + "get_comment", NewsApi::comments);
        m.put(p + "write_comment", NewsApi::writeComment);
        m.put(p + "reply_comment", NewsApi::replyComment);
    }

    static JSONObject article(String id) throws JSONException {
        return find("articles", "article_id", id);
    }

    static JSONObject articleRow(Backend.Req r, JSONObject a) throws JSONException {
        return new JSONObject().put("article_id", a.getInt("article_id")).put("bid", a.get("bid"))
                .put("title", a.get("title")).put("source", a.get("source")).put("hdate", a.get("hdate"))
                .put("reading", a.getString("reading")).put("top", a.get("top")).put("image", r.img(a.optString("image")))
                .put("content", a.get("content")).put("content_translate", a.optString("content_translate"))
                .put("bannerJson", "");
    }

    /** Articles of one kind, filtered by bid when given, newest first or (sort=reading) most read first. */
    static JSONObject articles(Backend.Req r, String kind, String bid, String sort, int limit, boolean lastStart)
            throws Exception {
        List<JSONObject> all = filter(list("articles"), a -> a.optString("kind").equals(kind)
                && (bid.isEmpty() || a.optString("bid").equalsIgnoreCase(bid)));
        if (sort.equals("reading")) {
            sort(all, a -> a.optDouble("reading"), true);
        } else {
            sortText(all, "hdate", true);
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : page(all, r, limit)) {
            rows.add(articleRow(r, a));
        }
        JSONObject reply = items("加载成功", rows);
        return lastStart ? reply.put("last_start", String.valueOf(Math.max(0, r.i("start", 0)) + rows.size())) : reply;
    }

    static JSONObject hotChannels(Backend.Req r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : filter(list("coins"), c -> c.optInt("hot") == 1)) {
            rows.add(new JSONObject().put("bid", c.get("bid")).put("name", c.get("name"))
                    .put("complete_name", c.get("complete_name")).put("image", r.img(c.optString("image"))));
        }
        return items("加载成功", rows);
    }

    static JSONObject articleInfo(Backend.Req r) throws Exception {
        JSONObject a = need(article(r.p("article_id")), "文章不存在");
        int comments = filter(list("comments"), c -> c.optString("relevance_id").equals(r.p("article_id"))).size();
        return ok("加载成功").put("article_id", a.getInt("article_id")).put("title", a.get("title"))
                .put("hdate", a.get("hdate")).put("content", a.get("content")).put("reading", a.getString("reading"))
                .put("comment_no", String.valueOf(comments));
    }

    /** Newest first; a header row (only "top" set) opens each day. */
    static JSONObject flashes(Backend.Req r) throws Exception {
        List<JSONObject> all = list("flashes");
        sortText(all, "hdate", true);
        List<JSONObject> rows = new ArrayList<>();
        String day = "";
        for (JSONObject f : all) {
            String hdate = f.getString("hdate");
            if (!hdate.startsWith(day) || day.isEmpty()) {
                day = hdate.substring(0, 10);
                LocalDate d = LocalDate.parse(day);
                rows.add(new JSONObject().put("hdate", "").put("title", "").put("content", "").put("date", "")
                        .put("top", d.getMonthValue() + "月" + d.getDayOfMonth() + "日 " + WEEKDAYS[d.getDayOfWeek().ordinal()]));
            }
            rows.add(new JSONObject().put("hdate", hdate).put("title", f.get("title")).put("content", f.get("content"))
                    .put("date", hdate.substring(11, 16)).put("top", ""));
        }
        return items("加载成功", page(rows, r, 20));
    }

    static JSONObject tweets(Backend.Req r) throws Exception {
        List<JSONObject> all = filter(list("tweets"), t -> r.p("bid").isEmpty() || t.optString("bid").equals(r.p("bid")));
        sortText(all, "hdate", true);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : page(all, r, 4)) {
            rows.add(new JSONObject().put("bid", t.get("bid")).put("hdate", t.get("hdate")).put("title", t.get("title"))
                    .put("source", t.get("source")).put("reading", t.getString("reading")).put("content", t.get("content"))
                    .put("content_translate", t.get("content_translate")).put("image", r.img(t.optString("image"))));
        }
        return items("加载成功", rows).put("last_start", String.valueOf(Math.max(0, r.i("start", 0)) + rows.size()));
    }

    static JSONObject addReading(Backend.Req r) throws Exception {
        JSONObject a = need(article(r.p("article_id")), "文章不存在");
        a.put("reading", a.getInt("reading") + 1);
        return ok("阅读数已更新").put("content", a.getString("reading"));
    }

    static JSONObject enshrine(Backend.Req r, boolean add) throws Exception {
        JSONArray mine = arr(r.me(), "enshrine");
        String id = String.valueOf(need(article(r.p("article_id")), "文章不存在").getInt("article_id"));
        if (add) {
            if (!has(mine, id)) {
                mine.put(Integer.parseInt(id));
            }
            return ok("收藏成功");
        }
        if (!remove(mine, id)) {
            throw new Backend.Fail("未收藏该文章");
        }
        return ok("已取消收藏");
    }

    static JSONObject enshrineList(Backend.Req r) throws Exception {
        JSONArray mine = arr(r.me(), "enshrine");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = mine.length() - 1; i >= 0; i--) {
            JSONObject a = article(mine.getString(i));
            if (a != null) {
                rows.add(articleRow(r, a));
            }
        }
        return items("加载成功", page(rows, r, 20));
    }

    // ---- comments ----

    static JSONObject commentRow(Backend.Req r, JSONObject c) throws JSONException {
        JSONObject author = userByPhone(c.getString("phone"));
        JSONArray replys = new JSONArray();
        for (JSONObject x : list(c.getJSONArray("replys"))) {
            JSONObject from = userByPhone(x.getString("phone"));
            replys.put(new JSONObject().put("id", x.getString("id")).put("pjno", c.getString("id")).put("type", "1")
                    .put("content", x.get("content")).put("createdate", x.get("createdate"))
                    .put("receive_name", from == null ? mask(x.getString("phone")) : from.getString("nickname"))
                    .put("avatarUrl", from == null ? "" : r.img(from.optString("head_url"))));
        }
        return new JSONObject().put("type", "0").put("title", "").put("id", c.getString("id"))
                .put("pjno", c.getString("id")).put("relevance_id", c.get("relevance_id")).put("bid", c.get("relevance_id"))
                .put("comment", c.get("content")).put("phone", mask(c.getString("phone")))
                .put("name", author == null ? "" : author.getString("nickname"))
                .put("avatarUrl", author == null ? "" : r.img(author.optString("head_url")))
                .put("createdate", c.get("createdate")).put("hdate", c.getString("createdate").substring(0, 10))
                .put("likeno", c.optInt("likeno")).put("hotno", String.valueOf(c.optInt("likeno")))
                .put("is_hot", c.optInt("likeno") >= 10 ? "1" : "0").put("replys", replys);
    }

    private static void section(Backend.Req r, List<JSONObject> out, String type, String title, List<JSONObject> rows)
            throws JSONException {
        if (!rows.isEmpty()) {
            out.add(new JSONObject().put("type", type).put("title", title).put("relevance_id", r.p("relevance_id")));
            for (JSONObject c : rows) {
                out.add(commentRow(r, c));
            }
        }
    }

    /** Sections "my" (the caller's), "hot" (10+ likes), "new" (all, newest first, paged). */
    static JSONObject comments(Backend.Req r) throws Exception {
        String rel = r.need("relevance_id", "参数错误");
        List<JSONObject> all = filter(list("comments"), c -> c.optString("relevance_id").equals(rel));
        sortText(all, "createdate", true);
        JSONObject me = r.user();
        List<JSONObject> hot = filter(all, c -> c.optInt("likeno") >= 10);
        sort(hot, c -> c.optDouble("likeno"), true);
        List<JSONObject> out = new ArrayList<>();
        if (me != null) {
            section(r, out, "my", "我的评论", filter(all, c -> c.optString("phone").equals(me.optString("phone"))));
        }
        section(r, out, "hot", "热门评论", hot.subList(0, Math.min(3, hot.size())));
        section(r, out, "new", "最新评论", page(all, r, 20));
        return items(all.isEmpty() ? "暂无评论" : "加载成功", out);
    }

    static JSONObject writeComment(Backend.Req r) throws Exception {
        JSONObject me = r.me();
        String content = r.need("content", "请输入评论内容");
        String rel = r.need("relevance_id", "参数错误");
        db.getJSONArray("comments").put(new JSONObject().put("id", id()).put("relevance_id", rel)
                .put("phone", me.getString("phone")).put("content", content).put("createdate", now())
                .put("likeno", 0).put("replys", new JSONArray()));
        return ok("评论成功");
    }

    /** Adds a reply to the comment (pjno, else the one holding reply id) and a message for the addressee. */
    static JSONObject replyComment(Backend.Req r) throws Exception {
        JSONObject me = r.me();
        String content = r.need("content", "请输入回复内容");
        JSONObject comment = find("comments", "id", r.p("pjno"));
        JSONObject to = null;
        for (JSONObject c : list("comments")) {
            JSONObject x = findIn(c.getJSONArray("replys"), "id", r.p("id"));
            if (x != null && (comment == null || comment == c)) {
                comment = c;
                to = userByPhone(x.getString("phone"));
            }
        }
        need(comment, "评论不存在");
        if (to == null) {
            to = find("users", "nickname", r.p("receive_name"));
        }
        String toPhone = to != null ? to.getString("phone") : comment.getString("phone");
        comment.getJSONArray("replys").put(new JSONObject().put("id", id()).put("phone", me.getString("phone"))
                .put("to", toPhone).put("content", content).put("createdate", now()));
        JSONObject addressee = userByPhone(toPhone);
        if (addressee != null && addressee != me) {
            arr(addressee, "messages").put(new JSONObject().put("msg_id", id()).put("msg_type", 2)
                    .put("msg_title", me.getString("nickname") + " 回复了你").put("msg_subtitle", comment.getString("content"))
                    .put("msg_content", content).put("hdate", now()).put("relevance_id", comment.getString("relevance_id"))
                    .put("read", 0));
        }
        return ok("回复成功");
    }
}
