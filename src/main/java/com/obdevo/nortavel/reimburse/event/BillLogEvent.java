/*
 * An event object that pairs one payment detail with an int count; the constructor sets both, and
 * nothing shown reads them back.
 */
package com.obdevo.nortavel.reimburse.event;

import com.obdevo.nortavel.reimburse.model.PaymentDetail;

public class BillLogEvent {
    private PaymentDetail detail;

    private int count;

    public BillLogEvent(PaymentDetail detail, int count) {
        this.detail = detail;
        this.count = count;
    }
}
