package com.obdevo.nortavel.net;

import com.google.gson.JsonElement;

/**
 * The body of every api answer: the result code rc (0 is success), the message msg and the payload data.
 */
public class CommonBean {
    /**
     * A result code no server sends, for a bean made in the app to stand for "nothing to report".
     */
    public static final int RC_NONE = Integer.MIN_VALUE;

    private int rc;
    private String msg;
    private JsonElement data;

    public CommonBean() {
    }

    public CommonBean(int rc) {
        this.rc = rc;
    }

    public int getRc() {
        return rc;
    }

    public String getMsg() {
        return msg;
    }

    public JsonElement getData() {
        return data;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }
}
