/*
 * Carries an int type and an ApplyForDocument to EventBus subscribers; ApplyForListFragment
 * switches on the type to update, remove or prepend the document.
 */
package com.obdevo.nortavel.applyFor.event;

import com.obdevo.nortavel.applyFor.model.ApplyForDocument;

public class ApplyForActionEvent {

    private int type;
    private ApplyForDocument entity;

    public ApplyForActionEvent() {
    }

    public ApplyForActionEvent(int type, ApplyForDocument entity) {
        this.type = type;
        this.entity = entity;
    }

    public int getType() {
        return type;
    }

    public ApplyForDocument getEntity() {
        return entity;
    }
}
