/*
 * Serializable record of one train trip: a train number, from and to stations, a departure time
 * held as a long, and an attached StaffInfo. Every field starts null or 0 and is filled only
 * through setters. Java serialization writes the nested StaffInfo too, which works because
 * StaffInfo is itself Serializable.
 */
package com.obdevo.nortavel.account.model;

import java.io.Serializable;

/**
 * 火车记录
 */
public class TrainAccount implements Serializable{

	private static final long serialVersionUID = 9180687005358891160L;

	private String accountsId;
	private String trainNo;
	private String fromStation;
	private String toStation;
	/**
	 * 0 until setDepartureTime runs; this class fixes no unit or time zone for it.
	 */
	private long departureTime;
	private StaffInfo staff;

	public TrainAccount() {
	}
	public String getAccountsId() {
		return accountsId;
	}
	public long getDepartureTime() {
		return departureTime;
	}
	public String getFromStation() {
		return fromStation;
	}
	public StaffInfo getStaff() {
		return staff;
	}
	public String getToStation() {
		return toStation;
	}
	public String getTrainNo() {
		return trainNo;
	}
	public void setAccountsId(String accountsId) {
		this.accountsId = accountsId;
	}
	public void setDepartureTime(long departureTime) {
		this.departureTime = departureTime;
	}
	public void setFromStation(String fromStation) {
		this.fromStation = fromStation;
	}
	public void setStaff(StaffInfo staff) {
		this.staff = staff;
	}
	public void setToStation(String toStation) {
		this.toStation = toStation;
	}
	public void setTrainNo(String trainNo) {
		this.trainNo = trainNo;
	}

}
