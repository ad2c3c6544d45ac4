/*
 * Serializable data holder for a permission package, with an id, package and company identifiers,
 * a name, a creation date kept as a string, an access string, an integer type and a URL, each read
 * and written through a plain getter and setter. The ACCESS_* constants give the access string
 * values, but nothing in this class checks access against them.
 */
package com.obdevo.nortavel.booking;

import java.io.Serializable;

/**
 * 用户权限包
 *
 */

public class AccessPackage implements Serializable {
    public final static String ACCESS_HOTEL = "HOTEL";
    public final static String ACCESS_TRAIN = "TRAIN";
    /**
     * The value here is "PLANE", while ACCESS_PLANE below holds "FLIGHT", so match on the constant
     * and not on what its name suggests.
     */
    public final static String ACCESS_PLANE_LIMIT = "PLANE";
    public final static String ACCESS_PLANE = "FLIGHT";
    public final static String ACCESS_TAXI = "TAXI";
    public final static String ACCESS_ALL = "ALL";
    /**
     * Fixed so that objects serialized earlier can still be read back; changing it makes those
     * stored or passed forms fail to deserialize.
     */
    private static final long serialVersionUID = -4320705483052737056L;
    private int id;
    private String packageId;
    private String companyId;
    private String name;
    private String createDate;
    private String access;
    private int type;
    private String url;

    public String getAccess() {
        return access;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageId() {
        return packageId;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
