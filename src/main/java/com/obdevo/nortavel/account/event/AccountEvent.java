/*
 * Carries an account and an integer type through EventBus; AccountListFragment treats type 1 as an
 * update, 4 as a removal and any other value as a new item to prepend.
 */
package com.obdevo.nortavel.account.event;

import com.obdevo.nortavel.account.model.Account;

/**
 * 账目变化事件，通过EventBus通知账目列表
 */

public class AccountEvent {
    private Account account;
    private int type;

    public AccountEvent() {
    }

    public AccountEvent(Account account, int type) {
        this.account = account;
        this.type = type;
    }

    public Account getAccount() {
        return account;
    }

    public int getType() {
        return type;
    }
}
