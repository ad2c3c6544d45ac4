/*
 * Orders a mixed list of change records and approval steps: change records by their parsed time,
 * approval steps by state, and pairs of different kinds by a fixed rank. The raw compare entry
 * point casts both arguments to Serializable and delegates to compareItems.
 */
package com.obdevo.nortavel.applyFor;

import com.obdevo.nortavel.applyFor.model.ApplyProcess;
import com.obdevo.nortavel.applyFor.model.DocumentChangeHistory;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.Comparator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * 审批流程排序
 */
@Metadata
public final class ApprovalOrderComparator implements Comparator {

	public final int compareItems(Serializable first, Serializable second) {
		//set timeZone to GMT+8 使用东八区时间
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
		// Etc zone names invert the sign, so Etc/GMT-8 is UTC+8, the same zone
		// ApplyForDocument.record uses when it writes history times.
		formatter = formatter.withZone(DateTimeZone.forID("Etc/GMT-8"));
		if (first instanceof DocumentChangeHistory && second instanceof DocumentChangeHistory) {
			DateTime firstTime = DateTime.parse(((DocumentChangeHistory)first).getTime(), formatter);
			DateTime secondTime = DateTime.parse(((DocumentChangeHistory)second).getTime(), formatter);
			if (firstTime == null) {
				Intrinsics.throwNpe();
			}
			return firstTime.compareTo(secondTime);
		} else {
			if (first instanceof ApplyProcess && second instanceof ApplyProcess) {
				ApplyProcess firstProcess = (ApplyProcess)first;
				ApplyProcess secondProcess = (ApplyProcess)second;
				// Steps with a state of at most 1 come before steps above 1. Among the lower
				// states the higher one comes first, so first=0 and second=1 returns 1.
				if (firstProcess.getState() <= 1) {
					if (secondProcess.getState() > 1) {
						return -1;
					} else if (firstProcess.getState() > secondProcess.getState()) {
						return -1;
					} else if (firstProcess.getState() < secondProcess.getState()) {
						return 1;
					} else if (firstProcess.getEndTime() != null && secondProcess.getEndTime() != null) {
						String firstEndTime = firstProcess.getEndTime();
						String secondEndTime = secondProcess.getEndTime();
						Intrinsics.checkExpressionValueIsNotNull(secondEndTime, "o2.endTime");
						if (firstEndTime.compareTo(secondEndTime) > 0) {
						}
					}
				} else if (secondProcess.getState() <= 1) {
					return 1;
				}
				// Reached for equal states of at most 1 and for any two states above 1, and such
				// pairs compare as equal.
				return 0;
			}

			return Integer.compare(rank(first), rank(second));
		}
	}

	/**
	 * Rank 0 is for change records, 1 for approval steps, and 2 for anything else, including null.
	 */
	private static int rank(Serializable item) {
		if (item instanceof DocumentChangeHistory) {
			return 0;
		}
		return item instanceof ApplyProcess ? 1 : 2;
	}

	@Override
	public int compare(Object first, Object second) {
		return this.compareItems((Serializable)first, (Serializable)second);
	}

}
