package com.obdevo.nortavel.main.entity;

import java.io.Serializable;

/**
 * A to-do item of another system; it opens its own detail page in a web view.
 */
public class OtherTask implements Serializable {
    private static final long serialVersionUID = -4829263010714306615L;

    private String detailPageURL;

    public String getDetailPageURL() {
        return detailPageURL;
    }
}
