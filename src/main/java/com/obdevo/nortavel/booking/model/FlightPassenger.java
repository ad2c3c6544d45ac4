package com.obdevo.nortavel.booking.model;

import java.io.Serializable;

/**
 * The passenger of a plane order; idType is the traveller id type code as text.
 */
public class FlightPassenger implements Serializable {
    private String passengerName;
    private String idType;
    private String idNumber;
    private String passengerMobile;
    private String passengerEmail;

    public String getPassengerName() {
        return passengerName;
    }

    public String getIdType() {
        return idType;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getPassengerMobile() {
        return passengerMobile;
    }

    public String getPassengerEmail() {
        return passengerEmail;
    }
}
