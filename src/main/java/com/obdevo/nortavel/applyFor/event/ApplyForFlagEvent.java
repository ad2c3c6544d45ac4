/*
 * Wraps a single boolean that is fixed at construction, since no setter exists.
 */
package com.obdevo.nortavel.applyFor.event;

public class ApplyForFlagEvent {

    private boolean flag;

    public ApplyForFlagEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
