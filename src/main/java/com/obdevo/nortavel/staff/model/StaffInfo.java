/*
 * Holds one staff member's profile, permission flags, reimbursement-rule ids and bank cards as a
 * Serializable bean. The staff list builds instances with Gson from the "content" array of server
 * replies and passes them between screens as intent extras. Identity is by staffId alone: equals
 * and hashCode both use it, so two objects with the same staffId count as the same staff member in
 * lists, sets and maps. The remaining members are plain getters and setters with no checks.
 */
package com.obdevo.nortavel.staff.model;

import com.obdevo.nortavel.company.BankCard;

import java.io.Serializable;
import java.util.ArrayList;

public class StaffInfo implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after fields are added to the class.
	 */
	private static final long serialVersionUID = -7412092063056006402L;
	private String userId;
	private String staffId;
	private String staffUserName;
	private String staffUserPhone;
	private String staffUserEmail;
	private String staffUserDepartment;
	private String staffUserPost;
	private String staffImage;
	private String workPlace;
	private String companyId;
	private String reimburseRuleId;//报销标准ID
	private String reimbursePolicyId;
	private String customStaffId;
	/**
	 * Starts at 2; a value from the JSON or from setGender replaces it.
	 */
	private int gender = 2;
	/**
	 * Null unless supplied; no getter creates an empty list.
	 */
	private ArrayList<String> financeFunctions;
	private boolean authHr = false;      // HR/管理员
	private boolean authCheck = false;   // 审核人
	private boolean authCreator = false; // 申请/创建者
	private boolean authLocked = false;  // 员工账户是否被锁定
	private boolean authBoss = false;    // 老板
	private String authSubsidy230StartDate; // 员工补助开始日期
	private String authSubsidy230EndDate;   // 员工补助结束日期
	private boolean authApproval = false;  // 拥有审批权限
	/**
	 * Starts at 0 until the JSON or setStaffType supplies a value.
	 */
	private int staffType = 0;
	private ArrayList<BankCard> bankCardList;
	/**
	 * Has no initializer, so it is 0 until set.
	 */
	private int rank;
	private boolean authSubsidy230;      //是否补助
	private boolean applyForDeadlineEnable;   //申请单是否允许超期

	/**
	 * Gson can build instances through this no-argument constructor, so the field defaults above
	 * apply to keys missing from the JSON.
	 */
	public StaffInfo() {

	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof StaffInfo) {
			// Two instances match when their staffId strings are equal, whatever the other fields
			// hold; staffId must be set on this object first, since it is dereferenced directly.
			return this.staffId.equals(((StaffInfo) o).getStaffId());
		}
		// Any other type falls back to Object identity.
		return super.equals(o);
	}

	/**
	 * Returns the same field as isApplyForDeadlineEnable.
	 */
	public boolean getApplyForDeadlineEnable() {
		return applyForDeadlineEnable;
	}

	public String getAuthSubsidy230EndDate() {
		return authSubsidy230EndDate;
	}

	public String getAuthSubsidy230StartDate() {
		return authSubsidy230StartDate;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it show up in this object.
	 */
	public ArrayList<BankCard> getBankCardList() {
		return bankCardList;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getCustomStaffId() {
		return customStaffId;
	}

	public ArrayList<String> getFinanceFunctions() {
		return financeFunctions;
	}

	public int getGender() {
		return gender;
	}

	public int getRank() {
		return rank;
	}

	public String getReimbursePolicyId() {
		return reimbursePolicyId;
	}

	public String getReimburseRuleId() {
		return reimburseRuleId;
	}

	public String getStaffId() {
		return staffId;
	}

	public String getStaffImage() {
		return staffImage;
	}

	public int getStaffType() {
		return staffType;
	}

	public String getStaffUserDepartment() {
		return staffUserDepartment;
	}

	public String getStaffUserEmail() {
		return staffUserEmail;
	}

	public String getStaffUserName() {
		return staffUserName;
	}

	public String getStaffUserPhone() {
		return staffUserPhone;
	}

	public String getStaffUserPost() {
		return staffUserPost;
	}

	public String getUserId() {
		return userId;
	}

	public String getWorkPlace() {
		return workPlace;
	}

	@Override
	public int hashCode() {
		// Uses only staffId to agree with equals, so objects equal by id share a hash; like
		// equals, it needs staffId set.
		return staffId.hashCode();
	}

	public boolean isApplyForDeadlineEnable() {
		return applyForDeadlineEnable;
	}

	public boolean isAuthApproval() {
		return authApproval;
	}

	public boolean isAuthBoss() {
		return authBoss;
	}

	public boolean isAuthCheck() {
		return authCheck;
	}

	public boolean isAuthCreator() {
		return authCreator;
	}

	public boolean isAuthHr() {
		return authHr;
	}

	public boolean isAuthLocked() {
		return authLocked;
	}

	public boolean isAuthSubsidy230() {
		return authSubsidy230;
	}

	public void setApplyForDeadlineEnable(boolean applyForDeadlineEnable) {
		this.applyForDeadlineEnable = applyForDeadlineEnable;
	}

	public void setAuthApproval(boolean authApproval) {
		this.authApproval = authApproval;
	}

	public void setAuthBoss(boolean authBoss) {
		this.authBoss = authBoss;
	}

	public void setAuthCheck(boolean authCheck) {
		this.authCheck = authCheck;
	}

	public void setAuthCreator(boolean authCreator) {
		this.authCreator = authCreator;
	}

	public void setAuthHr(boolean authHr) {
		this.authHr = authHr;
	}

	public void setAuthLocked(boolean authLocked) {
		this.authLocked = authLocked;
	}

	public void setAuthSubsidy230(boolean authSubsidy230) {
		this.authSubsidy230 = authSubsidy230;
	}

	public void setAuthSubsidy230EndDate(String authSubsidy230EndDate) {
		this.authSubsidy230EndDate = authSubsidy230EndDate;
	}

	public void setAuthSubsidy230StartDate(String authSubsidy230StartDate) {
		this.authSubsidy230StartDate = authSubsidy230StartDate;
	}

	public void setBankCardList(
			ArrayList<BankCard> bankCardList) {
		// Keeps the given list reference rather than a copy.
		this.bankCardList = bankCardList;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setCustomStaffId(String customStaffId) {
		this.customStaffId = customStaffId;
	}

	public void setFinanceFunctions(ArrayList<String> financeFunctions) {
		this.financeFunctions = financeFunctions;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setReimbursePolicyId(String reimbursePolicyId) {
		this.reimbursePolicyId = reimbursePolicyId;
	}

	public void setReimburseRuleId(String reimburseRuleId) {
		this.reimburseRuleId = reimburseRuleId;
	}

	public void setStaffId(String staffId) {
		// Changing staffId changes equals and hashCode, so an instance should not be given a new
		// id while it sits in a hash-based collection.
		this.staffId = staffId;
	}

	public void setStaffImage(String staffImage) {
		this.staffImage = staffImage;
	}

	public void setStaffType(int staffType) {
		this.staffType = staffType;
	}

	public void setStaffUserDepartment(String staffUserDepartment) {
		this.staffUserDepartment = staffUserDepartment;
	}

	public void setStaffUserEmail(String staffUserEmail) {
		this.staffUserEmail = staffUserEmail;
	}

	public void setStaffUserName(String staffUserName) {
		this.staffUserName = staffUserName;
	}

	public void setStaffUserPhone(String staffUserPhone) {
		this.staffUserPhone = staffUserPhone;
	}

	public void setStaffUserPost(String staffUserPost) {
		this.staffUserPost = staffUserPost;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setWorkPlace(String workPlace) {
		this.workPlace = workPlace;
	}
}
