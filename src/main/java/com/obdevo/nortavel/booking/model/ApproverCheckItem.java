package com.obdevo.nortavel.booking.model;

import java.io.Serializable;

/**
 * A checkable menu or filter entry (local, not from the server). Two entries are equal when type
 * and title are, so a set of them holds each option once.
 */
public class ApproverCheckItem implements Serializable {
    private int type;
    private String title;
    private boolean checked;
    private boolean subChecked;

    public ApproverCheckItem(int type, String title) {
        this(type, title, false);
    }

    public ApproverCheckItem(int type, String title, boolean checked) {
        this.type = type;
        this.title = title;
        this.checked = checked;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSubChecked() {
        return subChecked;
    }

    public void setSubChecked(boolean subChecked) {
        this.subChecked = subChecked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApproverCheckItem)) return false;
        ApproverCheckItem other = (ApproverCheckItem) o;
        return type == other.type && (title == null ? other.title == null : title.equals(other.title));
    }

    @Override
    public int hashCode() {
        return 31 * type + (title == null ? 0 : title.hashCode());
    }
}
