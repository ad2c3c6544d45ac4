/*
 * Serializable bean that adds plain get/set properties for an approval process record to
 * ApprovalInfo, and keeps the inherited unique id as it is.
 */
package com.obdevo.nortavel.reimburse.model;

import com.obdevo.nortavel.base.ApprovalInfo;

import java.io.Serializable;

public class ApprovalProcess extends ApprovalInfo implements Serializable {
    /**
     * Fixed so serialized instances stay compatible; changing it makes data serialized earlier
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 4891301786044203076L;
    private String apId;
    private String companyId;
    private String reimburseId;
    private String content;
    private String staffId;
    private String taskId;
    private String via;
    /**
     * A primitive boolean, so it reads false until set, where the String fields read null.
     */
    private boolean newApprove;
    private String procInsId;

    public String getApId() {
        return apId;
    }

    public void setApId(String apId) {
        this.apId = apId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getReimburseId() {
        return reimburseId;
    }

    public void setReimburseId(String reimburseId) {
        this.reimburseId = reimburseId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getVia() {
        return via;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public boolean isNewApprove() {
        return newApprove;
    }

    public void setNewApprove(boolean newApprove) {
        this.newApprove = newApprove;
    }

    public String getProcInsId() {
        return procInsId;
    }

    public void setProcInsId(String procInsId) {
        this.procInsId = procInsId;
    }

    /**
     * Only delegates to ApprovalInfo, so the id comes from the base implementation and not from
     * apId or any other field declared here.
     */
    @Override
    protected String uniqueId() {
        return super.uniqueId();
    }
}
