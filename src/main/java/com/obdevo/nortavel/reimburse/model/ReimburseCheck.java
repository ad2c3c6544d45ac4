/*
 * Serializable bean for one reimbursement check: ids, amount, sender and checker staff ids, and
 * content. uniqueId reports chkId as the record's identity to ApprovalInfo.
 */
package com.obdevo.nortavel.reimburse.model;

import com.obdevo.nortavel.base.ApprovalInfo;

import java.io.Serializable;

public class ReimburseCheck extends ApprovalInfo implements Serializable {

    private static final long serialVersionUID = 3608242009675257113L;
    private String chkId;
    private String reimburseId;
    private String companyId;
    /**
     * A primitive double, so it reads 0.0 until set.
     */
    private double amount;
    private String sendStaffId;
    private String checkStaffId;
    private String content;
    /**
     * Consecutive codes from 0 to 5, separate from BillLog's constants of the same names, which
     * use other numbers (CHECK_REJECT is 2 here and 15 in BillLog).
     */
    public static final int CHECK_UNSCANED = 0;
    public static final int CHECK_PROCESSING = 1;
    public static final int CHECK_REJECT = 2;
    public static final int CHECK_WAIT_PAYING = 3;
    public static final int CHECK_COMPLETE = 4;
    public static final int CHECK_ABSOLUTE = 5;

    public double getAmount() {
        return amount;
    }

    public String getCheckStaffId() {
        return checkStaffId;
    }

    public String getChkId() {
        return chkId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getContent() {
        return content;
    }

    public String getReimburseId() {
        return reimburseId;
    }

    public String getSendStaffId() {
        return sendStaffId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCheckStaffId(String checkStaffId) {
        this.checkStaffId = checkStaffId;
    }

    public void setChkId(String chkId) {
        this.chkId = chkId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReimburseId(String reimburseId) {
        this.reimburseId = reimburseId;
    }

    public void setSendStaffId(String sendStaffId) {
        this.sendStaffId = sendStaffId;
    }

    /**
     * Returns chkId, so the id is null until setChkId is called, and two records with equal chkId
     * report the same id.
     */
    @Override
    protected String uniqueId() {
        return chkId;
    }
}
