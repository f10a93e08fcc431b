/*
 * Tests how AmountFormatter picks a unit from the number of integer digits and cuts to two
 * decimals, and how toHundredMillionText rounds half up.
 */
package com.telralor.game.ui.marketfragment;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Locale;

public class AmountFormatterTest {

    @BeforeClass
    public static void decimalPoint() {
        // A US default locale keeps the decimal separator a dot for every test in the class.
        Locale.setDefault(Locale.US);
    }

    /**
     * A new formatter is made for each call, so no text carries over between cases.
     */
    private static String format(String text) {
        AmountFormatter formatter = new AmountFormatter();
        formatter.setText(text);
        return formatter.formatWithDecimals(2);
    }

    @Test
    public void unitFollowsTheIntegerDigitsAndTruncates() {
        assertEquals("9999.50", format("9999.5"));
        // 12345.678 has five integer digits, so it is shown in 万: 1.2345678 is cut to 1.23, not
        // rounded.
        assertEquals("1.23万", format("12345.678"));
        // 99999999 is still in 万, 9999.9999 cut to 9999.99, and one more digit switches to 亿.
        assertEquals("9999.99万", format("99999999"));
        assertEquals("1.00亿", format("100000000"));
        assertEquals("2052.99亿", format("205299999999.99"));
    }

    @Test
    public void hundredMillionsRoundHalfUp() {
        assertEquals("1.23", AmountFormatter.toHundredMillionText(123456789L));
        // 123500000 is 1.235 hundred million, which rounds half up to 1.24.
        assertEquals("1.24", AmountFormatter.toHundredMillionText(123500000L));
        assertEquals("0.00", AmountFormatter.toHundredMillionText(0L));
    }
}
