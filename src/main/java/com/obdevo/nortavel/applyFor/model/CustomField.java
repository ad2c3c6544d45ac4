/*
 * Describes one custom form field defined for a company and document type, extending FormField
 * with its input kind, a required flag and timestamps. The added properties are final and set once
 * in the constructor, while the FormField parts stay mutable through the inherited setters.
 */
package com.obdevo.nortavel.applyFor.model;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * 自定义字段信息描述类
 */
@Metadata
public final class CustomField extends FormField {

	private final String companyId;
	private final String documentType;
	private final FieldType fieldType;
	private final boolean required;
	private final String createdAt;
	private final String updatedAt;

	/**
	 * 除fieldValues外的对象参数均不可为null
	 */
	public CustomField(
			String fieldId,
			String companyId,
			String documentType,
			String fieldName,
			FieldType fieldType,
			ArrayList<String> fieldValues, boolean required,
			int orderNum, String createdAt, String updatedAt) {
		// The super call must come first, so FormField's own checks on fieldId and fieldName run
		// before the checks below. Each check throws an exception naming the parameter when its
		// value is null.
		super(fieldId, fieldName, orderNum, fieldValues);
		Intrinsics.checkParameterIsNotNull(fieldId, "fieldId");
		Intrinsics.checkParameterIsNotNull(companyId, "companyId");
		Intrinsics.checkParameterIsNotNull(documentType, "documentType");
		Intrinsics.checkParameterIsNotNull(fieldName, "fieldName");
		Intrinsics.checkParameterIsNotNull(fieldType, "fieldType");
		Intrinsics.checkParameterIsNotNull(createdAt, "createdAt");
		Intrinsics.checkParameterIsNotNull(updatedAt, "updatedAt");
		this.companyId = companyId;
		this.documentType = documentType;
		this.fieldType = fieldType;
		this.required = required;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
	}

	public final String getCompanyId() {
		return companyId;
	}

	public final String getCreatedAt() {
		return createdAt;
	}

	public final String getDocumentType() {
		return documentType;
	}

	public final FieldType getFieldType() {
		return fieldType;
	}

	public final boolean getRequired() {
		return required;
	}

	public final String getUpdatedAt() {
		return updatedAt;
	}
}
