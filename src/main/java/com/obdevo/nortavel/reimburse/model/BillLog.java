/*
 * Serializable bean of String properties for a bill log entry: ids, step, step state, remarks, and
 * who created or updated it and when. The int CHECK_ constants are code values for callers;
 * nothing in this class reads them. It does not override uniqueId, so its identity is whatever
 * ApprovalInfo provides.
 */
package com.obdevo.nortavel.reimburse.model;

import com.obdevo.nortavel.base.ApprovalInfo;

import java.io.Serializable;

public class BillLog extends ApprovalInfo implements Serializable {

    /**
     * The codes are distinct but not sequential. In declaration order they run -1, 0, 15, 10, 40,
     * 30, 16, 20, 50, so the order of the constants says nothing about their numeric order.
     */
    public static final int CHECK_UNSCANED = -1;
    public static final int CHECK_ACCEPTED = 0;
    public static final int CHECK_REJECT = 15;
    public static final int CHECK_SHARE = 10;
    public static final int CHECK_CHECKED = 40;
    public static final int CHECK_AUDIT = 30;
    public static final int CHECK_WAIT_ACCOUNTED = 16;
    public static final int CHECK_ACCOUNTED = 20;
    public static final int CHECK_PAYING = 50;
    /**
     * Kept fixed so serialized objects stay readable after compatible edits to the class.
     */
    private static final long serialVersionUID = 3608242009675257114L;
    private String billLogId;
    private String billId;
    private String billStep;
    private String billStepState;
    private String remarks;
    private String createBy;
    /**
     * Times are stored as plain Strings and never parsed here, so any ordering or formatting
     * depends on the text that callers supply.
     */
    private String createdAt;
    /**
     * createdAtF, updatedAtF and billStepF each have their own setter; nothing here derives them
     * from createdAt, updatedAt or billStep.
     */
    private String createdAtF;
    private String updateBy;
    private String updatedAt;
    private String updatedAtF;
    private String billStepF;

    public String getBillId() {
        return billId;
    }

    public String getBillLogId() {
        return billLogId;
    }

    public String getBillStep() {
        return billStep;
    }

    public String getBillStepF() {
        return billStepF;
    }

    public String getBillStepState() {
        return billStepState;
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedAtF() {
        return createdAtF;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUpdatedAtF() {
        return updatedAtF;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setBillLogId(String billLogId) {
        this.billLogId = billLogId;
    }

    public void setBillStep(String billStep) {
        this.billStep = billStep;
    }

    public void setBillStepF(String billStepF) {
        this.billStepF = billStepF;
    }

    public void setBillStepState(String billStepState) {
        this.billStepState = billStepState;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedAtF(String createdAtF) {
        this.createdAtF = createdAtF;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedAtF(String updatedAtF) {
        this.updatedAtF = updatedAtF;
    }

}
