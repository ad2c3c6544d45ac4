/*
 * An event object holding one int type, which only its constructor sets.
 */
package com.obdevo.nortavel.reimburse.event;

public class PaymentDetailEvent {

    private int type;

    public PaymentDetailEvent(int type) {
        this.type = type;
    }
}
