/*
 * Wraps org.json lookups so that reading a reply never throws a checked exception and never
 * returns a JSON null as text. Missing, null or wrong-typed fields turn into "" (or the given
 * default), 0 or null. toJson turns NamePairsList pairs into the text of one JSON object.
 */
package com.telralor.game.chongnengbase;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads fields of a server reply without checked exceptions: a missing field, or one of the wrong
 * type, gives "" (or the given default), 0 or null, so callers can compare with "" directly.
 */
public class JsonUtil {

    public static String getString(JSONObject json, String key) {
        return getString(json, key, "");
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        // isNull is true for both a missing key and JSON null. Checking it first keeps a JSON null
        // from coming back as the text "null" and gives the default instead; numbers come back as
        // text, e.g. 5 gives "5".
        return json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
    }

    public static int getInt(JSONObject json, String key) {
        // optInt also converts numeric strings, so "3" gives 3. Missing or non-numeric values give
        // 0.
        return json.optInt(key, 0);
    }

    public static float getFloat(JSONObject json, String key) {
        // Read as a double and narrowed, so 0 is returned for missing or non-numeric values.
        return (float) json.optDouble(key, 0);
    }

    /** The array field, or null when it is missing or not an array. */
    public static JSONArray getArray(JSONObject json, String key) {
        return json.optJSONArray(key);
    }

    /** The pairs as one JSON object text, e.g. {"nickname":"Tom"}. */
    public static String toJson(NamePairsList pairs) {
        // The pairs are put into a new JSONObject and serialised, so all values come out as JSON
        // strings.
        return new JSONObject(pairs).toString();
    }
}
