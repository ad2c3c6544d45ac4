package com.obdevo.nortavel.order.model;

/**
 * A reason row that keeps its own checked flag.
 */
public class ReasonItem {
    private String reason;
    private boolean selected;

    public String getReason() {
        return reason;
    }

    public boolean isSelected() {
        return selected;
    }
}
