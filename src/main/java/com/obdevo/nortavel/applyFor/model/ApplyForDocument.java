/*
 * Holds a travel application with its trips, travellers, attachments, approval steps and change
 * history. Equality and hashing go by applyId, while the natural order goes by start date.
 * newExpense seeds a Reimburse from the application's ids and project data. record compares the
 * current trips and end date against an earlier copy and appends a dated DocumentChangeHistory
 * that lists the differences.
 */
package com.obdevo.nortavel.applyFor.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.reimburse.model.Attachment;
import com.obdevo.nortavel.reimburse.model.Reimburse;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * 申请单实体类
 */

public class ApplyForDocument implements Serializable, Comparable<ApplyForDocument> {

	/**
	 * Constant type tag for application documents; being static, it is not part of the serialized
	 * state.
	 */
	public static final String DOCUMENT_TYPE = "applyFor";
	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -2683282870339070999L;
	/**
	 * 申请单id
	 */
	private String applyId;
	/**
	 * 公司id
	 */
	private String companyId;
	/**
	 * 项目、部门、机构等id
	 */
	private String projectId;
	/**
	 * 申请日期
	 */
	private long applyDate;
	/**
	 * 申请单开始日期
	 */
	private long applyStartDate;
	/**
	 * 申请单结束日期
	 */
	private long applyEndDate;
	/**
	 * 报销总额
	 */
	private double applyMoney;
	/**
	 * 申请人id
	 */
	private String userId;
	/**
	 * staff id
	 */
	private String staffId;
	/**
	 * 申请人
	 */
	private StaffInfo staff;
	/**
	 * 提交人——用于代理管家提交单据时
	 */
	private StaffInfo sender;
	/**
	 * 设置单据类型，非管家给员工提交单据时，单据类型为null
	 */
	private String documentType;
	/**
	 * 申请单标题
	 */
	private String description;
	/**
	 * 申请单标题
	 */
	private String projectName;
	/**
	 * 申请单编号
	 */
	private String projectNum;
	/**
	 * 出差级别id
	 */
	private String businessPurposesId;
	/**
	 * 行程类型（android专用）
	 */
	private String actionType;
	/**
	 * 进程id
	 */
	private String processInstanceId;
	/**
	 * 审批日期
	 */
	private String approvalDateTime;
	/**
	 * 申请单状态，默认值为-1
	 * 审批记录状态（0-待审批，1-审批通过，2-审批拒绝,3-挂起）
	 */
	private int approvalState = -1;
	/**
	 * 申请单行程
	 */
	private ArrayList<Travel> travels;
	/**
	 * 申请单目的地
	 */
	private ArrayList<CityEntity> destinations;
	/**
	 * 申请单附件
	 */
	private ArrayList<Attachment> fileRepertories;
	/**
	 * 同行人ids
	 */
	private String orderArr;
	/**
	 * 同行人 信息列表（二级同行）
	 */
	private ArrayList<Traveller> travellers;
	/**
	 * 同行人数量
	 */
	private int orderArrNum;
	/**
	 * 是否是国际机票
	 */
	private boolean international;
	/**
	 * 是否需要办理签证
	 */
	private boolean visa;
	/**
	 * 是否需要签证
	 */
	private boolean visaNumber;
	/**
	 * 出差事由 事由选择
	 */
	private String txm;
	/**
	 * 创建时间
	 */
	private String createdAt;
	/**
	 * 更新时间
	 */
	private String updatedAt;
	/**
	 * 记录审批生命流程
	 */
	private ArrayList<ApplyProcess> applyProcesses;
	/**
	 * 记录申请单修改过程
	 */
	private ArrayList<DocumentChangeHistory> documentChangeHistories;
	/**
	 * 自定义字段属性
	 * */
	private ArrayList<FormField> customFieldInstances;
	private boolean longApplyFor;
	@Deprecated
	private ApplyProcess lastAPC;
	private String reimburseId;

	/**
	 * >0：大于。按时间降序排列 <0：小于。按时间升序排列 =0：相等。
	 *
	 * @param another 比较的另一个申请单
	 * @return 排序后申请单顺序
	 */
	@Override
	public int compareTo(@NonNull ApplyForDocument another) {
		// Sorts ascending by applyStartDate, so the earlier start comes first. Two applications
		// with the same start date compare as 0 even when their applyIds differ, so this order
		// does not match equals, and a sorted set would keep only one of them.
		if (this.applyStartDate > another.applyStartDate)
			return 1;
		else if (this.applyStartDate == another.applyStartDate)
			return 0;
		return -1;
	}

	/**
	 * if applyIds are same, the objects should be same
	 *
	 * @param obj object
	 * @return true：same false：different
	 */
	@Override
	public boolean equals(Object obj) {
		// Two ApplyForDocument instances with the same applyId are equal whatever their other
		// fields hold, and this.applyId must be non-null here. Any other argument type falls back
		// to identity, which yields false.
		if (obj instanceof ApplyForDocument) {
			return applyId.equals(((ApplyForDocument) obj).applyId);
		}
		return super.equals(obj);
	}

	public String getActionType() {
		return actionType;
	}

	public long getApplyDate() {
		return applyDate;
	}

	public long getApplyEndDate() {
		return applyEndDate;
	}

	public String getApplyId() {
		return applyId;
	}

	public double getApplyMoney() {
		return applyMoney;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes the caller makes show up in this
	 * document; the other list getters behave the same way.
	 */
	public ArrayList<ApplyProcess> getApplyProcesses() {
		return applyProcesses;
	}

	public long getApplyStartDate() {
		return applyStartDate;
	}

	/**
	 * 审核通过的申请单。返回本申请单的审批通过时间
	 *
	 * @return 审批日期
	 */
	public String getApprovalDateTime() {
		return approvalDateTime;
	}

	public int getApprovalState() {
		return approvalState;
	}

	public String getBusinessPurposesId() {
		return businessPurposesId;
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

	public String getDescription() {
		return description;
	}

	public ArrayList<CityEntity> getDestinations() {
		return destinations;
	}

	public ArrayList<DocumentChangeHistory> getDocumentChangeHistories() {
		return documentChangeHistories;
	}

	public String getDocumentType() {
		return documentType;
	}

	public ArrayList<Attachment> getFileRepertories() {
		return fileRepertories;
	}

	public ApplyProcess getLastAPC() {
		return lastAPC;
	}

	public String getOrderArr() {
		return orderArr;
	}

	/**
	 * The count is stored separately from orderArr and travellers, and nothing here keeps it in
	 * step with them.
	 */
	public int getOrderArrNum() {
		return orderArrNum;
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

	public String getProjectNum() {
		return projectNum;
	}

	public String getReimburseId() {
		return reimburseId;
	}

	public StaffInfo getSender() {
		return sender;
	}

	public StaffInfo getStaff() {
		return staff;
	}

	public String getStaffId() {
		return staffId;
	}

	public ArrayList<Traveller> getTravellers() {
		return travellers;
	}

	public ArrayList<Travel> getTravels() {
		return travels;
	}

	public String getTxm() {
		return txm;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public int hashCode() {
		// The hash comes from applyId when it is non-null, otherwise from object identity.
		if (applyId != null)
			return applyId.hashCode();
		return super.hashCode();
	}

	public boolean isInternational() {
		return international;
	}

	public boolean isLongApplyFor() {
		return longApplyFor;
	}

	public boolean isVisa() {
		return visa;
	}

	public boolean isVisaNumber() {
		return visaNumber;
	}

	/**
	 * 生成新的expense
	 *
	 * @return expense
	 */
	public Reimburse newExpense() {
		// Only identity, project and action-type fields are carried over; money, dates, travels
		// and travellers are not set here.
		Reimburse reimburse = new Reimburse();
		reimburse.setApplyId(applyId);
		reimburse.setCompanyId(companyId);
		reimburse.setProjectId(projectId);

		reimburse.setUserId(userId);
		reimburse.setStaffId(staffId);

		reimburse.setProjectName(projectName);
		// The application's number becomes the report name of the new expense.
		reimburse.setReimburseReportName(projectNum);

		reimburse.setActionType(actionType);

		// Stamped with the current wall-clock time in milliseconds, not with any date taken from
		// the application.
		reimburse.setReimburseCreateDate(System.currentTimeMillis());

		return reimburse;
	}

	/**
	 * 记录与原申请单相比的改动
	 *
	 * @param oriApply oriApply
	 */
	public void record(ApplyForDocument oriApply) {
		//add changes
		if (documentChangeHistories == null)
			documentChangeHistories = new ArrayList<>();
		// The history entry's timestamp is written in UTC+8 with the same pattern that
		// ApprovalOrderComparator parses, so entries written here sort by time.
		String time = DateTime.now().withZone(DateTimeZone.forID("Etc/GMT-8")).toString("yyyy-MM-dd HH:mm:ss");
		// Of the dates, only the end date is compared, and only to the day, so a change of time
		// within the same day produces no entry.
		boolean same = DateUtils.sameDay(applyEndDate, oriApply.applyEndDate);

		ArrayList<String> changes = new ArrayList<>();
		if (!same) {
			changes.add("出差结束时间由" + DateUtils.getCommonDate(oriApply.applyEndDate) + "改为" + DateUtils
					.getCommonDate(applyEndDate));
		}

		Gson gson = new Gson();

		// Round-tripping through Gson builds fresh copies of both trip lists, so removing matched
		// trips below leaves this.travels and the list in oriApply untouched. Both lists are
		// expected to be non-null, because a null list comes back from Gson as null.
		ArrayList<Travel> curTravels = gson.fromJson(gson.toJson(travels),
				new TypeToken<ArrayList<Travel>>() {
				}.getType());
		ArrayList<Travel> oriTravels = gson.fromJson(gson.toJson(oriApply.getTravels()),
				new TypeToken<ArrayList<Travel>>() {
				}.getType());

		// Each original trip is looked up with Travel.equals and, if found, removed from the copy
		// so it cannot match twice, and an original that is not found is a deletion. Example:
		// original [A, B] and current [A', C], where A' equals A but has other fields changed,
		// gives a modification of A to A', a deletion of B and, from the loop below, an addition
		// of C.
		for (Travel travel : oriTravels) {
			int index = curTravels.indexOf(travel);
			String changeStr;
			if (index == -1) {
				changeStr = "删除 " + travel.toChangedString();
			} else {
				// A matched trip is recorded as modified only when allTheSame reports a
				// difference, and identical matches add nothing.
				Travel remove = curTravels.remove(index);
				//移除后未变化
				if (travel.allTheSame(remove))
					continue;

				//有变化，记录差异
				changeStr = travel.toChangedString() + " 修改为 " + remove.toChangedString();
			}
			changes.add(changeStr);
		}

		// Whatever is still in the copy had no counterpart in the original, so each such trip is
		// listed as added, after all end-date, modification and deletion entries.
		if (curTravels.size() > 0) {
			for (Travel travel : curTravels) {
				String changeStr = "新增 ";
				changeStr += travel.toChangedString();
				changes.add(changeStr);
			}
		}

		// An entry is appended only when something changed, so calling record on an unchanged
		// document adds nothing beyond creating the empty history list when it was null.
		if (changes.size() > 0) {
			DocumentChangeHistory documentChangeHistory = new DocumentChangeHistory(time, changes);
			documentChangeHistories.add(documentChangeHistory);
		}
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public void setApplyDate(long applyDate) {
		this.applyDate = applyDate;
	}

	public void setApplyEndDate(long applyEndDate) {
		this.applyEndDate = applyEndDate;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public void setApplyMoney(double applyMoney) {
		this.applyMoney = applyMoney;
	}

	public void setApplyProcesses(ArrayList<ApplyProcess> applyProcesses) {
		this.applyProcesses = applyProcesses;
	}

	public void setApplyStartDate(long applyStartDate) {
		this.applyStartDate = applyStartDate;
	}

	public void setApprovalDateTime(String approvalDateTime) {
		this.approvalDateTime = approvalDateTime;
	}

	public void setApprovalState(int approvalState) {
		this.approvalState = approvalState;
	}

	public void setBusinessPurposesId(String businessPurposesId) {
		this.businessPurposesId = businessPurposesId;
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

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDestinations(ArrayList<CityEntity> destinations) {
		this.destinations = destinations;
	}

	public void setDocumentChangeHistories(ArrayList<DocumentChangeHistory> documentChangeHistories) {
		this.documentChangeHistories = documentChangeHistories;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public void setFileRepertories(ArrayList<Attachment> fileRepertories) {
		this.fileRepertories = fileRepertories;
	}

	public void setInternational(boolean international) {
		this.international = international;
	}

	public void setLastAPC(ApplyProcess lastAPC) {
		this.lastAPC = lastAPC;
	}

	public void setLongApplyFor(boolean longApplyFor) {
		this.longApplyFor = longApplyFor;
	}

	public void setOrderArr(String orderArr) {
		this.orderArr = orderArr;
	}

	public void setOrderArrNum(int orderArrNum) {
		this.orderArrNum = orderArrNum;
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

	public void setProjectNum(String projectNum) {
		this.projectNum = projectNum;
	}

	public void setReimburseId(String reimburseId) {
		this.reimburseId = reimburseId;
	}

	public void setSender(StaffInfo sender) {
		this.sender = sender;
	}

	public void setStaff(StaffInfo staff) {
		this.staff = staff;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public void setTravellers(ArrayList<Traveller> travellers) {
		this.travellers = travellers;
	}

	/**
	 * Stores the given list reference, and record later reads it as the current trips.
	 */
	public void setTravels(ArrayList<Travel> travels) {
		this.travels = travels;
	}

	public void setTxm(String txm) {
		this.txm = txm;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setVisa(boolean visa) {
		this.visa = visa;
	}

	public void setVisaNumber(boolean visaNumber) {
		this.visaNumber = visaNumber;
	}
}
