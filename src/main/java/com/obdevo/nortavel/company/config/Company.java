/*
 * Only setStaff can change the object, since every other field has just a getter and gets its
 * value from deserialization. When the data omits them, the boolean flags stay false,
 * accountMaxAttachments stays null and both lists stay null.
 */
package com.obdevo.nortavel.company.config;

import com.obdevo.nortavel.staff.model.StaffInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A company the user belongs to, with the user's own staff record in it and the company's
 * settings. Gson fills it from the company list; Serializable so it travels in Intent extras and
 * Bundles.
 */
public class Company implements Serializable {

    private String companyId;
    private String companyName;
    private StaffInfo staff;
    private CompanyBasicConfig companyBasicConfig;
    /**
     * An Integer rather than an int, so an absent value stays null and callers must check it
     * before unboxing.
     */
    private Integer accountMaxAttachments;
    private boolean reimburseSubsidyPromise;
    private boolean authApplyForAttachments;
    private boolean authReimburseAttachments;
    private boolean authLongApplyFor;
    private boolean newApprovalUsable;
    /**
     * Both lists stay null when absent from the data; nothing here replaces them with empty lists.
     */
    private ArrayList<CompanyItem> exceedReasonList;
    private ArrayList<BusinessPurpose> businessPurposesList;

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public StaffInfo getStaff() {
        return staff;
    }

    /**
     * The only setter; it lets the staff record be replaced after the company has been loaded.
     */
    public void setStaff(StaffInfo staff) {
        this.staff = staff;
    }

    public CompanyBasicConfig getCompanyBasicConfig() {
        return companyBasicConfig;
    }

    public Integer getAccountMaxAttachments() {
        return accountMaxAttachments;
    }

    public boolean isReimburseSubsidyPromise() {
        return reimburseSubsidyPromise;
    }

    public boolean isAuthApplyForAttachments() {
        return authApplyForAttachments;
    }

    public boolean isAuthReimburseAttachments() {
        return authReimburseAttachments;
    }

    public boolean isAuthLongApplyFor() {
        return authLongApplyFor;
    }

    public boolean isNewApprovalUsable() {
        return newApprovalUsable;
    }

    public ArrayList<CompanyItem> getExceedReasonList() {
        return exceedReasonList;
    }

    public ArrayList<BusinessPurpose> getBusinessPurposesList() {
        return businessPurposesList;
    }
}
