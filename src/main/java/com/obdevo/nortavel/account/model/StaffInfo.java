/*
 * Serializable pair of a staff member's id and user name, stored by TrainAccount as its staff
 * value; it keeps whatever its setters receive.
 */
package com.obdevo.nortavel.account.model;

import java.io.Serializable;

public class StaffInfo implements Serializable{

	private static final long serialVersionUID = 4630202165966168812L;

	private String staffId;
	private String staffUserName;

	public StaffInfo() {
	}
	public String getStaffId() {
		return staffId;
	}
	public String getStaffUserName() {
		return staffUserName;
	}
	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}
	public void setStaffUserName(String staffUserName) {
		this.staffUserName = staffUserName;
	}

}
