/*
 * Holds one page of accounts with its page number and whether more pages follow; only the
 * constructor sets the fields, and the getters return them.
 */
package com.obdevo.nortavel.account.event;

import java.util.ArrayList;

import com.obdevo.nortavel.account.model.Account;

/**
 * 账目列表数据的封装类
 */

public class AccountPage {
    private ArrayList<Account> accounts;
    private boolean hasMore;
    private int page;

    public AccountPage(ArrayList<Account> accounts, boolean hasMore, int page) {
        this.accounts = accounts;
        this.hasMore = hasMore;
        this.page = page;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public ArrayList<Account> getAccounts() {
        return accounts;
    }

    public int getPage() {
        return page;
    }
}
