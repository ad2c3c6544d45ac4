/*
 * Handles money on doubles by passing each value through BigDecimal and rounding to two decimals
 * (four for divideRate), then returning a double. It also loads a currency list from an asset JSON
 * file the first time one of the lookup methods is called and caches it in a static field, which
 * both lookups then share. parseMoney turns typed text into an amount and falls back to 0.0.
 */
package com.obdevo.nortavel.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.account.model.Currency;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

public class CurrencyUtils {

    public static final String TAG = "CurrencyUtils";

    private static ArrayList<Currency> currencies;

    public static int compareTo(double d1, double d2) {
        // new BigDecimal(double) keeps the exact binary value; 1.005 is stored slightly below
        // 1.005, so HALF_UP at two decimals gives 1.00, not 1.01.
        BigDecimal b1 = new BigDecimal(d1);
        BigDecimal b2 = new BigDecimal(d2);
        // Both sides are rounded to cents before comparing, so 1.004 and 1.0 compare as equal
        // (both 1.00).
        return b1.setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(b2.setScale(2, BigDecimal.ROUND_HALF_UP));
    }

    public static boolean equals(double d1, double d2) {
        BigDecimal b1 = new BigDecimal(d1);
        BigDecimal b2 = new BigDecimal(d2);
        return b1.setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(b2.setScale(2, BigDecimal.ROUND_HALF_UP)) == 0;
    }

    /**
     * 多个Double数相加
     *
     * @return Double
     */

    public static double add(double... value) {
        // A null or empty argument list gives 0.
        double result = 0;

        if (value != null && value.length > 0) {
            BigDecimal b1 = new BigDecimal(value[0]);

            for (int i = 1; i < value.length; i++) {
                BigDecimal b2 = new BigDecimal(value[i]);
                b1 = b1.add(b2);
            }

            // Rounds only the final sum, HALF_EVEN, so add(0.1, 0.2) gives 0.30 even though the
            // binary inputs are not exact.
            result = b1.setScale(2, BigDecimal.ROUND_HALF_EVEN).doubleValue();
        }

        return result;
    }

    /**
     * 两个Double数相减
     *
     * @return Double
     */
    public static double subtract(double d1, double d2) {
        BigDecimal b1 = new BigDecimal(d1);
        BigDecimal b2 = new BigDecimal(d2);
        return b1.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_EVEN).doubleValue();
    }

    /**
     * 保留两位小数
     *
     * @return Double
     */
    public static double scale(double d) {
        BigDecimal b = new BigDecimal(d);
        return b.setScale(2, BigDecimal.ROUND_HALF_EVEN).doubleValue();
    }

    /**
     * 多个Double数相乘
     *
     * @return Double
     */
    public static double multiply(double... value) {
        // With no arguments this stays -1, while add gives 0 in the same case.
        double result = -1;

        if (value != null && value.length > 0) {
            BigDecimal b1 = new BigDecimal(value[0]);

            for (int i = 1; i < value.length; i++) {
                BigDecimal b2 = new BigDecimal(value[i]);
                b1 = b1.multiply(b2);
            }

            // Only the product is rounded: 1.5 * 1.25 = 1.875, and HALF_EVEN gives 1.88 because 7
            // is odd.
            result = b1.setScale(2, BigDecimal.ROUND_HALF_EVEN).doubleValue();
        }

        return result;
    }


    /**
     * 两个Double数相除
     *
     * @return Double
     */
    public static double divide(double D1, double D2) {
        BigDecimal b1 = new BigDecimal(D1);
        BigDecimal b2 = new BigDecimal(D2);
        // A D2 of 0 makes BigDecimal.divide throw ArithmeticException; otherwise the quotient is
        // rounded to two decimals as it is computed.
        return b1.divide(b2, 2, BigDecimal.ROUND_HALF_EVEN).doubleValue();
    }

    public static double divideRate(double D1, double D2) {
        BigDecimal b1 = new BigDecimal(D1);
        BigDecimal b2 = new BigDecimal(D2);
        // Keeps four decimals, so 1 / 3 gives 0.3333.
        return b1.divide(b2, 4, BigDecimal.ROUND_HALF_EVEN).doubleValue();
    }

    public static ArrayList<Currency> getCurrencies(Context context) {
        if (currencies == null) {
            prepareCurrency(context);
        }
        // Returns the cached list itself, so a caller that changes it changes what every later
        // lookup sees.
        return currencies;
    }

    public static Currency getCurrency(Context context, String code) {
        if (currencies == null) {
            prepareCurrency(context);
        }

        // A linear search by code; the result is null when no currency matches.
        for (Currency currency : currencies) {
            if (currency.getCode().equals(code)) {
                return currency;
            }
        }

        return null;
    }

    private static void prepareCurrency(Context context) {

        String currencyJson = FileUtils.readAssetsFile(context, "currency.json");

        // Empty file content gives an empty list, which stays cached, so the asset is not read
        // again and getCurrency then returns null.
        currencies = TextUtils.isEmpty(currencyJson) ? new ArrayList<Currency>()
                : new Gson().<ArrayList<Currency>>fromJson(currencyJson,
                new TypeToken<ArrayList<Currency>>() {
                }.getType());
    }

    public static double parseMoney(String money){
        double dMoney = 0.0;
        DecimalFormat format=new DecimalFormat("####0.00");
        // Null, empty and "." skip parsing and give 0.0; a ParseException is printed and also
        // gives 0.0.
        if(!TextUtils.isEmpty(money)&&!".".equalsIgnoreCase(money)) {
            try {
                // parse reads the longest valid leading number and does not round to the pattern,
                // so "12.345abc" gives 12.345.
                dMoney = format.parse(money).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return dMoney;
    }
}
