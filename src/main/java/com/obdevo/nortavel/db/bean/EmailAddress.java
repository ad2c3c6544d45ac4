/*
 * Plain holder for a stored email address with an int id and a long time; time can be set, but
 * this class gives no getter for it.
 */
package com.obdevo.nortavel.db.bean;

public class EmailAddress {

    private int id;

    private String address;
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

}
