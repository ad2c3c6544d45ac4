/*
 * Holds one reimbursement record as a mutable, serializable bean, with getters and setters over
 * ids, names, amounts, states, timestamps and nested lists of approvals, bill logs, payments,
 * attachments and subsidy promises. Equality comes from reimburseId, which equals and hashCode
 * both use whenever it is non-empty; otherwise they fall back to object identity. Ordering comes
 * only from reimburseCreateDate through compareTo, so sorting a list of these puts the records in
 * ascending create-date order. Nested lists and objects are stored and returned by reference, so
 * whoever holds a returned list shares it with the record.
 */
package com.obdevo.nortavel.reimburse.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.applyFor.model.FormField;
import com.obdevo.nortavel.staff.model.StaffInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class Reimburse implements Serializable, Comparable<Reimburse> {

    public static final String DOCUMENT_TYPE = "reimburse";
    /**
     * Keeping this value fixed lets instances serialized earlier still deserialize after
     * compatible field changes; changing it makes Java serialization reject those streams with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -5630743697975808667L;

    private String applyId;
    /**
     * Starts at -2 rather than the int default of 0, so a freshly built instance can be told apart
     * from one whose state was explicitly set to 0; checkState uses the same starting value.
     */
    private int approvalState = -2;
    private ArrayList<ApprovalProcess> approvalProcesses;
    private ArrayList<BillLog> billLogs;
    private String businessPurposesId;
    /**
     * Still serialized and still reachable through its getter and setter despite the annotation,
     * so removing it affects both the serialized form and any callers.
     */
    @Deprecated
    private ArrayList<ReimburseCheck> checkProcesses;
    private int checkState = -2;
    private String companyId;
    private ArrayList<FormField> customFieldInstances;
    private String documentType;
    private ArrayList<Attachment> fileRepertories;
    private String projectId;
    private String projectName;
    /**
     * Java serialization of a Reimburse also writes every non-null object it references, so
     * elements of these lists, and staff and accounts, must themselves be Serializable or
     * writeObject throws NotSerializableException.
     */
    private ArrayList<PaymentDetail> paymentDetailList;
    /**
     * The only field compareTo reads; it stays 0 until setReimburseCreateDate is called.
     */
    private long reimburseCreateDate;
    private String reimburseId;
    /**
     * Stored independently of the corp and personal amounts; nothing here keeps the three in any
     * sum relation.
     */
    private double reimburseMoney;
    private double reimburseMoneyCorp;
    private double reimburseMoneyPersonal;
    private String reimburseName;
    private String reimburseNum;
    private String reimburseReportName;
    private int reimburseState;
    private ArrayList<SubsidyPromise> reimburseSubsidyPromises;
    private StaffInfo staff;
    private String staffId;
    private String userId;

    /**
     * Defaults to true, so an instance read without this value reports more invoices until
     * setHasMoreInvoice(false) is called.
     */
    private boolean hasMoreInvoice = true;
    private String alertRemarks;
    private String actionType;

    private ArrayList<Account> accounts;

    private String billState;
    private String createdAt;
    private String updatedAt;
    private String processInstanceId;

    /**
     * Uses explicit comparisons rather than subtracting the longs, which could overflow and flip
     * the sign for far-apart values. For example, create dates 100 and 250 give -1, and the
     * reverse gives 1. Records with the same create date compare as 0 whatever their ids.
     */
    @Override
    public int compareTo(@NonNull Reimburse o) {
        if (reimburseCreateDate > o.reimburseCreateDate) {
            return 1;
        } else if (reimburseCreateDate == o.reimburseCreateDate) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.isEmpty treats both null and "" as empty, so without an id on this side
        // equality falls back to Object.equals, which is reference identity.
        if (!(o instanceof Reimburse) || TextUtils.isEmpty(reimburseId)) {
            return super.equals(o);
        }

        Reimburse reimburse = (Reimburse) o;
        // Both ids must be non-empty for id equality to apply; a record whose id is missing equals
        // only itself.
        if (TextUtils.isEmpty(reimburse.reimburseId)) {
            return super.equals(o);
        }

        // For example, two separate instances both holding id "A" are equal here even if every
        // other field differs.
        return reimburseId.equals(reimburse.reimburseId);
    }

    public ArrayList<Account> getAccounts() {
        return accounts;
    }

    public String getActionType() {
        return actionType;
    }

    public String getAlertRemarks() {
        return alertRemarks;
    }

    public String getApplyId() {
        return applyId;
    }

    /**
     * Returns the stored list itself, not a copy, and null until a list is set; the other list
     * getters behave the same way.
     */
    public ArrayList<ApprovalProcess> getApprovalProcesses() {
        return approvalProcesses;
    }

    public int getApprovalState() {
        return approvalState;
    }

    public ArrayList<BillLog> getBillLogs() {
        return billLogs;
    }

    public String getBillState() {
        return billState;
    }

    public String getBusinessPurposesId() {
        return businessPurposesId;
    }

    public ArrayList<ReimburseCheck> getCheckProcesses() {
        return checkProcesses;
    }

    public int getCheckState() {
        return checkState;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public ArrayList<FormField> getCustomFieldInstances() {
        return customFieldInstances;
    }

    public String getDocumentType() {
        return documentType;
    }

    public ArrayList<Attachment> getFileRepertories() {
        return fileRepertories;
    }

    /**
     * Returns true unless setHasMoreInvoice(false) has been called, because of the field's
     * initializer.
     */
    public boolean isHasMoreInvoice() {
        return hasMoreInvoice;
    }

    public ArrayList<PaymentDetail> getPaymentDetailList() {
        return paymentDetailList;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public long getReimburseCreateDate() {
        return reimburseCreateDate;
    }

    public String getReimburseId() {
        return reimburseId;
    }

    public double getReimburseMoney() {
        return reimburseMoney;
    }

    public double getReimburseMoneyCorp() {
        return reimburseMoneyCorp;
    }

    public double getReimburseMoneyPersonal() {
        return reimburseMoneyPersonal;
    }

    public String getReimburseName() {
        return reimburseName;
    }

    public String getReimburseNum() {
        return reimburseNum;
    }

    public String getReimburseReportName() {
        return reimburseReportName;
    }

    public int getReimburseState() {
        return reimburseState;
    }

    public ArrayList<SubsidyPromise> getReimburseSubsidyPromises() {
        return reimburseSubsidyPromises;
    }

    public StaffInfo getStaff() {
        return staff;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Matches equals: records with the same non-empty id get the same hash, and a record without
     * an id gets its identity hash, which lines up with the reference-equality fallback.
     */
    @Override
    public int hashCode() {
        if (!TextUtils.isEmpty(reimburseId)) {
            return reimburseId.hashCode();
        }

        return super.hashCode();
    }

    public void setAccounts(ArrayList<Account> accounts) {
        this.accounts = accounts;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setAlertRemarks(String alertRemarks) {
        this.alertRemarks = alertRemarks;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public void setApprovalProcesses(ArrayList<ApprovalProcess> approvalProcesses) {
        this.approvalProcesses = approvalProcesses;
    }

    /**
     * Assigns only when the value differs, but either way the field ends up holding the argument;
     * setCheckState and setReimburseState follow the same pattern.
     */
    public void setApprovalState(int approvalState) {
        if (approvalState != this.approvalState) {
            this.approvalState = approvalState;
        }
    }

    public void setBillLogs(ArrayList<BillLog> billLogs) {
        this.billLogs = billLogs;
    }

    public void setBillState(String billState) {
        this.billState = billState;
    }

    public void setBusinessPurposesId(String businessPurposesId) {
        this.businessPurposesId = businessPurposesId;
    }

    public void setCheckProcesses(ArrayList<ReimburseCheck> checkProcesses) {
        this.checkProcesses = checkProcesses;
    }

    public void setCheckState(int checkState) {
        if (checkState != this.checkState) {
            this.checkState = checkState;
        }
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCustomFieldInstances(ArrayList<FormField> customFieldInstances) {
        this.customFieldInstances = customFieldInstances;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setFileRepertories(ArrayList<Attachment> fileRepertories) {
        this.fileRepertories = fileRepertories;
    }

    public void setHasMoreInvoice(boolean hasMoreInvoice) {
        this.hasMoreInvoice = hasMoreInvoice;
    }

    public void setPaymentDetailList(ArrayList<PaymentDetail> paymentDetailList) {
        this.paymentDetailList = paymentDetailList;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * This value alone drives compareTo, so changing it on a record inside a sorted collection
     * leaves that collection out of order.
     */
    public void setReimburseCreateDate(long reimburseCreateDate) {
        this.reimburseCreateDate = reimburseCreateDate;
    }

    /**
     * Changing the id changes both equals and hashCode, so a record already stored in a HashSet or
     * used as a HashMap key can no longer be found under its old hash.
     */
    public void setReimburseId(String reimburseId) {
        this.reimburseId = reimburseId;
    }

    public void setReimburseMoney(double reimburseMoney) {
        this.reimburseMoney = reimburseMoney;
    }

    public void setReimburseMoneyCorp(double reimburseMoneyCorp) {
        this.reimburseMoneyCorp = reimburseMoneyCorp;
    }

    public void setReimburseMoneyPersonal(double reimburseMoneyPersonal) {
        this.reimburseMoneyPersonal = reimburseMoneyPersonal;
    }

    public void setReimburseName(String reimburseName) {
        this.reimburseName = reimburseName;
    }

    public void setReimburseNum(String reimburseNum) {
        this.reimburseNum = reimburseNum;
    }

    public void setReimburseReportName(String reimburseReportName) {
        this.reimburseReportName = reimburseReportName;
    }

    public void setReimburseState(int reimburseState) {
        if (reimburseState != this.reimburseState) {
            this.reimburseState = reimburseState;
        }
    }

    public void setReimburseSubsidyPromises(ArrayList<SubsidyPromise> reimburseSubsidyPromises) {
        this.reimburseSubsidyPromises = reimburseSubsidyPromises;
    }

    public void setStaff(StaffInfo staff) {
        this.staff = staff;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
