/*
 * Holds the train fields of an order on top of Order, with plain getters and setters and no logic
 * of its own. OrderListFragment parses a list of these from the content JSON array with Gson when
 * its start type is not 2, 3 or 4, and OrderDetailFragment reads the number, places, seat and
 * departure time for display. Being Serializable, instances travel in intent extras and fragment
 * arguments.
 */
package com.obdevo.nortavel.order.model;

import com.obdevo.nortavel.booking.model.Passenger;
import com.obdevo.nortavel.booking.model.TrainInfo;

import java.io.Serializable;

public class TrainOrder extends Order implements Serializable {
    private static final String TAG = "TrainOrder";
    /**
     * Fixed so that serialized instances passed between screens stay readable after the class
     * changes; altering it breaks deserialization of objects written with the old value.
     */
    private static final long serialVersionUID = 8500023113121569790L;
    private String number;
    /**
     * Gson maps JSON keys to field names by default, so renaming this or any other field changes
     * which key is read; when empty, OrderDetailFragment shows the booking time instead.
     */
    private String depatureTime;
    private String fromPlace;
    private String toPlace;
    private String status;
    /**
     * Shown after the user name in OrderDetailFragment's sub line.
     */
    private String seat;
    private String seatNo;
    private Passenger passenger;
    private double face;
    private double service;
    private double refund;
    private TrainInfo train;
    private TrainInfo.TrainSeat trainSeat;

    public TrainInfo.TrainSeat getTrainSeat() {
        return trainSeat;
    }

    public void setTrainSeat(TrainInfo.TrainSeat trainSeat) {
        this.trainSeat = trainSeat;
    }

    public TrainInfo getTrain() {
        return train;
    }

    public void setTrain(TrainInfo train) {
        this.train = train;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDepatureTime() {
        return depatureTime;
    }

    public void setDepatureTime(String depatureTime) {
        this.depatureTime = depatureTime;
    }

    public String getFromPlace() {
        return fromPlace;
    }

    public void setFromPlace(String fromPlace) {
        this.fromPlace = fromPlace;
    }

    public String getToPlace() {
        return toPlace;
    }

    public void setToPlace(String toPlace) {
        this.toPlace = toPlace;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public Passenger getPassenger() {
        return passenger;
    }

    public void setPassenger(Passenger passenger) {
        this.passenger = passenger;
    }

    public double getFace() {
        return face;
    }

    public void setFace(double face) {
        this.face = face;
    }

    public double getService() {
        return service;
    }

    public void setService(double service) {
        this.service = service;
    }

    public double getRefund() {
        return refund;
    }

    public void setRefund(double refund) {
        this.refund = refund;
    }
}
