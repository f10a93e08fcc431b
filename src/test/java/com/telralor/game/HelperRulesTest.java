/*
 * Checks the helpers' fallback rules. JsonUtil gives "", 0 or null for fields that are absent,
 * null or of the wrong type. Prefs reads null for an unset key and a market style of 1 until one
 * is stored. HashUtil gives lowercase MD5 hex.
 */
package com.telralor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telralor.game.chongnengbase.HashUtil;
import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void missingOrMistypedFieldsGiveEmptyZeroOrNull() throws Exception {
        JSONObject json = new JSONObject("{\"name\":null,\"rose\":\"1.5\",\"day\":\"x\",\"items\":\"none\"}");
        assertEquals("", JsonUtil.getString(json, "title"));
        // A JSON null reads as an empty string, not as the text "null".
        assertEquals("", JsonUtil.getString(json, "name"));
        // A number stored as a string is still parsed, so "1.5" gives 1.5f.
        assertEquals(1.5f, JsonUtil.getFloat(json, "rose"), 0f);
        assertEquals(0, JsonUtil.getInt(json, "day"));
        // A string where an array is expected gives null, not an empty array.
        assertNull(JsonUtil.getArray(json, "items"));
    }

    @Test
    public void prefsReadNullWhenUnsetAndTheStyleStartsOn() {
        assertNull(Prefs.get("RegisterVCode_Time"));
        assertEquals(1, Prefs.getMarketStyle());
        // The style is stored as the string "2" and read back as the int 2.
        Prefs.put("riseDrawType", "2", -1L);
        assertEquals(2, Prefs.getMarketStyle());
    }

    @Test
    public void hashIsLowercaseMd5Hex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.hash("abc"));
    }
}
