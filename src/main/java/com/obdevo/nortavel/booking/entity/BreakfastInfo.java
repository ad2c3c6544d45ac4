package com.obdevo.nortavel.booking.entity;

import java.io.Serializable;

/**
 * The price of one night of a room product, with its breakfast code.
 */
public class BreakfastInfo implements Serializable {
    private String priceDay;
    private String price;
    private int breakfastNum;

    public String getPriceDay() {
        return priceDay;
    }

    public String getPrice() {
        return price;
    }

    public int getBreakfastNum() {
        return breakfastNum;
    }
}
