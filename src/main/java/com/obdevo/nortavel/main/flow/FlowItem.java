package com.obdevo.nortavel.main.flow;

import java.io.Serializable;

/**
 *	@deprecated
 * */
@Deprecated
public class FlowItem implements Serializable{

	/**
	 * A fixed UID keeps already-serialized items readable while fields stay compatible. Change it
	 * only if old serialized data should be rejected.
	 */
	private static final long serialVersionUID = 8069170996097359352L;
	/**
	 * Every field is a String kept as delivered. Nothing here parses, checks or trims it, and any
	 * field is null until set.
	 */
	private String currentUser;
	/**
	 * detailPageURL and iconURL are never checked to be well-formed URLs.
	 */
	private String detailPageURL;
	private String flowID;
	private String flowName;
	private String flowType;
	private String flowTypeID;
	private String flowTypeName;
	private String iconURL;
	private String ptCode;
	/**
	 * sendTime is text, not a date, so comparing two values compares characters rather than times.
	 */
	private String sendTime;
	/**
	 * specialJson holds raw JSON text. This class never parses it or looks inside it.
	 */
	private String specialJson;
	private String title;
	/**
	 * @return the currentUser
	 */
	public String getCurrentUser() {
		return currentUser;
	}
	/**
	 * @return the detailPageURL
	 */
	public String getDetailPageURL() {
		return detailPageURL;
	}
	/**
	 * @return the flowID
	 */
	public String getFlowID() {
		return flowID;
	}
	/**
	 * @return the flowName
	 */
	public String getFlowName() {
		return flowName;
	}
	/**
	 * @return the flowType
	 */
	public String getFlowType() {
		return flowType;
	}
	/**
	 * @return the flowTypeID
	 */
	public String getFlowTypeID() {
		return flowTypeID;
	}
	/**
	 * @return the flowTypeName
	 */
	public String getFlowTypeName() {
		return flowTypeName;
	}
	/**
	 * @return the iconURL
	 */
	public String getIconURL() {
		return iconURL;
	}
	/**
	 * @return the ptCode
	 */
	public String getPtCode() {
		return ptCode;
	}
	/**
	 * @return the sendTime
	 */
	public String getSendTime() {
		return sendTime;
	}
	/**
	 * @return the specialJson
	 */
	public String getSpecialJson() {
		return specialJson;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param currentUser the currentUser to set
	 */
	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}
	/**
	 * @param detailPageURL the detailPageURL to set
	 */
	public void setDetailPageURL(String detailPageURL) {
		this.detailPageURL = detailPageURL;
	}
	/**
	 * @param flowID the flowID to set
	 */
	public void setFlowID(String flowID) {
		this.flowID = flowID;
	}
	/**
	 * @param flowName the flowName to set
	 */
	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}
	/**
	 * @param flowType the flowType to set
	 */
	public void setFlowType(String flowType) {
		this.flowType = flowType;
	}
	/**
	 * @param flowTypeID the flowTypeID to set
	 */
	public void setFlowTypeID(String flowTypeID) {
		this.flowTypeID = flowTypeID;
	}
	/**
	 * @param flowTypeName the flowTypeName to set
	 */
	public void setFlowTypeName(String flowTypeName) {
		this.flowTypeName = flowTypeName;
	}
	/**
	 * @param iconURL the iconURL to set
	 */
	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}
	/**
	 * @param ptCode the ptCode to set
	 */
	public void setPtCode(String ptCode) {
		this.ptCode = ptCode;
	}
	/**
	 * @param sendTime the sendTime to set
	 */
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	/**
	 * @param specialJson the specialJson to set
	 */
	public void setSpecialJson(String specialJson) {
		this.specialJson = specialJson;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

}
