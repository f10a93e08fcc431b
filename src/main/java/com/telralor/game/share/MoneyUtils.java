/*
 * Converts money strings and floats into whole numbers, cents and display text. Parsing never
 * throws: null or unparsable input becomes 0. The formatters give two decimals, and
 * formatMoneyText can then drop a trailing ".00" and add a ¥ prefix.
 */
package com.telralor.game.share;

import java.util.Formatter;

/**
 * 金额工具类
 */

public class MoneyUtils {
    /**
     * The cast truncates toward zero, so "12.9" gives 12 and "-1.5" gives -1.
     */
    public static int parseInt(String valueStr) {
        float fValue = parseFloat(valueStr);
        return (int) fValue;
    }

    /**
     * The catch turns any parse failure into 0.0f, so "abc" and "0" give the same result.
     */
    public static float parseFloat(String valueStr) {
        float fValue = 0.0f;

        try {
            if (valueStr != null) {
                fValue = Float.parseFloat(valueStr);
            }
        } catch (Exception e) {
            fValue = 0.0f;
        }

        return fValue;
    }

    public static int toCents(float value) {
        // Rounded to the nearest cent: 12.5f becomes 1250, 0.53f becomes 53.
        int nValue = Math.round(value * 100);
        return nValue;

    }

    public static int parseCents(String valueStr) {
        // Null and "" give 0 cents. Any other string goes through parseFloat and then toCents, so
        // "12.5" becomes 1250.
        if (valueStr == null || valueStr.equals("")) {
            return 0;
        }

        float fValue = parseFloat(valueStr);
        int nCents = toCents(fValue);
        return nCents;
    }

    public static String formatAmount(String amount, int nCount) {
        // The unit amount is multiplied before formatting. For example, "2.5" with 4 gives 10.0,
        // then "10.00", then "10", while "2.5" with 3 gives "7.50", which stays as it is.
        float fValue = parseFloat(amount) * nCount;
        String strAmount = formatMoney(fValue, false);
        return strAmount;
    }

    public static String formatMoney(float fValue, boolean addRMB) {
        String strAmount = String.format("%.2f", fValue);
        strAmount = formatMoneyText(strAmount, addRMB);
        return strAmount;
    }

    public static String formatDecimal(float fValue, boolean addRMB) {
        // Always keeps two decimals, with no ".00" stripping.
        String strAmount = String.format("%.2f", fValue);
        return strAmount;
    }

    public static String formatTwoDecimals(float fValue) {
        Formatter formatter = new Formatter();
        formatter.format("%.2f", fValue);
        return formatter.toString();
    }

    public static String formatMoneyText(String amount, boolean addRMB) {
        // Null becomes "", so the endsWith call below cannot throw.
        if (amount == null || amount.length() == 0) {
            amount = "";
        }

        String strAmount = amount;
        // Only an exact ".00" ending is removed: "12.00" becomes "12", but "12.50" is kept as is.
        if (amount.endsWith(".00")) {
            strAmount = amount.substring(0, amount.length() - 3);
        }

        if (addRMB) {
            // With the ¥ prefix, an empty amount shows as "¥0" rather than a lone "¥".
            if (strAmount.length() == 0) {
                strAmount = "0";
            }

            strAmount = "¥" + strAmount;
        }

        return strAmount;
    }

    public static String truncateWithEllipsis(String src, int nMaxLength) {
        // The result can be up to nMaxLength + 3 characters because of the appended "...". A null
        // src throws at length().
        if (src.length() > nMaxLength) {
            return src.substring(0, nMaxLength) + "...";
        } else {
            return src;
        }
    }

}
