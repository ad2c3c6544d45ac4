/*
 * Serializable holder for one named setting: a key name, its string value, an enabled flag, and
 * creation and update times. It has only accessors and toString, with no validation or parsing.
 */
package com.obdevo.nortavel.keyValue;

import java.io.Serializable;

public class KeyValue implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields change only in compatible ways.
     */
    private static final long serialVersionUID = -1184552771041375264L;

    private String keyName;
    private String value;
    /**
     * Defaults to false when the source data leaves it unset.
     */
    private boolean enable;
    /**
     * Both timestamps are kept as raw strings, so comparing or sorting them depends on the format
     * the sender uses.
     */
    private String createDate;
    private String updateDate;

    public String getCreateDate() {
        return createDate;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getValue() {
        return value;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // keyName and value are wrapped in single quotes, but the two dates are not, so an empty
        // value shows as '' while a null date shows as null.
        return "KeyValue{" +
                "keyName='" + keyName + '\'' +
                ", value='" + value + '\'' +
                ", enable=" + enable +
                ", createDate=" + createDate +
                ", updateDate=" + updateDate +
                '}';
    }
}
