/*
 * Carries a data flag and an order-type index over the event bus; OrderListFragment reloads only
 * when the flag changes and the index matches its list.
 */
package com.obdevo.nortavel.order.event;

public class NotSimpleDataEvent {
    private boolean notSimpleData = false;
    private int orderType = 0;

    public NotSimpleDataEvent() {
    }

    public NotSimpleDataEvent(boolean notSimpleData, int orderType) {
        this.notSimpleData = notSimpleData;
        this.orderType = orderType;
    }

    public boolean getNotSimpleData() {
        return notSimpleData;
    }

    public int getOrderType() {
        return orderType;
    }
}
