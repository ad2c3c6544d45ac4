package com.obdevo.nortavel.toolkit.invoice.entity;

/**
 * One line of an invoice check result: name2 is the label shown and shared, value its text.
 */
public class SummaryItem {
    public String name;
    public String name2;
    public String value;

    public SummaryItem() {
    }

    public SummaryItem(String name, String name2, String value) {
        this.name = name;
        this.name2 = name2;
        this.value = value;
    }
}
