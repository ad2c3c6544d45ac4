package com.obdevo.nortavel.account.event;

/**
 * event carrying a single boolean flag
 */

public class FlagEvent {

    /**
     * Set only by the constructor; no setter exists.
     */
    private boolean flag;

    public FlagEvent(boolean flag){
        this.flag=flag;
    }

    public boolean getFlag(){
        return flag;
    }
}
