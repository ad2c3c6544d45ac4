/*
 * Carries the summary of a document in an approval list: ids, document number and type, dates and
 * submit time as strings, sender name, traveller count, target, amount, state and flags. It has no
 * logic of its own, and every field is read and written through plain accessors.
 */
package com.obdevo.nortavel.applyFor.model;

import java.io.Serializable;

/**
 * 审批概要
 */

public class ApprovalSummary implements Serializable {
	/**
	 * Pinned so serialized summaries stay compatible; changing it makes older serialized instances
	 * fail to load.
	 */
	private static final long serialVersionUID = -3397078538790344442L;

	/**
	 * companyId : string
	 * approvalId : string
	 * documentType : string
	 * documentId : string
	 * documentNum : string
	 * applyStartDate : string
	 * applyEndDate : string
	 * submitTime : string
	 * state : 0-待审批，1-审批通过，2-审批拒绝
	 * senderName : string
	 * travellerCount : 0
	 * target : string
	 * amount : 0
	 * <p>
	 * "applyId": 申请单id,
	 * "processId": 流程id (string，必有),
	 * "proApplyId": verifyId（string，可选）,
	 * "staffId": view staffId（string，必有）,
	 * "state": 借款、申请单状态(0待审批 1通过 2拒绝 3挂起)(number，必有)
	 */

	/**
	 * 问题&&修正
	 * api/findApprovalList
	 * returns: 适配委托审批，本人被委托审批返回的申请单
	 * execPrivilege: 申请单执行权限，true：已通过待执行，false：交给管家执行
	 * boolean execPrivilege;
	 * state;1-通过；20-审批通过待执行（本人排在委托人之前的审批人，已通过待执行），2-拒绝
	 * state：0-待审批，1-审批通过，2-审批拒绝
	 */
	private boolean executable;
	/**
	 * api/findArchivedApprovalList
	 * returns: 已归档本人被委托审批返回的申请单
	 * 1-通过；2-拒绝 设置为executable
	 */

	private String companyId;
	private String approvalId;
	private String documentType;
	private String documentId;
	private String documentNum;
	/**
	 * Start and end dates are kept as strings here, while ApplyForDocument keeps them as longs, so
	 * any conversion is left to callers.
	 */
	private String applyStartDate;
	private String applyEndDate;
	/**
	 * Unlike the other fields, submitTime is public, so it can be read or written directly as well
	 * as through its accessors.
	 */
	public String submitTime;
	/**
	 * As an int, state is 0 when never set, which the notes above list as pending.
	 */
	private int state;
	private String senderName;
	/**
	 * The traveller count defaults to 0 and stands alone, since this class holds no traveller
	 * list.
	 */
	private int travellerCount;
	private String target;
	/**
	 * amount is a double, so sums of amounts can carry binary rounding error.
	 */
	private double amount;
	private boolean international;
	//区分申请单类型
	private String actionType;

	public String getActionType() {
		return actionType;
	}

	public double getAmount() {
		return amount;
	}

	public String getApplyEndDate() {
		return applyEndDate;
	}

	public String getApplyStartDate() {
		return applyStartDate;
	}

	public String getApprovalId() {
		return approvalId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getDocumentId() {
		return documentId;
	}

	public String getDocumentNum() {
		return documentNum;
	}

	public String getDocumentType() {
		return documentType;
	}

	/**
	 * getExecutable and isExecutable both return the same executable flag, so either accessor name
	 * works for callers and serializers.
	 */
	public boolean getExecutable() {
		return executable;
	}

	public String getSenderName() {
		return senderName;
	}

	public int getState() {
		return state;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public String getTarget() {
		return target;
	}

	public int getTravellerCount() {
		return travellerCount;
	}

	public boolean isExecutable() {
		return executable;
	}

	public boolean isInternational() {
		return international;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setApplyEndDate(String applyEndDate) {
		this.applyEndDate = applyEndDate;
	}

	public void setApplyStartDate(String applyStartDate) {
		this.applyStartDate = applyStartDate;
	}

	public void setApprovalId(String approvalId) {
		this.approvalId = approvalId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public void setDocumentNum(String documentNum) {
		this.documentNum = documentNum;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public void setExecutable(boolean executable) {
		this.executable = executable;
	}

	public void setInternational(boolean international) {
		this.international = international;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setTravellerCount(int travellerCount) {
		this.travellerCount = travellerCount;
	}
}
