package com.obdevo.nortavel.account.model;

/**
 * One cell of the expense-type grid: its colour, its type number and its name.
 */
public class AccountTypeItem {

    private int color;
    private int type;
    private String name;

    public AccountTypeItem(int color, int type, String name) {
        this.color = color;
        this.type = type;
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
