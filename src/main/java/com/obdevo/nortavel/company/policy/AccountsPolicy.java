/*
 * Serializable value object for one accounts policy entry. It holds ids, type codes, a display
 * name, limits, dates kept as strings, and lists of included and excluded account types, with
 * plain getters and setters. Natural ordering puts higher sort values first. Equality and hashing
 * rest only on accountsPolicyId, so two instances with the same id are equal whatever their other
 * fields. List fields are stored and returned as given, with no copying, so callers share them
 * with the object.
 */
package com.obdevo.nortavel.company.policy;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

public class AccountsPolicy implements Serializable, Comparable<AccountsPolicy> {

    /**
     * Fixed so that serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -4864277674456256226L;

    private String accountsPolicyId;
    private int accountsType;
    private String accountsTypeName;
    private int applyState;
    private ArrayList<String> businessPurposesIds;
    private String cityPackageId;
    private String createdAt;
    /**
     * A newly constructed instance starts with "CNY"; within this class only setCurrency changes
     * it.
     */
    private String currency = "CNY";
    private String displayName;
    private ArrayList<Integer> excludeAccountsType;
    private ArrayList<Integer> includeAccountsType;
    /**
     * maxStandard and sort are boxed, so they can hold null, unlike value and the int fields,
     * which default to 0.
     */
    private Double maxStandard;
    private int policyType;
    private String reimbursePolicyId;
    private ArrayList<String> seatList;
    /**
     * New instances start as selectable.
     */
    private boolean selectable = true;
    private Integer sort;
    private String unitType;
    private String updatedAt;
    private double value;

    /**
     * The operands are swapped to give descending order: with this.sort 3 and another.sort 5, the
     * result is 5.compareTo(3) = 1, so the entry with sort 5 sorts first.
     */
    @Override
    public int compareTo(@NonNull AccountsPolicy another) {
        return another.sort.compareTo(this.sort);
    }

    @Override
    public boolean equals(Object obj) {

        // Only another AccountsPolicy is compared by id; any other object falls back to Object
        // identity through super.equals.
        return obj instanceof AccountsPolicy
                ? this.accountsPolicyId.equals(((AccountsPolicy) obj).accountsPolicyId)
                : super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: derived from accountsPolicyId only.
        return accountsPolicyId != null ? accountsPolicyId.hashCode() : 0;
    }

    public String getAccountsPolicyId() {
        return accountsPolicyId;
    }

    public int getAccountsType() {
        return accountsType;
    }

    public String getAccountsTypeName() {
        return accountsTypeName;
    }

    public int getApplyState() {
        return applyState;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    public ArrayList<String> getBusinessPurposesIds() {
        return businessPurposesIds;
    }

    public String getCityPackageId() {
        return cityPackageId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ArrayList<Integer> getExcludeAccountsType() {
        return excludeAccountsType;
    }

    public ArrayList<Integer> getIncludeAccountsType() {
        return includeAccountsType;
    }

    public Double getMaxStandard() {
        return maxStandard;
    }

    public int getPolicyType() {
        return policyType;
    }

    public String getReimbursePolicyId() {
        return reimbursePolicyId;
    }

    public ArrayList<String> getSeatList() {
        return seatList;
    }

    public Integer getSort() {
        return sort;
    }

    public String getUnitType() {
        return unitType;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public double getValue() {
        return value;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setAccountsPolicyId(String accountsPolicyId) {
        this.accountsPolicyId = accountsPolicyId;
    }

    public void setAccountsType(int accountsType) {
        this.accountsType = accountsType;
    }

    public void setAccountsTypeName(String accountsTypeName) {
        this.accountsTypeName = accountsTypeName;
    }

    public void setApplyState(int applyState) {
        this.applyState = applyState;
    }

    /**
     * Keeps the given list without copying; later changes by the caller are seen here.
     */
    public void setBusinessPurposesIds(ArrayList<String> businessPurposesIds) {
        this.businessPurposesIds = businessPurposesIds;
    }

    public void setCityPackageId(String cityPackageId) {
        this.cityPackageId = cityPackageId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setExcludeAccountsType(ArrayList<Integer> excludeAccountsType) {
        this.excludeAccountsType = excludeAccountsType;
    }

    public void setIncludeAccountsType(ArrayList<Integer> includeAccountsType) {
        this.includeAccountsType = includeAccountsType;
    }

    public void setMaxStandard(Double maxStandard) {
        this.maxStandard = maxStandard;
    }

    public void setPolicyType(int policyType) {
        this.policyType = policyType;
    }

    public void setReimbursePolicyId(String reimbursePolicyId) {
        this.reimbursePolicyId = reimbursePolicyId;
    }

    public void setSeatList(ArrayList<String> seatList) {
        this.seatList = seatList;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
