/*
 * An event object that carries a map from string keys to lists of strings. The constructor stores
 * the caller's map itself rather than a copy, so later changes to that map show through
 * getStepOwners.
 */
package com.obdevo.nortavel.reimburse.event;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckProcessEvent {
    private HashMap<String, ArrayList<String>> stepOwners;

    public CheckProcessEvent(HashMap<String, ArrayList<String>> stepOwners) {
        this.stepOwners = stepOwners;
    }

    public HashMap<String, ArrayList<String>> getStepOwners() {
        return this.stepOwners;
    }

}
