/*
 * Serializable bean for one payment line: the staff id, payment type, bank card and amounts. Each
 * TYPE_ int is paired with a display-name String, while the type field stores only the int.
 */
package com.obdevo.nortavel.reimburse.model;

import com.obdevo.nortavel.company.BankCard;

import java.io.Serializable;

public class PaymentDetail implements Serializable {

    private static final long serialVersionUID = -7601251907297381058L;
    public static final int TYPE_CASH = 0;
    public static final String TYPE_CASH_NAME = "现金/个人卡";
    public static final int TYPE_BUSINESS_CARD = 1;
    public static final String TYPE_BUSINESS_CARD_NAME = "公务卡";
    public static final int TYPE_BORROW_MONEY = 2;
    public static final String TYPE_BORROW_MONEY_NAME = "冲借款";

    private String staffId;
    /**
     * Serializing this object also serializes bankCard, so it fails with NotSerializableException
     * unless the field is null or BankCard is Serializable.
     */
    private BankCard bankCard;
    /**
     * An int defaults to 0, so an unset PaymentDetail reads as TYPE_CASH.
     */
    private int type;
    private double subtotal;
    /**
     * Stored separately from subtotal; setting it changes neither subtotal nor financialAdjusted,
     * which callers must set themselves.
     */
    private double financialMoney;
    private boolean financialAdjusted = false;
    private String remark;

    public BankCard getBankCard() {
        return bankCard;
    }

    public double getFinancialMoney() {
        return financialMoney;
    }

    public String getRemark() {
        return remark;
    }

    public String getStaffId() {
        return staffId;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public int getType() {
        return type;
    }

    public boolean isFinancialAdjusted() {
        return financialAdjusted;
    }

    public void setBankCard(BankCard bankCard) {
        this.bankCard = bankCard;
    }

    public void setFinancialAdjusted(boolean financialAdjusted) {
        this.financialAdjusted = financialAdjusted;
    }

    public void setFinancialMoney(double financialMoney) {
        this.financialMoney = financialMoney;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public void setType(int type) {
        this.type = type;
    }
}
