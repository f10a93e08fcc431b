/*
 * Turns a decimal digit string into a shorter figure with a Chinese unit. setText picks the unit
 * from how many digits come before the point, so it must run before formatting; formatWithDecimals
 * then divides to match and appends 万 or 亿. The static helper works separately and expresses a
 * long in units of 10^8 with two decimals.
 */
package com.telralor.game.ui.marketfragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class AmountFormatter {
    int level = LEVEL_UNIT;
    static int LEVEL_UNIT = 0;
    static int LEVEL_WAN = 1;
    static int LEVEL_YI = 2;
    String text = "";
    static String[] UNIT_NAMES = new String[]{"", "万", "亿"};

    /**
     * Division by 10^8 always terminates, so no scale is needed: 123456789 gives 1.23456789,
     * printed as "1.23".
     */
    public static String toHundredMillionText(long v) {
        BigDecimal hundredMillion = new BigDecimal("100000000");
        BigDecimal nv = new BigDecimal(v);
        BigDecimal result = nv.divide(hundredMillion);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(result);
    }

    /**
     * Five to eight integer digits give 万 and nine or more give 亿; a string with no point, or with
     * a point first, counts all of its characters.
     */
    private int detectLevel() {
        int n = text.indexOf('.');
        int nLen = text.length();
        if (n <= 0) {
            n = nLen;
        }

        if (n >= 9) {
            return LEVEL_YI;
        } else if (n >= 5) {
            return LEVEL_WAN;
        }
        return LEVEL_UNIT;
    }

    public void setText(String text) {
        this.text = text;
        this.level = detectLevel();
    }

    public float parseValue() {
        float v = 0;
        int n = text.indexOf('.');
        if (n == -1) {
            n = text.length();
        }
        if (level == LEVEL_YI) {
            // Dropping six digits and dividing by 100 scales by 10^8, truncating rather than
            // rounding: "1234567890" gives 12.34.
            v = Float.parseFloat(text.substring(0, n - 6)) / 100;
        } else if (level == LEVEL_WAN) {
            // keep the 万 part plus two decimals
            v = Float.parseFloat(text.substring(0, n - 2)) / 100;
        } else {
            v = Float.parseFloat(text);
        }
        return v;
    }

    // eg: 32.13
    public String formatWithDecimals(int decimalLen) {
        float v = parseValue();
        return String.format("%." + decimalLen +"f%s", v, UNIT_NAMES[level]);
    }
}
