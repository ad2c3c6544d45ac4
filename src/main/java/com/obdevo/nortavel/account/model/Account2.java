package com.obdevo.nortavel.account.model;

import android.text.TextUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.v;

/**
 * Realm model for one account entry. Public getters read through the single-letter accessors
 * below, not the fields, so an overriding subclass such as a Realm proxy supplies the stored
 * value. Setters exist only as those overrides; there are no public setX methods.
 */
public class Account2 extends RealmObject implements v{
    private RealmList<TravellerSelection> items;
    private String category;

    private String bankName;
    private String bankAccount;
    private String paymentMethod;
    private String paymentId;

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
     * verified and locked are boxed, so they can hold null as well as true or false. Unboxing a
     * null from getVerified or getLocked throws NullPointerException.
     */
    private Boolean verified;
    private Boolean locked;
    private String label;

    private boolean draft;
    private double fee;
    private String note;
    /**
     * accountsId is the main identity key in equals and hashCode. accountDate takes its place when
     * accountsId is null or empty.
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

    public Account2(){
        // Managed instances are Realm proxies and need their object context injected before
        // anything else in construction.
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        invoiceNo = "CNY";
        // A new entry starts as a non-draft with a zero fee and a zero tax rate.
        draft = false;
        fee = 0.00;
        taxRate = 0.00;
    }

    public boolean isDraft(){
        return this.aG();
    }

    public String getCategory(){
        return this.aI();
    }

    public double getExchangeRate(){
        return this.aJ();
    }

    public double getTaxRate(){
        return this.aK();
    }

    public double getServiceFee(){
        return this.aL();
    }

    public String getBankName(){
        return this.aM();
    }

    public String getBankAccount(){
        return this.aN();
    }

    public String getPaymentMethod(){
        return this.aO();
    }

    public String getPaymentId(){
        return this.aP();
    }

    public double getBudget(){
        return this.aQ();
    }

    public double getBalance(){
        return this.aR();
    }

    public double getLimit(){
        return this.aS();
    }

    public double getActualAmount(){
        return this.aT();
    }

    public double getRefund(){
        return this.aU();
    }

    public double getDeposit(){
        return this.aV();
    }

    public double getSettlement(){
        return this.aW();
    }

    public Boolean getVerified(){
        return this.aX();
    }

    public Boolean getLocked(){
        return this.aY();
    }

    public String getLabel(){
        return this.Z();
    }

    public String getSourceName(){
        return this.aa();
    }

    public double getScore(){
        return this.ab();
    }

    public double getWeight(){
        return this.ac();
    }

    public String getSourceType(){
        return this.ad();
    }

    public String getSourceId(){
        return this.ae();
    }

    public String getAccountsId(){
        return this.af();
    }

    /**
     * Only comparisons with Account are special-cased. Two entries match when both have a
     * non-empty accountsId and the ids agree ignoring case, so "A1" equals "a1". If neither has an
     * id, they match on equal accountDate. If one side has an id and the other does not, they
     * never match. Any other type falls back to the superclass.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Account){
            if(!TextUtils.isEmpty(af())&&!TextUtils.isEmpty(((Account)obj).getAccountsId()))
                return af().equalsIgnoreCase(((Account)obj).getAccountsId());
            // This is reached only when at least one id is empty. The date check runs only when
            // both are empty, and it then needs this entry's accountDate to be non-null.
            if(TextUtils.isEmpty(af())&&TextUtils.isEmpty(((Account)obj).getAccountsId())&&aj().equals(((Account)obj).getAccountDate()))
                return true;
            return false;
        }else
            return super.equals(obj);
    }

    public String getExpenseName() {return ag();}

    /**
     * Like every setter here, this writes only the backing field, with no checks. Null, empty and
     * negative values are stored as given.
     */
    @Override
    public void A(String s) {
        paymentMethod = s;
    }

    public String getExpenseType() {return ah();}

    @Override
    public void B(String s) {
        paymentId = s;
    }

    public int getStatus() {return ai();}

    public String getAccountDate() {return aj();}

    public double getAmount() {return ak();}

    public String getCurrency() {return al();}

    public double getTaxAmount() {return am();}

    public double getDiscount() {return an();}

    public String getInvoiceNo() {return ao();}

    public String getInvoiceTitle() {return ap();}

    public String getInvoiceUrl() {return aq();}

    public boolean isReimbursed() {return ar();}

    public String getTripId() {return as();}

    public String getTravellerId() {return at();}

    public String getDepartmentId() {return au();}

    public String getCostCenter() {return av();}

    public String getProjectId() {return aw();}

    public String getAttachment() {return ax();}

    public String getAttachmentUrl() {return ay();}

    public double getTotalAmount() {return az();}

    public String getCity() {return aE();}

    public String getPayerName() {return aA();}

    public String getPayerId() {return aB();}

    public String getPayerPhone() {return aC();}

    /**
     * Nothing in this class initialises items, so on an unmanaged instance this returns null until
     * a list is set.
     */
    public RealmList<TravellerSelection> getItems() {return aD();}

    @Override
    public String Z() {
        return label;
    }

    public String getNote() {
        return aF();
    }

    @Override
    public void a(double d) {
        score=d;
    }

    @Override
    public void a(int i) {
        status = i;
    }

    @Override
    public void a(Boolean b) {
        verified = b;
    }

    @Override
    public void a(String s) {
        label = s;
    }

    @Override
    public void a(boolean b) {
        reimbursed = b;
    }

    @Override
    public String aA() {
        return payerName;
    }

    @Override
    public String aB() {
        return payerId;
    }

    @Override
    public String aC() {
        return payerPhone;
    }

    @Override
    public RealmList aD() {
        return items;
    }

    @Override
    public String aE() {
        return city;
    }

    @Override
    public String aF() {
        return note;
    }

    @Override
    public boolean aG() {
        return draft;
    }

    @Override
    public double aH() {
        return fee;
    }

    @Override
    public String aI() {
        return category;
    }

    @Override
    public double aJ() {
        return exchangeRate;
    }

    @Override
    public double aK() {
        return taxRate;
    }

    @Override
    public double aL() {
        return serviceFee;
    }

    @Override
    public String aM() {
        return bankName;
    }

    @Override
    public String aN() {
        return bankAccount;
    }

    @Override
    public String aO() {
        return paymentMethod;
    }

    @Override
    public String aP() {
        return paymentId;
    }

    @Override
    public double aQ() {
        return budget;
    }

    @Override
    public double aR() {
        return balance;
    }

    @Override
    public double aS() {
        return limit;
    }

    @Override
    public double aT() {
        return actualAmount;
    }

    @Override
    public double aU() {
        return refund;
    }

    @Override
    public double aV() {
        return deposit;
    }

    @Override
    public double aW() {
        return settlement;
    }

    @Override
    public Boolean aX() {
        return verified;
    }

    @Override
    public Boolean aY() {
        return locked;
    }

    @Override
    public String aa() {
        return sourceName;
    }

    @Override
    public double ab() {
        return score;
    }

    @Override
    public double ac() {
        return weight;
    }

    @Override
    public String ad() {
        return sourceType;
    }

    @Override
    public String ae() {
        return sourceId;
    }

    @Override
    public String af() {
        return accountsId;
    }

    @Override
    public String ag() {
        return expenseName;
    }

    @Override
    public String ah() {
        return expenseType;
    }

    @Override
    public int ai() {
        return status;
    }

    @Override
    public String aj() {
        return accountDate;
    }

    @Override
    public double ak() {
        return amount;
    }

    @Override
    public String al() {
        return currency;
    }

    @Override
    public double am() {
        return taxAmount;
    }

    @Override
    public double an() {
        return discount;
    }

    @Override
    public String ao() {
        return invoiceNo;
    }

    @Override
    public String ap() {
        return invoiceTitle;
    }

    @Override
    public String aq() {
        return invoiceUrl;
    }

    @Override
    public boolean ar() {
        return reimbursed;
    }

    @Override
    public String as() {
        return tripId;
    }

    @Override
    public String at() {
        return travellerId;
    }

    @Override
    public String au() {
        return departmentId;
    }

    @Override
    public String av() {
        return costCenter;
    }

    @Override
    public String aw() {
        return projectId;
    }

    @Override
    public String ax() {
        return attachment;
    }

    @Override
    public String ay() {
        return attachmentUrl;
    }

    @Override
    public double az() {
        return totalAmount;
    }

    @Override
    public void b(double d) {
        weight = d;
    }

    @Override
    public void b(Boolean b) {
        locked = b;
    }

    @Override
    public void b(String s) {
        sourceName = s;
    }

    @Override
    public void b(boolean b) {
        draft = b;
    }

    @Override
    public void c(double d) {
        amount = d;
    }

    @Override
    public void c(String s) {
        sourceType = s;
    }

    @Override
    public void d(double d) {
        taxAmount = d;
    }

    @Override
    public void d(String s) {
        sourceId = s;
    }

    @Override
    public void e(double d) {
        discount = d;
    }

    @Override
    public void e(String s) {
        expenseName = s;
    }

    @Override
    public void f(double d) {
        totalAmount = d;
    }

    @Override
    public void f(String s) {
        expenseType = s;
    }

    @Override
    public void g(double d) {
        fee = d;
    }

    @Override
    public void g(String s) {
        accountDate = s;
    }

    @Override
    public void h(double d) {
        exchangeRate = d;
    }

    @Override
    public void h(String s) {
        currency = s;
    }

    /**
     * Hashes accountsId when it is non-empty, otherwise accountDate. For example, an id of "a1"
     * gives "a1".hashCode(). With no id, accountDate must be non-null or this throws.
     */
    @Override
    public int hashCode() {
        return (!TextUtils.isEmpty(af())?af():aj()).hashCode();
    }

    @Override
    public void i(double d) {
        taxRate = d;
    }

    @Override
    public void i(String s) {
        invoiceNo = s;
    }

    @Override
    public void j(double d) {
        serviceFee = d;
    }

    @Override
    public void j(String s) {
        invoiceTitle = s;
    }

    @Override
    public void k(double d) {
        budget = d;
    }

    @Override
    public void k(String s) {
        invoiceUrl = s;
    }

    @Override
    public void l(double d) {
        balance = d;
    }

    @Override
    public void l(String s) {
        tripId = s;
    }

    @Override
    public void m(double d) {
        limit = d;
    }

    @Override
    public void m(String s) {
        travellerId = s;
    }

    @Override
    public void n(double d) {
        actualAmount = d;
    }

    @Override
    public void n(String s) {
        departmentId = s;
    }

    @Override
    public void o(double d) {
        refund = d;
    }

    @Override
    public void o(String s) {
        costCenter = s;
    }

    @Override
    public void p(double d) {
        deposit = d;
    }

    @Override
    public void p(String s) {
        projectId = s;
    }

    @Override
    public void q(double d) {
        settlement = d;
    }

    @Override
    public void q(String s) {
        attachment = s;
    }

    @Override
    public void r(String s) {
        attachmentUrl = s;
    }

    @Override
    public void s(String s) {
        payerName = s;
    }

    @Override
    public void t(String s) {
        payerId = s;
    }

    @Override
    public void u(String s) {
        payerPhone = s;
    }

    @Override
    public void v(String s) {
        city = s;
    }

    @Override
    public void w(String s) {
        note = s;
    }

    @Override
    public void x(String s) {
        category = s;
    }

    @Override
    public void y(String s) {
        bankName = s;
    }

    @Override
    public void z(String s) {
        bankAccount = s;
    }
}
