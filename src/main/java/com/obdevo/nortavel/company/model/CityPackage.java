package com.obdevo.nortavel.company.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A company's group of cities that share one allowance standard. accountTypes limits the package to
 * those account types; null or empty means unrestricted.
 */
public class CityPackage implements Serializable {

    private String cityPackageId;
    private String companyId;
    private String cityPackageName;
    private ArrayList<String> countryIndex;
    private int[] accountTypes;

    public String getCityPackageId() {
        return cityPackageId;
    }

    public void setCityPackageId(String cityPackageId) {
        this.cityPackageId = cityPackageId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCityPackageName() {
        return cityPackageName;
    }

    public ArrayList<String> getCountryIndex() {
        return countryIndex;
    }

    public int[] getAccountTypes() {
        return accountTypes;
    }

    public void setAccountTypes(int[] accountTypes) {
        this.accountTypes = accountTypes;
    }
}
