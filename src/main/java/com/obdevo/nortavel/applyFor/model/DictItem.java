/*
 * Holds one dictionary entry: its id, its parent id and the parentIds string, the dictionary type
 * it belongs to, a value and display name, a sort position and a status, all exposed through plain
 * accessors.
 */
package com.obdevo.nortavel.applyFor.model;

import java.io.Serializable;

public class DictItem implements Serializable {
	/**
	 * Changing this value breaks deserialization of previously serialized entries.
	 */
	private static final long serialVersionUID = -4747706633297687511L;
	/**
	 * id	string
	 * parentId	string
	 * parentIds	string
	 * dictTypeId	string
	 * dictValue	string
	 * dictName	string
	 * sort	integer($int32)
	 * status	string
	 */
	private String id;
	private String parentId;
	private String parentIds;
	private String dictTypeId;
	private String dictValue;
	private String dictName;
	/**
	 * sort is a boxed Integer, so it stays null when absent, and callers that unbox it must check
	 * for null first.
	 */
	private Integer sort;
	private String status;

	public String getDictName() {
		return dictName;
	}

	public String getDictTypeId() {
		return dictTypeId;
	}

	public String getDictValue() {
		return dictValue;
	}

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public String getParentIds() {
		return parentIds;
	}

	public Integer getSort() {
		return sort;
	}

	public String getStatus() {
		return status;
	}

	public void setDictName(String dictName) {
		this.dictName = dictName;
	}

	public void setDictTypeId(String dictTypeId) {
		this.dictTypeId = dictTypeId;
	}

	public void setDictValue(String dictValue) {
		this.dictValue = dictValue;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setParentIds(String parentIds) {
		this.parentIds = parentIds;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
