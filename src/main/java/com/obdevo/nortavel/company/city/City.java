/*
 * Holds one city as plain Serializable data: ids linking it to its company and city package, its
 * names, its depth path and the account types it applies to. Every field has a getter and a
 * setter, and the class has no logic.
 */
package com.obdevo.nortavel.company.city;

import java.io.Serializable;

/**
 * A city of a company's city package, placed by its depth path (e.g. "1/110000/110100").
 */
public class City implements Serializable {

    private String cityId;
    private String companyId;
    private String cityPackageId;
    private String cityName;
    private String otherName;
    /**
     * The path is kept as one String; nothing here splits or checks it, so callers parse the
     * segments themselves.
     */
    private String depthPath;
    private String depthName;
    /**
     * Both timestamps are raw strings and are not parsed or checked here.
     */
    private String createdAt;
    private String updatedAt;
    private int[] accountTypes;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCityPackageId() {
        return cityPackageId;
    }

    public void setCityPackageId(String cityPackageId) {
        this.cityPackageId = cityPackageId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public String getDepthPath() {
        return depthPath;
    }

    public void setDepthPath(String depthPath) {
        this.depthPath = depthPath;
    }

    public String getDepthName() {
        return depthName;
    }

    public void setDepthName(String depthName) {
        this.depthName = depthName;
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

    public int[] getAccountTypes() {
        return accountTypes;
    }

    /**
     * Stores the given array reference itself, so later changes to the caller's array show through
     * getAccountTypes; the value may be null.
     */
    public void setAccountTypes(int[] accountTypes) {
        this.accountTypes = accountTypes;
    }
}
