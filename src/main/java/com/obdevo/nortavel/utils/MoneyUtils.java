/*
 * Rounds doubles to 2 or 4 decimals, half up, and returns either a double or a plain string.
 */
package com.obdevo.nortavel.utils;

import java.math.BigDecimal;

/**
 * Rounding of amounts (2 places) and exchange rates (4 places), half up.
 */
public class MoneyUtils {

    public static double formate(double money) {
        // Going through String.valueOf keeps the printed value: 2.675 becomes 2.68, where new
        // BigDecimal(2.675) would hold 2.67499... and give 2.67.
        return new BigDecimal(String.valueOf(money)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String formateBigDecimal(BigDecimal money) {
        return money.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static double formateExchangeRate(double rate) {
        return new BigDecimal(String.valueOf(rate)).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String formateRate(double rate) {
        return new BigDecimal(String.valueOf(rate)).setScale(4, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
