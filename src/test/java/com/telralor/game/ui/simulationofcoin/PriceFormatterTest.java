package com.telralor.game.ui.simulationofcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Locale;

public class PriceFormatterTest {

    @BeforeClass
    public static void decimalPoint() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void upToOneHundredThousandKeepsTheNumberRounded() {
        assertEquals("99.00", PriceFormatter.formatPrice2("99"));
        assertEquals("0.79", PriceFormatter.formatPrice2("0.7895"));
        assertEquals("100000.00", PriceFormatter.formatPrice2("100000"));
        assertEquals("-3.1416", PriceFormatter.formatPrice4("-3.14159"));
    }

    @Test
    public void aboveOneHundredThousandCountsInWan() {
        assertEquals("12.35万", PriceFormatter.formatPrice2("123456"));
        assertEquals("-20.00万", PriceFormatter.formatPrice2("-200000"));
        assertEquals("15.0000万", PriceFormatter.formatPrice4("150000"));
    }

    @Test
    public void abbreviateWanDropsTrailingZerosAboveTenThousand() {
        assertEquals("6.11万", PriceFormatter.abbreviateWan("61100"));
        assertEquals("2万", PriceFormatter.abbreviateWan("20000"));
        assertEquals("10000", PriceFormatter.abbreviateWan("10000"));
    }

    @Test
    public void textThatIsNoNumberComesBackAsItIs() {
        assertEquals("--", PriceFormatter.formatPrice2("--"));
        assertEquals("abc", PriceFormatter.formatPrice4("abc"));
        assertEquals("", PriceFormatter.abbreviateWan(""));
        assertNull(PriceFormatter.formatPrice2(null));
    }
}
