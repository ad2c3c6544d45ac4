/*
 * Serializable holder that links a company id to a named reimbursement policy and keeps its
 * creation and update times as strings; it offers only plain getters and setters and does no
 * checking of values.
 */
package com.obdevo.nortavel.company.policy;

import java.io.Serializable;

public class CompanyPolicy implements Serializable {

    /**
     * Pinned so that streams written by an earlier build still deserialize while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -875930892032445341L;

    private String companyId;
    private String createdAt;
    private String policyName;
    private String reimbursePolicyId;
    private String updatedAt;

    public String getCompanyId() {
        return companyId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getPolicyName() {
        return policyName;
    }

    public String getReimbursePolicyId() {
        return reimbursePolicyId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public void setReimbursePolicyId(String reimbursePolicyId) {
        this.reimbursePolicyId = reimbursePolicyId;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
