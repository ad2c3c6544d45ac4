/*
 * Describes one stored account entry: amounts and rates, invoice and payment details, source,
 * payer and trip references, and a list of TravellerSelection items that each point at a
 * Traveller. A plain instance keeps every value in its private fields. The constructor sets a few
 * defaults, and realmSet$ calls replace them later. Identity for equals and hashCode rests on
 * accountsId, and falls back to accountDate when the id is empty. HashSet and HashMap lookups of
 * entries use that same identity.
 */
package com.obdevo.nortavel.account.model;

import android.text.TextUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.Account2RealmProxyInterface;

/**
 * Realm model for one account entry. Public getters read through the realmGet$ and realmSet$ accessors
 * below, not the fields, so an overriding subclass such as a Realm proxy supplies the stored
 * value. Setters exist only as those overrides; there are no public setX methods.
 */
public class Account2 extends RealmObject implements Account2RealmProxyInterface {
    /**
     * Each TravellerSelection pairs a name and a selected flag with a Traveller. Nothing in this
     * class assigns the field, so on a plain instance getItems returns null.
     */
    private RealmList<TravellerSelection> items;
    private String category;

    private String bankName;
    private String bankAccount;
    private String paymentMethod;
    private String paymentId;

    /**
     * Plain int, so 0 until realmSet$status stores another value.
     */
    private int status;

    private double exchangeRate;
    private double taxRate;
    private double serviceFee;

    private double budget;
    private double balance;
    private double limit;
    private double actualAmount;
    private double refund;
    private double deposit;
    private double settlement;

    /**
     * Boxed, unlike draft and reimbursed, so verified and locked can be null when never set.
     * getVerified and getLocked then return null, and unboxing that result into a boolean throws
     * NullPointerException.
     */
    private Boolean verified;
    private Boolean locked;
    private String label;

    private boolean draft;
    /**
     * fee has no public getter in this class; it can be read only through realmGet$fee.
     */
    private double fee;
    private String note;
    /**
     * accountsId and accountDate together form the identity used by equals and hashCode. The
     * constructor assigns neither, so both start as null on a plain instance.
     */
    private String accountsId;
    private String accountDate;
    private double amount;
    private double taxAmount;
    private double discount;
    private String currency;
    private String tripId;
    private String travellerId;
    private String costCenter;
    private String projectId;
    private String expenseType;
    private String expenseName;
    private String invoiceNo;
    private String invoiceTitle;
    private String invoiceUrl;
    private String sourceName;
    private boolean reimbursed;
    private String departmentId;
    private String attachment;
    private double totalAmount;
    private String attachmentUrl;

    private String sourceId;
    private String sourceType;
    private double weight;
    private double score;
    private String payerName;
    private String payerId;
    private String payerPhone;
    private String city;

    /**
     * Runs for plain instances and Realm proxy subclasses alike. Only a proxy takes the injection
     * branch, and it does so before the default assignments below.
     */
    public Account2(){
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        // Defaults go straight into the fields, not through realmSet$, so a subclass override of
        // those setters is not called for them. Only invoiceNo, draft, fee and taxRate get values
        // here. Currency and every other field keep Java defaults: null, 0 or false.
        invoiceNo = "CNY";
        draft = false;
        fee = 0.00;
        taxRate = 0.00;
    }

    /**
     * False on a freshly built plain instance until realmSet$draft(true) runs.
     */
    public boolean isDraft(){
        return this.realmGet$draft();
    }

    public String getCategory(){
        return this.realmGet$category();
    }

    public double getExchangeRate(){
        return this.realmGet$exchangeRate();
    }

    /**
     * Starts at 0.0 from the constructor until realmSet$taxRate replaces it.
     */
    public double getTaxRate(){
        return this.realmGet$taxRate();
    }

    public double getServiceFee(){
        return this.realmGet$serviceFee();
    }

    public String getBankName(){
        return this.realmGet$bankName();
    }

    public String getBankAccount(){
        return this.realmGet$bankAccount();
    }

    public String getPaymentMethod(){
        return this.realmGet$paymentMethod();
    }

    public String getPaymentId(){
        return this.realmGet$paymentId();
    }

    public double getBudget(){
        return this.realmGet$budget();
    }

    public double getBalance(){
        return this.realmGet$balance();
    }

    public double getLimit(){
        return this.realmGet$limit();
    }

    public double getActualAmount(){
        return this.realmGet$actualAmount();
    }

    public double getRefund(){
        return this.realmGet$refund();
    }

    public double getDeposit(){
        return this.realmGet$deposit();
    }

    public double getSettlement(){
        return this.realmGet$settlement();
    }

    public Boolean getVerified(){
        return this.realmGet$verified();
    }

    public Boolean getLocked(){
        return this.realmGet$locked();
    }

    public String getLabel(){
        return this.realmGet$label();
    }

    public String getSourceName(){
        return this.realmGet$sourceName();
    }

    public double getScore(){
        return this.realmGet$score();
    }

    public double getWeight(){
        return this.realmGet$weight();
    }

    public String getSourceType(){
        return this.realmGet$sourceType();
    }

    public String getSourceId(){
        return this.realmGet$sourceId();
    }

    /**
     * equals reads the receiving side through realmGet$accountsId but the other side through this
     * getter. Both return the same field here, so overriding only one of them makes the two sides
     * of a comparison disagree.
     */
    public String getAccountsId(){
        return this.realmGet$accountsId();
    }

    /**
     * Only comparisons with Account2 are special-cased. Two entries match when both have a
     * non-empty accountsId and the ids agree ignoring case, so "A1" equals "a1". If neither has an
     * id, they match on equal accountDate. If one side has an id and the other does not, they
     * never match. Any other type falls back to the superclass.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) takes the superclass branch. A subclass
        // instance, such as a proxy, passes the check.
        if (obj instanceof Account2){
            // TextUtils.isEmpty counts null and "" alike as missing, so a null id and an empty id
            // behave the same in every branch below.
            if(!TextUtils.isEmpty(realmGet$accountsId())&&!TextUtils.isEmpty(((Account2)obj).getAccountsId()))
                return realmGet$accountsId().equalsIgnoreCase(((Account2)obj).getAccountsId());
            // Example: both ids null with dates "d1" and "d1" gives true; dates "d1" and "d2" fall
            // through to false.
            if(TextUtils.isEmpty(realmGet$accountsId())&&TextUtils.isEmpty(((Account2)obj).getAccountsId())&&realmGet$accountDate().equals(((Account2)obj).getAccountDate()))
                return true;
            // Reached when exactly one side has an id, or when neither does and the dates differ.
            return false;
        }else
            return super.equals(obj);
    }

    public String getExpenseName() {return realmGet$expenseName();}

    @Override
    public void realmSet$paymentMethod(String s) {
        paymentMethod = s;
    }

    public String getExpenseType() {return realmGet$expenseType();}

    @Override
    public void realmSet$paymentId(String s) {
        paymentId = s;
    }

    public int getStatus() {return realmGet$status();}

    /**
     * equals reads the other entry's date through this getter when neither side has an id.
     */
    public String getAccountDate() {return realmGet$accountDate();}

    public double getAmount() {return realmGet$amount();}

    /**
     * Null until realmSet$currency runs, because the constructor sets no currency.
     */
    public String getCurrency() {return realmGet$currency();}

    public double getTaxAmount() {return realmGet$taxAmount();}

    public double getDiscount() {return realmGet$discount();}

    /**
     * A new plain instance returns the constructor's default here until realmSet$invoiceNo
     * replaces it.
     */
    public String getInvoiceNo() {return realmGet$invoiceNo();}

    public String getInvoiceTitle() {return realmGet$invoiceTitle();}

    public String getInvoiceUrl() {return realmGet$invoiceUrl();}

    /**
     * Primitive, so false when never set, unlike the boxed verified flag, which can be null.
     */
    public boolean isReimbursed() {return realmGet$reimbursed();}

    public String getTripId() {return realmGet$tripId();}

    public String getTravellerId() {return realmGet$travellerId();}

    public String getDepartmentId() {return realmGet$departmentId();}

    public String getCostCenter() {return realmGet$costCenter();}

    public String getProjectId() {return realmGet$projectId();}

    public String getAttachment() {return realmGet$attachment();}

    public String getAttachmentUrl() {return realmGet$attachmentUrl();}

    /**
     * Returned as stored; nothing here derives it from amount, taxAmount or discount.
     */
    public double getTotalAmount() {return realmGet$totalAmount();}

    public String getCity() {return realmGet$city();}

    public String getPayerName() {return realmGet$payerName();}

    public String getPayerId() {return realmGet$payerId();}

    public String getPayerPhone() {return realmGet$payerPhone();}

    /**
     * realmGet$items returns a raw RealmList, so this return relies on an unchecked conversion to
     * RealmList<TravellerSelection>. The element type is not checked at runtime.
     */
    public RealmList<TravellerSelection> getItems() {return realmGet$items();}

    @Override
    public String realmGet$label() {
        return label;
    }

    public String getNote() {
        return realmGet$note();
    }

    @Override
    public void realmSet$score(double d) {
        score=d;
    }

    @Override
    public void realmSet$status(int i) {
        status = i;
    }

    @Override
    public void realmSet$verified(Boolean b) {
        verified = b;
    }

    @Override
    public void realmSet$label(String s) {
        label = s;
    }

    @Override
    public void realmSet$reimbursed(boolean b) {
        reimbursed = b;
    }

    @Override
    public String realmGet$payerName() {
        return payerName;
    }

    @Override
    public String realmGet$payerId() {
        return payerId;
    }

    @Override
    public String realmGet$payerPhone() {
        return payerPhone;
    }

    @Override
    public RealmList realmGet$items() {
        return items;
    }

    @Override
    public String realmGet$city() {
        return city;
    }

    @Override
    public String realmGet$note() {
        return note;
    }

    @Override
    public boolean realmGet$draft() {
        return draft;
    }

    @Override
    public double realmGet$fee() {
        return fee;
    }

    @Override
    public String realmGet$category() {
        return category;
    }

    @Override
    public double realmGet$exchangeRate() {
        return exchangeRate;
    }

    @Override
    public double realmGet$taxRate() {
        return taxRate;
    }

    @Override
    public double realmGet$serviceFee() {
        return serviceFee;
    }

    @Override
    public String realmGet$bankName() {
        return bankName;
    }

    @Override
    public String realmGet$bankAccount() {
        return bankAccount;
    }

    @Override
    public String realmGet$paymentMethod() {
        return paymentMethod;
    }

    @Override
    public String realmGet$paymentId() {
        return paymentId;
    }

    @Override
    public double realmGet$budget() {
        return budget;
    }

    @Override
    public double realmGet$balance() {
        return balance;
    }

    @Override
    public double realmGet$limit() {
        return limit;
    }

    @Override
    public double realmGet$actualAmount() {
        return actualAmount;
    }

    @Override
    public double realmGet$refund() {
        return refund;
    }

    @Override
    public double realmGet$deposit() {
        return deposit;
    }

    @Override
    public double realmGet$settlement() {
        return settlement;
    }

    @Override
    public Boolean realmGet$verified() {
        return verified;
    }

    @Override
    public Boolean realmGet$locked() {
        return locked;
    }

    @Override
    public String realmGet$sourceName() {
        return sourceName;
    }

    @Override
    public double realmGet$score() {
        return score;
    }

    @Override
    public double realmGet$weight() {
        return weight;
    }

    @Override
    public String realmGet$sourceType() {
        return sourceType;
    }

    @Override
    public String realmGet$sourceId() {
        return sourceId;
    }

    /**
     * equals and hashCode call this directly for the receiving object, so an override here decides
     * that side's identity.
     */
    @Override
    public String realmGet$accountsId() {
        return accountsId;
    }

    @Override
    public String realmGet$expenseName() {
        return expenseName;
    }

    @Override
    public String realmGet$expenseType() {
        return expenseType;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    /**
     * hashCode falls back to this value whenever accountsId is null or empty.
     */
    @Override
    public String realmGet$accountDate() {
        return accountDate;
    }

    @Override
    public double realmGet$amount() {
        return amount;
    }

    @Override
    public String realmGet$currency() {
        return currency;
    }

    @Override
    public double realmGet$taxAmount() {
        return taxAmount;
    }

    @Override
    public double realmGet$discount() {
        return discount;
    }

    @Override
    public String realmGet$invoiceNo() {
        return invoiceNo;
    }

    @Override
    public String realmGet$invoiceTitle() {
        return invoiceTitle;
    }

    @Override
    public String realmGet$invoiceUrl() {
        return invoiceUrl;
    }

    @Override
    public boolean realmGet$reimbursed() {
        return reimbursed;
    }

    @Override
    public String realmGet$tripId() {
        return tripId;
    }

    @Override
    public String realmGet$travellerId() {
        return travellerId;
    }

    @Override
    public String realmGet$departmentId() {
        return departmentId;
    }

    @Override
    public String realmGet$costCenter() {
        return costCenter;
    }

    @Override
    public String realmGet$projectId() {
        return projectId;
    }

    @Override
    public String realmGet$attachment() {
        return attachment;
    }

    @Override
    public String realmGet$attachmentUrl() {
        return attachmentUrl;
    }

    @Override
    public double realmGet$totalAmount() {
        return totalAmount;
    }

    @Override
    public void realmSet$weight(double d) {
        weight = d;
    }

    /**
     * Accepts null, which getLocked then returns unchanged.
     */
    @Override
    public void realmSet$locked(Boolean b) {
        locked = b;
    }

    @Override
    public void realmSet$sourceName(String s) {
        sourceName = s;
    }

    /**
     * The only write path that changes the false set in the constructor.
     */
    @Override
    public void realmSet$draft(boolean b) {
        draft = b;
    }

    @Override
    public void realmSet$amount(double d) {
        amount = d;
    }

    @Override
    public void realmSet$sourceType(String s) {
        sourceType = s;
    }

    @Override
    public void realmSet$taxAmount(double d) {
        taxAmount = d;
    }

    @Override
    public void realmSet$sourceId(String s) {
        sourceId = s;
    }

    @Override
    public void realmSet$discount(double d) {
        discount = d;
    }

    @Override
    public void realmSet$expenseName(String s) {
        expenseName = s;
    }

    /**
     * Stores the total as given; amount, taxAmount and discount are left unchanged.
     */
    @Override
    public void realmSet$totalAmount(double d) {
        totalAmount = d;
    }

    @Override
    public void realmSet$expenseType(String s) {
        expenseType = s;
    }

    /**
     * Replaces the 0.0 default. Read it back through realmGet$fee, since fee has no public getter.
     */
    @Override
    public void realmSet$fee(double d) {
        fee = d;
    }

    /**
     * When accountsId is empty this value is the hash key. Changing it on an entry already in a
     * HashSet, or used as a HashMap key, leaves the entry filed under the old hash, and lookups
     * for it then miss.
     */
    @Override
    public void realmSet$accountDate(String s) {
        accountDate = s;
    }

    @Override
    public void realmSet$exchangeRate(double d) {
        exchangeRate = d;
    }

    @Override
    public void realmSet$currency(String s) {
        currency = s;
    }

    /**
     * Hashes the key that equals checks first: accountsId when non-empty, otherwise accountDate.
     * Example: accountsId "" and accountDate "d1" give "d1".hashCode().
     */
    @Override
    public int hashCode() {
        return (!TextUtils.isEmpty(realmGet$accountsId())?realmGet$accountsId():realmGet$accountDate()).hashCode();
    }

    /**
     * Overwrites the 0.0 from the constructor; taxAmount and the other amounts are not recomputed
     * from it.
     */
    @Override
    public void realmSet$taxRate(double d) {
        taxRate = d;
    }

    /**
     * Replaces the default the constructor put in invoiceNo.
     */
    @Override
    public void realmSet$invoiceNo(String s) {
        invoiceNo = s;
    }

    @Override
    public void realmSet$serviceFee(double d) {
        serviceFee = d;
    }

    @Override
    public void realmSet$invoiceTitle(String s) {
        invoiceTitle = s;
    }

    @Override
    public void realmSet$budget(double d) {
        budget = d;
    }

    @Override
    public void realmSet$invoiceUrl(String s) {
        invoiceUrl = s;
    }

    @Override
    public void realmSet$balance(double d) {
        balance = d;
    }

    @Override
    public void realmSet$tripId(String s) {
        tripId = s;
    }

    @Override
    public void realmSet$limit(double d) {
        limit = d;
    }

    @Override
    public void realmSet$travellerId(String s) {
        travellerId = s;
    }

    @Override
    public void realmSet$actualAmount(double d) {
        actualAmount = d;
    }

    @Override
    public void realmSet$departmentId(String s) {
        departmentId = s;
    }

    @Override
    public void realmSet$refund(double d) {
        refund = d;
    }

    @Override
    public void realmSet$costCenter(String s) {
        costCenter = s;
    }

    @Override
    public void realmSet$deposit(double d) {
        deposit = d;
    }

    @Override
    public void realmSet$projectId(String s) {
        projectId = s;
    }

    @Override
    public void realmSet$settlement(double d) {
        settlement = d;
    }

    @Override
    public void realmSet$attachment(String s) {
        attachment = s;
    }

    @Override
    public void realmSet$attachmentUrl(String s) {
        attachmentUrl = s;
    }

    @Override
    public void realmSet$payerName(String s) {
        payerName = s;
    }

    @Override
    public void realmSet$payerId(String s) {
        payerId = s;
    }

    @Override
    public void realmSet$payerPhone(String s) {
        payerPhone = s;
    }

    @Override
    public void realmSet$city(String s) {
        city = s;
    }

    @Override
    public void realmSet$note(String s) {
        note = s;
    }

    @Override
    public void realmSet$category(String s) {
        category = s;
    }

    @Override
    public void realmSet$bankName(String s) {
        bankName = s;
    }

    @Override
    public void realmSet$bankAccount(String s) {
        bankAccount = s;
    }
}
