// Stand-in for the app's server (written from the app's callers): the in-memory state, loaded from
// backend/data.json, plus sessions, verification codes, uploaded images and shared helpers.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

final class Store {

    static JSONObject db;
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> lastCodes = new HashMap<>();
    private static final Map<String, byte[]> images = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static int nextId;

    private Store() {
    }

    static void reset() {
        try {
            db = new JSONObject(new String(Backend.resource("data.json"), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("backend/data.json: " + e, e);
        }
        sessions.clear();
        codes.clear();
        lastCodes.clear();
        images.clear();
        nextId = 1000;
    }

    // ---- sessions, codes, images ----

    static JSONObject sessionUser(String sid) {
        String phone = sid.isEmpty() ? null : sessions.get(sid);
        return phone == null ? null : userByPhone(phone);
    }

    static String newSession(String phone) {
        String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(sid, phone);
        return sid;
    }

    static void endSession(String sid) {
        sessions.remove(sid);
    }

    static String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        lastCodes.put(phone, code);
        return code;
    }

    /** True once for the code last sent to phone; the code is used up. */
    static boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    static String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    static String putImage(byte[] png) {
        String name = "upload_" + id();
        images.put(name, png);
        return name;
    }

    static byte[] image(String name) {
        return images.get(name);
    }

    // ---- lookups ----

    static int id() {
        return nextId++;
    }

    static List<JSONObject> list(String key) throws JSONException {
        return list(db.getJSONArray(key));
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    /** The array under key in o, created empty when missing. */
    static JSONArray arr(JSONObject o, String key) throws JSONException {
        if (!o.has(key)) {
            o.put(key, new JSONArray());
        }
        return o.getJSONArray(key);
    }

    static JSONObject find(String key, String field, String value) throws JSONException {
        for (JSONObject o : list(key)) {
            if (o.optString(field).equalsIgnoreCase(value)) {
                return o;
            }
        }
        return null;
    }

    static JSONObject findIn(JSONArray a, String field, String value) throws JSONException {
        for (JSONObject o : list(a)) {
            if (o.optString(field).equals(value)) {
                return o;
            }
        }
        return null;
    }

    static JSONObject need(JSONObject o, String msg) {
        if (o == null) {
            throw new Backend.Fail(msg);
        }
        return o;
    }

    static JSONObject userByPhone(String phone) {
        try {
            return find("users", "phone", phone);
        } catch (JSONException e) {
            return null;
        }
    }

    static JSONObject coin(String bid) throws JSONException {
        return find("coins", "bid", bid);
    }

    static JSONObject exchange(String bid) throws JSONException {
        return find("exchanges", "bid", bid);
    }

    /** A set-like array of strings (favourites, switches): contains, add, remove. */
    static boolean has(JSONArray a, String v) throws JSONException {
        return indexOf(a, v) >= 0;
    }

    static int indexOf(JSONArray a, String v) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            if (a.getString(i).equalsIgnoreCase(v)) {
                return i;
            }
        }
        return -1;
    }

    static boolean remove(JSONArray a, String v) throws JSONException {
        int i = indexOf(a, v);
        if (i >= 0) {
            a.remove(i);
        }
        return i >= 0;
    }

    static int flag(JSONObject user, String key, String v) throws JSONException {
        return user != null && has(arr(user, key), v) ? 1 : 0;
    }

    // ---- currencies ----

    /** The display currency: the code parameter, else the user's rate name, else CNY. */
    static JSONObject currency(Backend.Req r) throws JSONException {
        JSONObject c = r.p("code").isEmpty() ? null : find("currencies", "code", r.p("code"));
        JSONObject u = r.user();
        if (c == null && u != null) {
            c = find("currencies", "name", u.optString("rate_name"));
        }
        return c != null ? c : find("currencies", "code", "CNY");
    }

    static double cny(double usd) throws JSONException {
        return usd * find("currencies", "code", "CNY").getDouble("usd_rate");
    }

    // ---- lists: filter, sort, page ----

    static List<JSONObject> filter(List<JSONObject> in, Predicate<JSONObject> keep) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : in) {
            if (keep.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    static void sort(List<JSONObject> l, ToDoubleFunction<JSONObject> key, boolean desc) {
        Comparator<JSONObject> c = Comparator.comparingDouble(key);
        l.sort(desc ? c.reversed() : c);
    }

    static void sortText(List<JSONObject> l, String field, boolean desc) {
        Comparator<JSONObject> c = Comparator.comparing(o -> o.optString(field));
        l.sort(desc ? c.reversed() : c);
    }

    /** Rows start..start+limit ("" start = 0; no limit = def). */
    static List<JSONObject> page(List<JSONObject> rows, Backend.Req r, int def) {
        int start = Math.max(0, r.i("start", 0));
        int limit = Math.max(0, r.i("limit", def));
        return rows.subList(Math.min(start, rows.size()), Math.min(rows.size(), start + limit));
    }

    static JSONArray json(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (JSONObject o : rows) {
            a.put(o);
        }
        return a;
    }

    // ---- replies and formats ----

    static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", msg);
    }

    static JSONObject items(String msg, List<JSONObject> rows) throws JSONException {
        return ok(msg).put("items", json(rows));
    }

    static String f2(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String f4(double v) {
        return String.format(Locale.US, "%.4f", v);
    }

    static String price(double v) {
        return String.format(Locale.US, v >= 1 ? "%.2f" : v >= 0.01 ? "%.4f" : "%.8f", v);
    }

    static String amount(double v) {
        return v >= 1e8 ? f2(v / 1e8) + "亿" : v >= 1e4 ? f2(v / 1e4) + "万" : f2(v);
    }

    static String percent(double part, double whole) {
        return f2(whole == 0 ? 0 : part * 100 / whole) + "%";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }
}
