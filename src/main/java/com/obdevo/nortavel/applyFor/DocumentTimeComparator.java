/*
 * Orders ApprovalInfo entries ascending by time, and compare only delegates to compareByTime.
 */
package com.obdevo.nortavel.applyFor;

import android.text.TextUtils;

import com.obdevo.nortavel.base.ApprovalInfo;
import com.obdevo.nortavel.utils.DateUtils;

import java.util.Comparator;

/**
 * @desc 按单据时间排序
 */
public class DocumentTimeComparator<T extends ApprovalInfo> implements Comparator<T> {
	@Override
	public int compare(T approvalInfo, T t1) {
		return compareByTime(approvalInfo, t1);
	}

	public int compareByTime(T approvalInfo, T t1) {
		// Each side uses its end time, or its start time when the end time is empty, and
		// DateUtils.getLongTime turns that string into a long.
		long time0 = DateUtils.getLongTime(TextUtils.isEmpty(approvalInfo.getEndTime()) ? approvalInfo.getStartTime()
				: approvalInfo.getEndTime());
		long time1 = DateUtils.getLongTime(TextUtils.isEmpty(t1.getEndTime()) ? t1.getStartTime() : t1.getEndTime());
		if (time0 > time1)
			return 1;
		if (time0 == time1)
			return 0;
		return -1;
	}
}
