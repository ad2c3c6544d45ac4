/*
 * Wraps a reimbursement together with its own list of subsidy promises. That list is held apart
 * from the reimbursement's list, and nothing here syncs the two or guards against null.
 */
package com.obdevo.nortavel.reimburse.model;

import java.io.Serializable;
import java.util.List;

public class ReimburseDetail implements Serializable {

    private Reimburse reimburse;
    private List<SubsidyPromise> reimburseSubsidyPromises;

    public Reimburse getReimburse() {
        return reimburse;
    }

    public List<SubsidyPromise> getReimburseSubsidyPromises() {
        return reimburseSubsidyPromises;
    }

    public void setReimburse(Reimburse reimburse) {
        this.reimburse = reimburse;
    }

    public void setReimburseSubsidyPromises(List<SubsidyPromise> reimburseSubsidyPromises) {
        this.reimburseSubsidyPromises = reimburseSubsidyPromises;
    }
}
