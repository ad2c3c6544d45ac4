package com.obdevo.nortavel.setting.model;

/**
 * One login account bound to the user: type 0 is an e-mail address, type 1 a phone number.
 */
public class AccountItem {

    private int type;
    private String username;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
