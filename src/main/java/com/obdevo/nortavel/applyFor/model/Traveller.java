/*
 * Serializable traveller profile (the user, a colleague or an outside person, per source) with
 * names, contact details, gender, a primary identity document and a list of Certificate documents.
 * Identity rests on travellerId through equals and hashCode. Everything else is plain state read
 * and written through accessors.
 */
package com.obdevo.nortavel.applyFor.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 出行人（同行人）
 */
public class Traveller implements Serializable {

	private static final long serialVersionUID = -1570263912460378544L;
	/**
	 * 出行人id
	 */
	private String travellerId;
	/**
	 * 所属用户id
	 */
	private String userId;
	/**
	 * 绑定的员工id（source为1时）
	 */
	private String bindId;
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 中文名
	 */
	private String zhName;
	/**
	 * 英文名
	 */
	private String enFirstName;
	/**
	 * 英文姓
	 */
	private String enLastName;
	private String phone;
	private String email;
	/**
	 * 性别 1:男 2:女
	 */
	private int gender;
	/**
	 * 证件类型 0:身份证 1:护照 2:港澳通行证 3:台湾通行证
	 */
	private int idType;
	/**
	 * This is the number of the document whose kind idType gives; travellerCertificatesList can
	 * hold further documents.
	 */
	private String idNumber;
	/**
	 * 来源 0:本人 1:同事 2:外部人员
	 */
	private int source;
	/**
	 * 外部人员备注
	 */
	private String sourceRemarks;
	private String birthDay;
	/**
	 * 国籍
	 */
	private String country;
	private String createTime;
	private ArrayList<String> images;
	/**
	 * 证件列表
	 */
	private ArrayList<Certificate> travellerCertificatesList;

	@Override
	public boolean equals(Object obj) {
		// With a travellerId, equality is by id alone, so two fetched copies of the same person
		// match. Without one, another Traveller is equal only if it also lacks an id and is the
		// same object, since super.equals is identity.
		if (obj instanceof Traveller) {
			Traveller other = (Traveller) obj;
			if (travellerId != null)
				return travellerId.equals(other.travellerId);
			return other.travellerId == null && super.equals(obj);
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		// This agrees with equals: the id's hash when there is an id, otherwise the identity hash.
		if (travellerId != null)
			return travellerId.hashCode();
		return super.hashCode();
	}

	public String getBindId() {
		return bindId;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public String getCountry() {
		return country;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getEmail() {
		return email;
	}

	public String getEnFirstName() {
		return enFirstName;
	}

	public String getEnLastName() {
		return enLastName;
	}

	public int getGender() {
		return gender;
	}

	public int getIdType() {
		return idType;
	}

	public String getIdNumber() {
		return idNumber;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it show up in this traveller.
	 */
	public ArrayList<String> getImages() {
		return images;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public int getSource() {
		return source;
	}

	public String getSourceRemarks() {
		return sourceRemarks;
	}

	/**
	 * Returns the stored list reference, so adding or removing certificates through it changes
	 * this traveller directly.
	 */
	public ArrayList<Certificate> getTravellerCertificatesList() {
		return travellerCertificatesList;
	}

	public String getTravellerId() {
		return travellerId;
	}

	public String getUserId() {
		return userId;
	}

	public String getZhName() {
		return zhName;
	}

	public void setBindId(String bindId) {
		this.bindId = bindId;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEnFirstName(String enFirstName) {
		this.enFirstName = enFirstName;
	}

	public void setEnLastName(String enLastName) {
		this.enLastName = enLastName;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	/**
	 * Keeps the caller's list reference; later changes the caller makes to that list are seen
	 * here.
	 */
	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setSourceRemarks(String sourceRemarks) {
		this.sourceRemarks = sourceRemarks;
	}

	/**
	 * Keeps the given list reference, so the caller and this traveller share one list.
	 */
	public void setTravellerCertificatesList(ArrayList<Certificate> travellerCertificatesList) {
		this.travellerCertificatesList = travellerCertificatesList;
	}

	public void setTravellerId(String travellerId) {
		this.travellerId = travellerId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setZhName(String zhName) {
		this.zhName = zhName;
	}
}
