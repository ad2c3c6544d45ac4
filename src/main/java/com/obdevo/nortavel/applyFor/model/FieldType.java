package com.obdevo.nortavel.applyFor.model;

import kotlin.Metadata;

/**
 * Reordering these constants changes their ordinal values.
 */
@Metadata
public enum FieldType {

	// 输入框
	INPUT,
	// 单选框
	RADIO_BOX,
	// 复选框
	CHECK_BOX;

}
