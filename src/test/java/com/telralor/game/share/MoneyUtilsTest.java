/*
 * Fixes MoneyUtils conversions. parseInt and parseFloat truncate toward zero, "3.9" to 3 and
 * "-3.9" to -3, and read null, empty or non-numeric text as 0. parseCents rounds to the nearest
 * cent, so "1.05" gives 105. Formatting keeps two decimals, and formatMoney drops an exact ".00".
 */
package com.telralor.game.share;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoneyUtilsTest {

    @Test
    public void parsingTruncatesAndTakesBadTextAsZero() {
        assertEquals(3, MoneyUtils.parseInt("3.9"));
        assertEquals(-3, MoneyUtils.parseInt("-3.9"));
        assertEquals(0, MoneyUtils.parseInt("abc"));
        assertEquals(0, MoneyUtils.parseInt(null));
        assertEquals(12.5f, MoneyUtils.parseFloat("12.5"), 0f);
        assertEquals(0f, MoneyUtils.parseFloat(""), 0f);
    }

    @Test
    public void centsAreRoundedNotTruncated() {
        assertEquals(53, MoneyUtils.parseCents("0.53"));
        assertEquals(105, MoneyUtils.parseCents("1.05"));
        assertEquals(0, MoneyUtils.parseCents(""));
    }

    @Test
    public void formattingKeepsTwoDecimalsAndDropsAnExactZeroTail() {
        assertEquals("7.50", MoneyUtils.formatTwoDecimals(7.5f));
        assertEquals("¥12", MoneyUtils.formatMoney(12f, true));
        assertEquals("7.50", MoneyUtils.formatAmount("2.50", 3));
    }
}
