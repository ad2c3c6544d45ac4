/*
 * Bundles an ApplyForDocument, a Reimburse and an int type for EventBus; ApplyForListFragment
 * drops events whose document is null and uses the type to update, remove or prepend the document.
 */
package com.obdevo.nortavel.applyFor.event;

import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.reimburse.model.Reimburse;

public class ApplyForStatusEvent {

    private ApplyForDocument entity;
    private Reimburse reimburse;
    private int type;

    public ApplyForStatusEvent(ApplyForDocument entity, Reimburse reimburse, int type) {
        this.entity = entity;
        this.reimburse = reimburse;
        this.type = type;
    }

    public ApplyForDocument getEntity() {
        return entity;
    }

    public Reimburse getReimburse() {
        return reimburse;
    }

    public int getType() {
        return type;
    }
}
