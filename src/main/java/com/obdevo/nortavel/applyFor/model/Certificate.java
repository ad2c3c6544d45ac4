/*
 * Serializable holder for one identity document of a traveller: its type code and display name,
 * its number, its expiry and the name printed on it, read and written only through plain getters
 * and setters.
 */
package com.obdevo.nortavel.applyFor.model;

import java.io.Serializable;

/**
 * 出行人证件
 */
public class Certificate implements Serializable {

	/**
	 * The fixed serialVersionUID keeps instances serialized earlier readable after the class
	 * changes; changing it makes those instances fail to deserialize.
	 */
	private static final long serialVersionUID = 7709254612358770962L;
	/**
	 * 证件类型 0:身份证 1:护照 2:港澳通行证 3:台湾通行证
	 */
	private int idType;
	private String idTypeName;
	private String idNumber;
	/**
	 * 有效期（毫秒）
	 */
	private String expireDate;
	/**
	 * 证件上的姓名
	 */
	private String name;

	public String getExpireDate() {
		return expireDate;
	}

	public int getIdType() {
		return idType;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public String getIdTypeName() {
		return idTypeName;
	}

	public String getName() {
		return name;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public void setIdTypeName(String idTypeName) {
		this.idTypeName = idTypeName;
	}

	public void setName(String name) {
		this.name = name;
	}
}
