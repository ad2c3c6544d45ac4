/*
 * Carries one flag; any OrderListFragment receiving a changed value clears its adapter and
 * refetches page 0.
 */
package com.obdevo.nortavel.order.event;

public class SimpleDataEvent {
    private boolean simpleData = false;

    public boolean getSimpleData() {
        return simpleData;
    }

    public void setSimpleData(boolean simpleData) {
        this.simpleData = simpleData;
    }
}
