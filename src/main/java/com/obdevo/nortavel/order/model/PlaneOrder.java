package com.obdevo.nortavel.order.model;

import com.obdevo.nortavel.booking.model.CabinEntity;
import com.obdevo.nortavel.booking.model.Flight;
import com.obdevo.nortavel.booking.model.FlightPassenger;

import java.io.Serializable;

/**
 * Plane-ticket order. Gson fills it from the order list and detail responses by field name, and
 * it travels in Intent extras as Serializable.
 */
public class PlaneOrder extends Order implements Serializable {
    private static final long serialVersionUID = 3185730245512618402L;

    private Flight flight;
    private CabinEntity cabin;
    private FlightPassenger passenger;
    private String ticketNum;
    private String depatureTime;
    /**
     * The departure time after a change; empty when the ticket was never changed.
     */
    private String depatureTime2;
    private String fromPlace;
    private String toPlace;
    private String number;
    private String shippingClassName;
    private double netPrice;
    private double oilTax;
    private double premium;
    private double service;
    private double alteration;

    public Flight getFlight() {
        return flight;
    }

    public CabinEntity getCabin() {
        return cabin;
    }

    public FlightPassenger getPassenger() {
        return passenger;
    }

    public String getTicketNum() {
        return ticketNum;
    }

    public String getDepatureTime() {
        return depatureTime;
    }

    public String getDepatureTime2() {
        return depatureTime2;
    }

    public String getFromPlace() {
        return fromPlace;
    }

    public String getToPlace() {
        return toPlace;
    }

    public String getNumber() {
        return number;
    }

    public String getShippingClassName() {
        return shippingClassName;
    }

    public double getNetPrice() {
        return netPrice;
    }

    public double getOilTax() {
        return oilTax;
    }

    public double getPremium() {
        return premium;
    }

    public double getService() {
        return service;
    }

    public double getAlteration() {
        return alteration;
    }
}
