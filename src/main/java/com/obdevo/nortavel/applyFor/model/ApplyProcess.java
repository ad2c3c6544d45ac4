/*
 * Represents one step of an application's approval flow, adding process, task and approver ids and
 * the step's content to the shared ApprovalInfo data. Its state and end time come from
 * ApprovalInfo, and ApprovalOrderComparator and DocumentTimeComparator sort steps by those values.
 */
package com.obdevo.nortavel.applyFor.model;

import com.obdevo.nortavel.base.ApprovalInfo;

import java.io.Serializable;

/**
 * 审批流程轨迹
 */

public class ApplyProcess extends ApprovalInfo implements Serializable {

	/**
	 * Fixed so serialized steps stay readable; changing it breaks deserialization of earlier
	 * instances.
	 */
	private static final long serialVersionUID = -1112806375634471894L;
	private String staffId;
	private String procInsId;
	private String taskId;
	private String apcId;
	private String via;
	private String content;
	private String companyId;
	private String applyId;
	private boolean newApprove;

	public String getApcId() {
		return apcId;
	}

	public String getApplyId() {
		return applyId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getContent() {
		return content;
	}

	public String getProcInsId() {
		return procInsId;
	}

	public String getStaffId() {
		return staffId;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getVia() {
		return via;
	}

	public boolean isNewApprove() {
		return newApprove;
	}

	public void setApcId(String apcId) {
		this.apcId = apcId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setNewApprove(boolean newApprove) {
		this.newApprove = newApprove;
	}

	public void setProcInsId(String procInsId) {
		this.procInsId = procInsId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setVia(String via) {
		this.via = via;
	}

	/**
	 * Returns exactly what ApprovalInfo.uniqueId returns; the override only restates it for this
	 * subclass.
	 */
	@Override
	protected String uniqueId() {
		return super.uniqueId();
	}
}
