/*
 * Holds one filled-in custom field of a document: the field id, its display name, its position and
 * the entered values. The id and name are checked for null on construction and in their setters,
 * while the values list may be null, and CustomField extends it with the field definition.
 */
package com.obdevo.nortavel.applyFor.model;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 自定义字段属性
 * */
@Metadata
public class FormField implements Serializable {

	/**
	 * 对应的instance的field
	 * */
	private String fieldId;

	/**
	 * 对应文本显示的字段名
	 * */
	private String fieldName;

	/**
	 * 对应的instance的orderNum
	 * */
	private int orderNum;

	/**
	 * 对应instance的fieldValues
	 * */
	private ArrayList<String> fieldValues;

	public FormField(String fieldId, String fieldName, int orderNum, ArrayList<String> fieldValues) {
		Intrinsics.checkParameterIsNotNull(fieldId, "fieldId");
		Intrinsics.checkParameterIsNotNull(fieldName, "fieldName");

		this.fieldId = fieldId;
		this.fieldName = fieldName;
		this.orderNum = orderNum;
		this.fieldValues = fieldValues;
	}

	public final String getFieldId() {
		return fieldId;
	}

	public final String getFieldName() {
		return fieldName;
	}

	public final ArrayList<String> getFieldValues() {
		return fieldValues;
	}

	public final int getOrderNum() {
		return orderNum;
	}

	/**
	 * The fieldId and fieldName setters reject null the same way the constructor does, and the
	 * label <set-?> is what appears in the exception message.
	 */
	public final void setFieldId(String fieldId) {
		Intrinsics.checkParameterIsNotNull(fieldId, "<set-?>");
		this.fieldId = fieldId;
	}

	public final void setFieldName(String fieldName) {
		Intrinsics.checkParameterIsNotNull(fieldName, "<set-?>");
		this.fieldName = fieldName;
	}

	public final void setFieldValues(ArrayList<String> fieldValues) {
		this.fieldValues = fieldValues;
	}

	public final void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

}
