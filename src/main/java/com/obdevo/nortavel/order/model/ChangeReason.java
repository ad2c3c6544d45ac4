package com.obdevo.nortavel.order.model;

import java.io.Serializable;

/**
 * One refund or change reason of the flight_refund_type / flight_change_type dictionaries; it
 * travels with the refund and change screens as Serializable.
 */
public class ChangeReason implements Serializable {
    private static final long serialVersionUID = -2731649913417526010L;

    private String dictName;
    private String dictValue;

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public String getDictValue() {
        return dictValue;
    }
}
