/*
 * Serializable itinerary leg of an application, covering transport legs with depart and arrive
 * cities and hotel stays with a single city. Identity rests on travelId through equals and
 * hashCode, while ordering rests on the start time string through compareTo. allTheSame compares
 * every field, unlike equals, and toChangedString renders a leg as one line of text for a change
 * record.
 */
package com.obdevo.nortavel.applyFor.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obdevo.nortavel.utils.Constant;

import java.io.Serializable;

/**
 * 申请单行程
 */
public class Travel implements Serializable, Comparable<Travel> {

	private static final long serialVersionUID = 5236049471237094612L;
	/**
	 * 行程id
	 */
	private String travelId;
	/**
	 * 行程类型 10:飞机 11:火车 12:自驾 14:汽车 16:酒店
	 */
	private int type;
	/**
	 * 出发城市
	 */
	private String depart;
	private String departDepthPath;
	/**
	 * 到达城市
	 */
	private String arrive;
	private String arriveDepthPath;
	/**
	 * 入住城市（酒店）
	 */
	private String city;
	/**
	 * 舱位、座位
	 */
	private String seatName;
	/**
	 * 出发（入住）时间 yyyy-MM-dd HH:mm:ss
	 */
	private String startTime;
	/**
	 * 到达（离店）时间 yyyy-MM-dd HH:mm:ss
	 */
	private String endTime;

	/**
	 * 按出发时间升序
	 */
	@Override
	public int compareTo(@NonNull Travel another) {
		// A null start time sorts as the empty string, so legs without a time come first. Plain
		// string comparison orders correctly when the times follow the zero-padded yyyy-MM-dd
		// HH:mm:ss form, e.g. "08:00:00" before "12:00:00" on the same day.
		String start = startTime == null ? "" : startTime;
		String anotherStart = another.startTime == null ? "" : another.startTime;
		return start.compareTo(anotherStart);
	}

	/**
	 * travelId相同即为同一行程
	 */
	@Override
	public boolean equals(Object obj) {
		// With a null travelId, equality falls back to identity, so each leg without an id is
		// distinct. A leg with an id and one without are unequal whichever side is asked.
		if (obj instanceof Travel && travelId != null) {
			return travelId.equals(((Travel) obj).travelId);
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		// This agrees with equals: the hash is the id's hash when there is an id, and the identity
		// hash otherwise.
		if (travelId != null)
			return travelId.hashCode();
		return super.hashCode();
	}

	/**
	 * 行程的各项内容是否都相同
	 */
	public boolean allTheSame(Travel travel) {
		// Unlike equals, this checks the type and every string field. TextUtils.equals treats two
		// nulls as equal and null against a value as different, and a null argument gives false.
		return travel != null && type == travel.type
				&& TextUtils.equals(travelId, travel.travelId)
				&& TextUtils.equals(depart, travel.depart)
				&& TextUtils.equals(departDepthPath, travel.departDepthPath)
				&& TextUtils.equals(arrive, travel.arrive)
				&& TextUtils.equals(arriveDepthPath, travel.arriveDepthPath)
				&& TextUtils.equals(city, travel.city)
				&& TextUtils.equals(seatName, travel.seatName)
				&& TextUtils.equals(startTime, travel.startTime)
				&& TextUtils.equals(endTime, travel.endTime);
	}

	/**
	 * 修改记录中行程的文字
	 */
	public String toChangedString() {
		StringBuilder builder = new StringBuilder();
		// A type code outside these five cases adds no label, so the line then begins with a
		// space.
		switch (type) {
			case Constant.AccountType.PLANE:
				builder.append("飞机");
				break;
			case Constant.AccountType.TRAIN:
				builder.append("火车");
				break;
			case Constant.AccountType.SELF_DRIVING:
				builder.append("自驾");
				break;
			case Constant.AccountType.COACH:
				builder.append("汽车");
				break;
			case Constant.AccountType.HOTEL:
				builder.append("酒店");
				break;
		}
		// Hotel example: city X and times S and E give "酒店 X S~E". Transport example: "飞机 A--B S
		// seat", where the seat is appended only when non-empty. Null parts print as empty text.
		if (type == Constant.AccountType.HOTEL) {
			if (!TextUtils.isEmpty(city))
				builder.append(" ").append(city);
			builder.append(" ").append(startTime == null ? "" : startTime)
					.append("~").append(endTime == null ? "" : endTime);
		} else {
			builder.append(" ").append(depart == null ? "" : depart)
					.append("--").append(arrive == null ? "" : arrive);
			builder.append(" ").append(startTime == null ? "" : startTime);
			if (!TextUtils.isEmpty(seatName))
				builder.append(" ").append(seatName);
		}
		return builder.toString();
	}

	public String getArrive() {
		return arrive;
	}

	public String getArriveDepthPath() {
		return arriveDepthPath;
	}

	public String getCity() {
		return city;
	}

	public String getDepart() {
		return depart;
	}

	public String getDepartDepthPath() {
		return departDepthPath;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getSeatName() {
		return seatName;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getTravelId() {
		return travelId;
	}

	public int getType() {
		return type;
	}

	public void setArrive(String arrive) {
		this.arrive = arrive;
	}

	public void setArriveDepthPath(String arriveDepthPath) {
		this.arriveDepthPath = arriveDepthPath;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDepart(String depart) {
		this.depart = depart;
	}

	public void setDepartDepthPath(String departDepthPath) {
		this.departDepthPath = departDepthPath;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setSeatName(String seatName) {
		this.seatName = seatName;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTravelId(String travelId) {
		this.travelId = travelId;
	}

	public void setType(int type) {
		this.type = type;
	}
}
