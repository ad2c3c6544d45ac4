/*
 * Serializable holder for an account name, a password and a verification code, with setters but no
 * getters, so other code cannot read them back through its methods.
 */
package com.obdevo.nortavel.booking.model;

import java.io.Serializable;

/**
 * The 12306 account sent with a train order ("train12306Account").
 */
public class Account12306 implements Serializable {
    private String account12306;
    private String pwd12306;
    private String verificationCode;

    public void setAccount12306(String account12306) {
        this.account12306 = account12306;
    }

    public void setPwd12306(String pwd12306) {
        this.pwd12306 = pwd12306;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
