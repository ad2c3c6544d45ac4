package com.obdevo.nortavel.applyFor;

import com.obdevo.nortavel.applyFor.model.ApplyProcess;
import com.obdevo.nortavel.applyFor.model.DocumentChangeHistory;

import a.b_2;
import a.d.b.j;

import java.io.Serializable;
import java.util.Comparator;

import org.c.a.ag;
import org.c.a.c_2;
import org.c.a.e.b;
import org.c.a.g;

/**
 * 审批流程排序
 */
@b_2
public final class ApprovalOrderComparator implements Comparator {

	/**
	 * Only change-history entries are ordered by time. Their time strings must match the
	 * "yyyy-MM-dd HH:mm:ss" pattern. The formatter is rebuilt on every call.
	 */
	public final int compareItems(Serializable first, Serializable second) {
		//set timeZone to GMT+8 使用东八区时间
		b formatter = org.c.a.e.a_2.a("yyyy-MM-dd HH:mm:ss");
		// In tz naming the sign is inverted, so "Etc/GMT-8" is UTC+8.
		formatter.a(g.forID("Etc/GMT-8"));
		// Two history entries sort by parsed time, earliest first.
		if (first instanceof DocumentChangeHistory && second instanceof DocumentChangeHistory) {
			c_2 firstTime = c_2.parse(((DocumentChangeHistory)first).getTime(), formatter);
			c_2 secondTime = c_2.parse(((DocumentChangeHistory)second).getTime(), formatter);
			if (firstTime == null) {
				j.a();
			}
			return firstTime.compareTo((ag)secondTime);
		} else {
			if (first instanceof ApplyProcess && second instanceof ApplyProcess) {
				ApplyProcess firstProcess = (ApplyProcess)first;
				// A process with state 0 or 1 is placed before one whose state is above 1. Between
				// two such processes, the higher state goes first.
				if (firstProcess.getState() <= 1) {
					ApplyProcess secondProcess = (ApplyProcess)second;
					if (secondProcess.getState() > 1) {
						return -1;
					} else if (firstProcess.getState() > secondProcess.getState()) {
						return -1;
					} else if (firstProcess.getEndTime() != null && secondProcess.getEndTime() != null) {
						String firstEndTime = firstProcess.getEndTime();
						String secondEndTime = secondProcess.getEndTime();
						j.a(secondEndTime, "o2.endTime");
						if (firstEndTime.compareTo(secondEndTime) > 0) {
						}
					}
				}
			}

			return -1;
		}
	}

	@Override
	public int compare(Object first, Object second) {
		return this.compareItems((Serializable)first, (Serializable)second);
	}

}
