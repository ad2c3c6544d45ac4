/*
 * Mutable train passenger bean whose name, id type code, id type name and id number each have a
 * getter and a setter. cardType and cardTypeName are set separately, so nothing here keeps the
 * code and its display name in step.
 */
package com.obdevo.nortavel.booking.model;

import java.io.Serializable;

/**
 * A train passenger: sent with a train order and read back from train orders. cardType is the 12306 id
 * type code.
 */
public class Passenger implements Serializable {
    private String passengerName;
    private String cardType;
    private String cardTypeName;
    private String cardNum;
    /**
     * gender has a setter but no getter, so it can be written before sending but cannot be read
     * back through this class.
     */
    private String gender;

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public void setCardTypeName(String cardTypeName) {
        this.cardTypeName = cardTypeName;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
