package com.obdevo.nortavel.applyFor.model;

import a.b_2;

/**
 * Reordering these constants changes their ordinal values.
 */
@b_2
public enum FieldType {

	// 输入框
	INPUT,
	// 单选框
	RADIO_BOX,
	// 复选框
	CHECK_BOX;

}
