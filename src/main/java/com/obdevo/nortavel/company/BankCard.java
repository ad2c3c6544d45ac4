package com.obdevo.nortavel.company;

import java.io.Serializable;

/**
 * A bank card of a staff member. type 0 is a personal card, any other value a business card.
 */
public class BankCard implements Serializable {

    private String bankName;
    private String number;
    private int type;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
