package com.obdevo.nortavel.company;

/**
 * One contact entry of a company, e.g. the shared mailbox for receipts.
 */
public class CompanyInfo {

    private String infoTitle;
    private String contactEmail;

    public String getInfoTitle() {
        return infoTitle;
    }

    public String getContactEmail() {
        return contactEmail;
    }
}
