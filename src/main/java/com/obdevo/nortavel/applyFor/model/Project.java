/*
 * Serializable company project record whose identity is cpId: equals and hashCode both key on it,
 * so copies of one project from separate responses match in sets and maps. Only cpId and name have
 * setters; the other fields have getters only.
 */
package com.obdevo.nortavel.applyFor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公司项目（部门、机构）
 */
public class Project implements Serializable {

	private static final long serialVersionUID = 3420981876409923817L;
	/**
	 * 项目id
	 */
	private String cpId;
	/**
	 * 公司id
	 */
	private String companyId;
	/**
	 * 项目名称
	 */
	private String name;
	/**
	 * 项目编号
	 */
	private String code;
	/**
	 * 是否可用
	 */
	private boolean enable;
	/**
	 * 项目开始时间 yyyy-MM-dd HH:mm:ss
	 */
	private String startTime;
	/**
	 * 项目结束时间 yyyy-MM-dd HH:mm:ss
	 */
	private String endTime;
	/**
	 * 可用支付账户，key为小写的业务名（plane、train...），value为可用的账户包id
	 */
	private HashMap<String, ArrayList<String>> payAccountLimit;

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Project) {
			// Two projects are equal when they are the same object or share a non-null cpId; with
			// a null cpId on this side a project equals only itself, even if the other's cpId is
			// also null.
			return this == obj || (cpId != null && cpId.equals(((Project) obj).cpId));
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		// This agrees with equals: the hash comes from cpId when there is one, so equal projects
		// hash alike; without one it falls back to the identity hash.
		if (cpId != null)
			return cpId.hashCode();
		return super.hashCode();
	}

	public String getCode() {
		return code;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getCpId() {
		return cpId;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getName() {
		return name;
	}

	public HashMap<String, ArrayList<String>> getPayAccountLimit() {
		return payAccountLimit;
	}

	public String getStartTime() {
		return startTime;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public void setName(String name) {
		this.name = name;
	}
}
