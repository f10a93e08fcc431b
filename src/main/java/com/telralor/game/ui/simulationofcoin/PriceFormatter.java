/*
 * Turns numeric price strings into display text, dividing large values by 10000 and adding the 万
 * suffix. Each public method parses the input as a double first and returns the input unchanged
 * when parsing throws, null included.
 */
package com.telralor.game.ui.simulationofcoin;

import com.telralor.game.share.MoneyUtils;

/**
 * 行情数值格式化工具：大数换算为"万"单位。
 */
public class PriceFormatter {

    /**
     * Cutoff for formatPrice2 and formatPrice4 on either sign; abbreviateWan uses WAN_DIVISOR as
     * its cutoff instead.
     */
    private static final double THRESHOLD = 100000.0;
    private static final double WAN_DIVISOR = 10000.0;
    private static final String WAN_SUFFIX = "万";

    /**
     * 把大于 10000 的转成 "xxx万"，小于等于 10000 的原样返回。
     */
    public static String abbreviateWan(String priceStr) {
        try {
            double price = Double.parseDouble(priceStr);
            // Only values above 10000 are shortened, and negatives never are. Example: "20000"
            // gives 2.0, which is trimmed to "2", so the result is "2万"; "10000" comes back as it
            // was passed.
            if (price > WAN_DIVISOR) {
                String wan = stripTrailingZeros(String.valueOf(price / WAN_DIVISOR));
                return wan + WAN_SUFFIX;
            }
            return priceStr;
        } catch (Exception e) {
            return priceStr;
        }
    }

    /**
     * 把 "1.22000" 去末尾零成 "1.22"、"61100.0000" 去末尾零成 "61100"。
     */
    private static String stripTrailingZeros(String numStr) {
        if (numStr == null || numStr.length() == 0) {
            return "0";
        }
        try {
            // The input needs a decimal point, or this loop would also strip an integer's own
            // zeros; String.valueOf(double) gives one for finite values. An all-zero input empties
            // the string, so charAt throws and "" is returned.
            while (numStr.charAt(numStr.length() - 1) == '0') {
                numStr = numStr.substring(0, numStr.length() - 1);
            }
            if (numStr.charAt(numStr.length() - 1) == '.') {
                numStr = numStr.substring(0, numStr.length() - 1);
            }
        } catch (Exception e) {
            return "";
        }
        return numStr;
    }

    /**
     * 小数2位。大数（绝对值大于 100000）转成 "xxx万" 保留 2 位小数。
     */
    public static String formatPrice2(String priceStr) {
        try {
            double price = Double.parseDouble(priceStr);
            // Example: "123456" is above 100000, so 12.3456 is formatted as "12.35万"; "-123456"
            // gives "-12.35万".
            if (price > THRESHOLD || price < -THRESHOLD) {
                return format2Decimals(String.valueOf(price / WAN_DIVISOR)) + WAN_SUFFIX;
            } else {
                return format2Decimals(priceStr);
            }
        } catch (Exception e) {
            return priceStr;
        }
    }

    /**
     * "99" → "99.00"
     * "0.789" → "0.79"
     * "0.7895" → "0.79"（四舍五入）
     */
    private static String format2Decimals(String priceStr) {
        return String.format("%.2f", MoneyUtils.parseFloat(priceStr));
    }

    /**
     * 小数4位。大数（绝对值大于 100000）转成 "xxx万" 保留 4 位小数。
     */
    public static String formatPrice4(String priceStr) {
        try {
            double price = Double.parseDouble(priceStr);
            if (price > THRESHOLD || price < -THRESHOLD) {
                return format4Decimals(String.valueOf(price / WAN_DIVISOR)) + WAN_SUFFIX;
            } else {
                return format4Decimals(priceStr);
            }
        } catch (Exception e) {
            return priceStr;
        }
    }

    /**
     * Four-place form of format2Decimals; for example "0.78954" gives "0.7895".
     */
    private static String format4Decimals(String priceStr) {
        return String.format("%.4f", MoneyUtils.parseFloat(priceStr));
    }
}
