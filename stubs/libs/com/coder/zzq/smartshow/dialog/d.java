// Stand-in for the SmartShow library (not served): the result of a choose-list dialog.
package com.coder.zzq.smartshow.dialog;

public class d {

    private final String[] names;

    public d(String[] names) {
        this.names = names;
    }

    /** The names of the chosen items. */
    public String[] a() {
        return names;
    }
}
