package com.obdevo.nortavel.reimburse.model;

import java.io.Serializable;

/**
 * One stored file (fileRepertories) of a report, an application or an account. A picked or taken
 * photo that is not uploaded yet has no id and a local path as url.
 */
public class Attachment implements Serializable {

    private String id;
    private String url;
    private boolean localFile;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLocalFile() {
        return localFile;
    }

    public void setLocalFile(boolean localFile) {
        this.localFile = localFile;
    }
}
