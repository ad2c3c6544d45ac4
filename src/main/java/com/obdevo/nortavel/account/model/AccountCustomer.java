package com.obdevo.nortavel.account.model;

import com.obdevo.nortavel.applyFor.model.Traveller;

import java.io.Serializable;

/**
 * The person an entry is charged to: a staff id, or a traveller outside the staff list
 * (exception true).
 */
public class AccountCustomer implements Serializable {

    private String staffId;
    private boolean exception;
    private Traveller traveller;

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public boolean isException() {
        return exception;
    }

    public boolean getException() {
        return exception;
    }

    public void setException(boolean exception) {
        this.exception = exception;
    }

    public Traveller getTraveller() {
        return traveller;
    }

    public void setTraveller(Traveller traveller) {
        this.traveller = traveller;
    }
}
