/*
 * Serializable record of one approval: approval and document ids, start and end times as strings,
 * a real name, an int state and a target string. Equality and hashing both go through uniqueId(),
 * which returns target, so two records with the same target count as the same record whatever
 * their state or times. Subclasses can override uniqueId() to change that key.
 */
package com.obdevo.nortavel.base;

import java.io.Serializable;

public class ApprovalInfo implements Serializable {

    public static final int STATE_NOT_INITIAL = -2;//中间状态，未加载
    public static final int STATE_NOT_SUBMITTED = -1;
    public static final int STATE_CHECKING = 0;
    public static final int STATE_PASSED = 1;
    public static final int STATE_REJECTED = 2;
    public static final int STATE_OVERSEA_CHECKING = 3;
    private static final long serialVersionUID = 4779303504989488304L;
    private String approvalId;
    private String documentId;
    private String startTime;
    private String endTime;
    private String realName;
    /**
     * Any int is accepted by setState; the STATE_ constants above are the only values this class
     * defines for it.
     */
    protected int state;
    private String target;

    private boolean archived = false;

    public boolean isArchived() {
        return archived;
    }

    @Override
    public boolean equals(Object o) {
        // Comparison is by uniqueId() only, e.g. two records with target "x" but states 0 and 1
        // are equal.
        if (o instanceof ApprovalInfo)
            return uniqueId().equals(((ApprovalInfo) o).uniqueId());
        else return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals by hashing the same uniqueId(); a null id hashes to 0.
        String id = uniqueId();
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Overriding this changes the identity used by equals, hashCode and any set or list lookup
     * that relies on them.
     */
    protected String uniqueId() {
        return target;
    }

    public void setArchived(boolean b) {
        this.archived = b;
    }

    public void setApprovalId(String approvalId) {
        this.approvalId = approvalId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getApprovalId() {
        return approvalId;
    }

    public String getDocumentId() {
        return documentId;
    }

    public int getState() {
        return state;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getRealName() {
        return realName;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
