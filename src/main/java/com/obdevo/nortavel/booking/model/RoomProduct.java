/*
 * Holds one rate plan as getter-only fields, with the supplier nested as an object holding just a
 * name and the per-night prices kept as a list of BreakfastInfo entries from the entity package.
 * avgPrice is text, so a caller must parse it before any arithmetic.
 */
package com.obdevo.nortavel.booking.model;

import com.obdevo.nortavel.booking.entity.BreakfastInfo;
import java.io.Serializable;
import java.util.List;

/**
 * A bookable product (rate plan) of a room type in the hotel detail, with its per-night prices.
 */
public class RoomProduct implements Serializable {
    private String productId;
    private String ratePlanName;
    private String bedType;
    private String breakfastDesc;
    private String windowType;
    private String cancelType;
    private String cancelRule;
    private String avgPrice;
    /**
     * supplier and productPrices get no default, so a product without them returns null from the
     * getters; check getSupplier() before calling getName() on it.
     */
    private Supplier supplier;
    private List<BreakfastInfo> productPrices;

    /**
     * Static nested type, so it can be built without an enclosing RoomProduct; it keeps only the
     * supplier's name.
     */
    public static class Supplier implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getRatePlanName() {
        return ratePlanName;
    }

    public String getBedType() {
        return bedType;
    }

    public String getBreakfastDesc() {
        return breakfastDesc;
    }

    public String getWindowType() {
        return windowType;
    }

    public String getCancelType() {
        return cancelType;
    }

    public String getCancelRule() {
        return cancelRule;
    }

    public String getAvgPrice() {
        return avgPrice;
    }

    public Supplier getSupplier() {
        return supplier;
    }

    public List<BreakfastInfo> getProductPrices() {
        return productPrices;
    }
}
