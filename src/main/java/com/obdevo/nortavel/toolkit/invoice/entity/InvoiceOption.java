/*
 * Serializable key and display value for one selectable option; the adapter shows value, and the
 * constructor leaves deliverValue null.
 */
package com.obdevo.nortavel.toolkit.invoice.entity;

import java.io.Serializable;

public class InvoiceOption implements Serializable {
    private static final long serialVersionUID = -3740571205334000494L;

    public String key;
    public String value;
    public String deliverValue;

    public InvoiceOption(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
