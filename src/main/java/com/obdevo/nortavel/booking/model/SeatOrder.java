/*
 * Bundles a chosen seat's code, display name and amount with the TrainInfo.TrainSeat it came from.
 * All four fields can be set freely, and nothing keeps the text fields in step with bookSeat.
 */
package com.obdevo.nortavel.booking.model;

import java.io.Serializable;

/**
 * The seat class chosen for a train booking or ticket change (local, handed on in intents).
 */
public class SeatOrder implements Serializable {
    private String seating;
    private String seatingName;
    /**
     * ticketAmount is text, so it must be parsed before any total is computed.
     */
    private String ticketAmount;
    /**
     * Held by reference; for a SeatOrder with a non-null seat to serialize, TrainInfo.TrainSeat
     * must itself be Serializable, or Java serialization throws NotSerializableException.
     */
    private TrainInfo.TrainSeat bookSeat;

    public String getSeating() {
        return seating;
    }

    public void setSeating(String seating) {
        this.seating = seating;
    }

    public String getSeatingName() {
        return seatingName;
    }

    public void setSeatingName(String seatingName) {
        this.seatingName = seatingName;
    }

    public String getTicketAmount() {
        return ticketAmount;
    }

    public void setTicketAmount(String ticketAmount) {
        this.ticketAmount = ticketAmount;
    }

    public TrainInfo.TrainSeat getBookSeat() {
        return bookSeat;
    }

    public void setBookSeat(TrainInfo.TrainSeat bookSeat) {
        this.bookSeat = bookSeat;
    }
}
