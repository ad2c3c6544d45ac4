/*
 * Holds an int action id for event subscribers; the no-argument constructor leaves it 0.
 */
package com.obdevo.nortavel.setting.event;

public class ActionEvent {

    private int actionId;

    public ActionEvent() {
    }

    public ActionEvent(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }

}
