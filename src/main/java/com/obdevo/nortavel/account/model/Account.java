/*
 * Holds one expense entry as plain mutable fields, each with a getter and a setter, plus identity
 * rules in equals and hashCode. Identity rests on accountsId, compared without regard to case. It
 * falls back to accountDate only when neither side has an id, and hashCode follows the same split
 * so that it stays consistent with equals. No field is checked or derived from another; every
 * value is exactly what was last set.
 */
package com.obdevo.nortavel.account.model;

import com.obdevo.nortavel.reimburse.model.Attachment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One expense entry (账目), as the server sends it and as the editor fills it. Dates of a range
 * (accountsStartData, accountsEndData) hold epoch milliseconds as text, or place names for trips.
 */
public class Account implements Serializable {

    /**
     * Null or empty both count as having no id, and equals then falls back to accountDate.
     */
    private String accountsId;
    /**
     * Also serves as the identity of entries without an id, so two such entries with the same date
     * are equal.
     */
    private String accountDate;
    private int accountsType;
    /**
     * Amounts are primitive doubles, so an amount never set and a real zero both read 0.0.
     */
    private double accountsSumMoney;
    private double accountsSumMoney2;
    private double accountsSumMoney3;
    /**
     * A new entry is in CNY until a currency is chosen; the editor reads it before filling the form.
     */
    private String currency = "CNY";
    /**
     * Null until set, unlike currency, which starts as CNY.
     */
    private String currency2;
    private String currency3;
    private double exchangeRate;
    private double exchangeRate2;
    private String timeOfExchangeRate;
    private double localMoney;
    private double submitMoney;
    private String accountsStartData;
    private String accountsEndData;
    private String accountsDescription;
    private String accountsRemarks;
    private String auditInfo;
    private String city;
    private String depthPath;
    private String departDepthPath;
    private double roadMoney;
    private String roadContent;
    private double accountsMoney;
    private double accountsKilometres;
    private String oid;
    private String invoiceId;
    private String invoiceIdV2;
    private String companyId;
    private String userId;
    private String staffId;
    private String reimburseId;
    /**
     * A primitive boolean, so it reads false until set, unlike the boxed Boolean fields further
     * down.
     */
    private boolean corpAccounts;
    private String corpAccountsNum;
    private String corpAccountsName;
    private String packageId;
    private String costDesc;
    private String accountPolicyId;
    private String subruleId;
    private String subruleInfo;
    private String exceedReasonId;
    private String createdAt;
    private String updatedAt;
    private boolean financialAdjusted;
    private double financialMoney;
    private String financialDescription;
    private String financAdjustor;
    private String financAdjustTime;
    private String trafficNo;
    private String ticket;
    private String invoiceType;
    private String invoiceTypeCode;
    private double tax;
    private double taxRate;
    /**
     * A boxed Boolean, so besides true and false it has a third state, null, until set. Unboxing
     * it into a plain boolean throws NullPointerException while it is null.
     */
    private Boolean taxDeduct;
    private double preTaxTotal;
    private double netPrice;
    private double flightTax;
    private double flightOilTax;
    private double otherPrice;
    private double alteration;
    private double refund;
    private double service;
    /**
     * Boxed like taxDeduct, so serviceAccount and change may also be null.
     */
    private Boolean serviceAccount;
    private Boolean change;
    /**
     * Null until set. The getter hands out this same list, not a copy, so changes made through it
     * alter the entry.
     */
    private ArrayList<AccountCustomer> customerList;
    /**
     * Also handed out as the entry's own list. Serializing an Account succeeds only if the
     * elements of this list and of customerList are serializable too.
     */
    private ArrayList<Attachment> fileRepertories;

    public String getAccountsId() {
        return accountsId;
    }

    /**
     * Changing the id changes the entry's identity in equals and hashCode.
     */
    public void setAccountsId(String accountsId) {
        this.accountsId = accountsId;
    }

    public String getAccountDate() {
        return accountDate;
    }

    /**
     * For an entry without an id, this changes its identity as well.
     */
    public void setAccountDate(String accountDate) {
        this.accountDate = accountDate;
    }

    public int getAccountsType() {
        return accountsType;
    }

    public void setAccountsType(int accountsType) {
        this.accountsType = accountsType;
    }

    public double getAccountsSumMoney() {
        return accountsSumMoney;
    }

    public void setAccountsSumMoney(double accountsSumMoney) {
        this.accountsSumMoney = accountsSumMoney;
    }

    public double getAccountsSumMoney2() {
        return accountsSumMoney2;
    }

    public void setAccountsSumMoney2(double accountsSumMoney2) {
        this.accountsSumMoney2 = accountsSumMoney2;
    }

    public double getAccountsSumMoney3() {
        return accountsSumMoney3;
    }

    public void setAccountsSumMoney3(double accountsSumMoney3) {
        this.accountsSumMoney3 = accountsSumMoney3;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency2() {
        return currency2;
    }

    public void setCurrency2(String currency2) {
        this.currency2 = currency2;
    }

    public String getCurrency3() {
        return currency3;
    }

    public void setCurrency3(String currency3) {
        this.currency3 = currency3;
    }

    public double getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public double getExchangeRate2() {
        return exchangeRate2;
    }

    public void setExchangeRate2(double exchangeRate2) {
        this.exchangeRate2 = exchangeRate2;
    }

    public String getTimeOfExchangeRate() {
        return timeOfExchangeRate;
    }

    public void setTimeOfExchangeRate(String timeOfExchangeRate) {
        this.timeOfExchangeRate = timeOfExchangeRate;
    }

    public double getLocalMoney() {
        return localMoney;
    }

    public void setLocalMoney(double localMoney) {
        this.localMoney = localMoney;
    }

    public double getSubmitMoney() {
        return submitMoney;
    }

    public void setSubmitMoney(double submitMoney) {
        this.submitMoney = submitMoney;
    }

    public String getAccountsStartData() {
        return accountsStartData;
    }

    public void setAccountsStartData(String accountsStartData) {
        this.accountsStartData = accountsStartData;
    }

    public String getAccountsEndData() {
        return accountsEndData;
    }

    public void setAccountsEndData(String accountsEndData) {
        this.accountsEndData = accountsEndData;
    }

    public String getAccountsDescription() {
        return accountsDescription;
    }

    public void setAccountsDescription(String accountsDescription) {
        this.accountsDescription = accountsDescription;
    }

    public String getAccountsRemarks() {
        return accountsRemarks;
    }

    public void setAccountsRemarks(String accountsRemarks) {
        this.accountsRemarks = accountsRemarks;
    }

    public String getAuditInfo() {
        return auditInfo;
    }

    public void setAuditInfo(String auditInfo) {
        this.auditInfo = auditInfo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDepthPath() {
        return depthPath;
    }

    public void setDepthPath(String depthPath) {
        this.depthPath = depthPath;
    }

    public String getDepartDepthPath() {
        return departDepthPath;
    }

    public void setDepartDepthPath(String departDepthPath) {
        this.departDepthPath = departDepthPath;
    }

    public double getRoadMoney() {
        return roadMoney;
    }

    public void setRoadMoney(double roadMoney) {
        this.roadMoney = roadMoney;
    }

    public String getRoadContent() {
        return roadContent;
    }

    public void setRoadContent(String roadContent) {
        this.roadContent = roadContent;
    }

    public double getAccountsMoney() {
        return accountsMoney;
    }

    public void setAccountsMoney(double accountsMoney) {
        this.accountsMoney = accountsMoney;
    }

    public double getAccountsKilometres() {
        return accountsKilometres;
    }

    public void setAccountsKilometres(double accountsKilometres) {
        this.accountsKilometres = accountsKilometres;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getInvoiceIdV2() {
        return invoiceIdV2;
    }

    public void setInvoiceIdV2(String invoiceIdV2) {
        this.invoiceIdV2 = invoiceIdV2;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getReimburseId() {
        return reimburseId;
    }

    public void setReimburseId(String reimburseId) {
        this.reimburseId = reimburseId;
    }

    public boolean isCorpAccounts() {
        return corpAccounts;
    }

    public void setCorpAccounts(boolean corpAccounts) {
        this.corpAccounts = corpAccounts;
    }

    public String getCorpAccountsNum() {
        return corpAccountsNum;
    }

    public void setCorpAccountsNum(String corpAccountsNum) {
        this.corpAccountsNum = corpAccountsNum;
    }

    public String getCorpAccountsName() {
        return corpAccountsName;
    }

    public void setCorpAccountsName(String corpAccountsName) {
        this.corpAccountsName = corpAccountsName;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getCostDesc() {
        return costDesc;
    }

    public void setCostDesc(String costDesc) {
        this.costDesc = costDesc;
    }

    public String getAccountPolicyId() {
        return accountPolicyId;
    }

    public void setAccountPolicyId(String accountPolicyId) {
        this.accountPolicyId = accountPolicyId;
    }

    public String getSubruleId() {
        return subruleId;
    }

    public void setSubruleId(String subruleId) {
        this.subruleId = subruleId;
    }

    public String getSubruleInfo() {
        return subruleInfo;
    }

    public void setSubruleInfo(String subruleInfo) {
        this.subruleInfo = subruleInfo;
    }

    public String getExceedReasonId() {
        return exceedReasonId;
    }

    public void setExceedReasonId(String exceedReasonId) {
        this.exceedReasonId = exceedReasonId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isFinancialAdjusted() {
        return financialAdjusted;
    }

    public void setFinancialAdjusted(boolean financialAdjusted) {
        this.financialAdjusted = financialAdjusted;
    }

    public double getFinancialMoney() {
        return financialMoney;
    }

    public void setFinancialMoney(double financialMoney) {
        this.financialMoney = financialMoney;
    }

    public String getFinancialDescription() {
        return financialDescription;
    }

    public void setFinancialDescription(String financialDescription) {
        this.financialDescription = financialDescription;
    }

    public String getFinancAdjustor() {
        return financAdjustor;
    }

    public void setFinancAdjustor(String financAdjustor) {
        this.financAdjustor = financAdjustor;
    }

    public String getFinancAdjustTime() {
        return financAdjustTime;
    }

    public void setFinancAdjustTime(String financAdjustTime) {
        this.financAdjustTime = financAdjustTime;
    }

    public String getTrafficNo() {
        return trafficNo;
    }

    public void setTrafficNo(String trafficNo) {
        this.trafficNo = trafficNo;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceTypeCode() {
        return invoiceTypeCode;
    }

    public void setInvoiceTypeCode(String invoiceTypeCode) {
        this.invoiceTypeCode = invoiceTypeCode;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
    }

    /**
     * May return null, so compare it with Boolean.TRUE rather than unboxing it.
     */
    public Boolean getTaxDeduct() {
        return taxDeduct;
    }

    public void setTaxDeduct(Boolean taxDeduct) {
        this.taxDeduct = taxDeduct;
    }

    public double getPreTaxTotal() {
        return preTaxTotal;
    }

    public void setPreTaxTotal(double preTaxTotal) {
        this.preTaxTotal = preTaxTotal;
    }

    public double getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(double netPrice) {
        this.netPrice = netPrice;
    }

    public double getFlightTax() {
        return flightTax;
    }

    public void setFlightTax(double flightTax) {
        this.flightTax = flightTax;
    }

    public double getFlightOilTax() {
        return flightOilTax;
    }

    public void setFlightOilTax(double flightOilTax) {
        this.flightOilTax = flightOilTax;
    }

    public double getOtherPrice() {
        return otherPrice;
    }

    public void setOtherPrice(double otherPrice) {
        this.otherPrice = otherPrice;
    }

    public double getAlteration() {
        return alteration;
    }

    public void setAlteration(double alteration) {
        this.alteration = alteration;
    }

    public double getRefund() {
        return refund;
    }

    public void setRefund(double refund) {
        this.refund = refund;
    }

    public double getService() {
        return service;
    }

    public void setService(double service) {
        this.service = service;
    }

    public Boolean getServiceAccount() {
        return serviceAccount;
    }

    public void setServiceAccount(Boolean serviceAccount) {
        this.serviceAccount = serviceAccount;
    }

    public Boolean getChange() {
        return change;
    }

    public ArrayList<AccountCustomer> getCustomerList() {
        return customerList;
    }

    public void setCustomerList(ArrayList<AccountCustomer> customerList) {
        this.customerList = customerList;
    }

    public ArrayList<Attachment> getFileRepertories() {
        return fileRepertories;
    }

    public void setFileRepertories(ArrayList<Attachment> fileRepertories) {
        this.fileRepertories = fileRepertories;
    }

    /**
     * Two entries are the same when their accountsId agree ignoring case; entries without an id
     * match on accountDate. Lists find the server's copy of an edited entry this way.
     */
    @Override
    public boolean equals(Object obj) {
        // The same instance is always equal. This also covers an entry that has neither an id nor
        // an accountDate, which no other object matches.
        if (this == obj) {
            return true;
        }
        // A null obj fails instanceof, so the result is false.
        if (!(obj instanceof Account)) {
            return false;
        }
        Account other = (Account) obj;
        // When both ids are present, case is ignored, so "A1" and "a1" match whatever their dates.
        if (accountsId != null && !accountsId.isEmpty() && other.accountsId != null && !other.accountsId.isEmpty()) {
            return accountsId.equalsIgnoreCase(other.accountsId);
        }
        // Otherwise both entries must lack an id and share a non-null accountDate. An entry with
        // an id and one without never match, even on the same date.
        return (accountsId == null || accountsId.isEmpty()) && (other.accountsId == null || other.accountsId.isEmpty())
                && accountDate != null && accountDate.equals(other.accountDate);
    }

    @Override
    public int hashCode() {
        // Mirrors equals: "A1" and "a1" both hash as "a1".hashCode(). Changing accountsId or
        // accountDate on an entry held in a HashSet, or used as a HashMap key, changes its hash,
        // so take it out before the change and put it back after.
        if (accountsId != null && !accountsId.isEmpty()) {
            return accountsId.toLowerCase().hashCode();
        }
        // Without an id, the hash comes from accountDate, or is 0 when that is null. An empty id
        // also lands here, in line with equals, which treats an empty id as missing.
        return accountDate == null ? 0 : accountDate.hashCode();
    }
}
