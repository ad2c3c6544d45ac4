/*
 * Serializable pair that links an Account record with the InvoiceOcr result recognised for it,
 * holding both as plain settable references with no checks.
 */
package com.obdevo.nortavel.camera.entity;

import com.obdevo.nortavel.account.model.Account;

import java.io.Serializable;

/*******
 * 花费记录和对应的发票
 */
public class AccountInvoice implements Serializable {

    private static final long serialVersionUID = 8560530030789534828L;

    private Account account;

    private InvoiceOcr invoice;

    public Account getAccount() {
        return account;
    }

    public InvoiceOcr getInvoice() {
        return invoice;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setInvoice(InvoiceOcr invoice) {
        this.invoice = invoice;
    }


}
