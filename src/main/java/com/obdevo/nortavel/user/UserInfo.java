/*
 * Holds a user's account fields as strings, plus a Gson JsonObject of app config, with a getter
 * and setter for each field except the constants. It implements Serializable so it can be written
 * out as a whole.
 */
package com.obdevo.nortavel.user;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class UserInfo implements Serializable{

    private final static String TAG = "User";

    /**
     * Fixed so that serialized instances stay readable after compatible class changes; changing it
     * makes older serialized data unreadable.
     */
    private static final long serialVersionUID =3348653374695374072L;
    private String userId;
    private String createTime;
    private String nickname;
    private String password;
    private String payCode;

    public JsonObject getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(JsonObject appConfig) {
        this.appConfig = appConfig;
    }

    /**
     * Kept as a raw JsonObject, so callers look up config keys themselves.
     */
    private JsonObject appConfig;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassword() {
        return password;
    }

    public String getPayCode() {
        return payCode;
    }

}
