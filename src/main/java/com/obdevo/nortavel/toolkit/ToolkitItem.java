/*
 * Pairs a drawable resource with a label for one toolkit grid cell; ToolkitFragment also uses the
 * icon id to decide which screen a tap opens.
 */
package com.obdevo.nortavel.toolkit;

import android.support.annotation.DrawableRes;

public class ToolkitItem {

    @DrawableRes
    private int iconRes;
    private String label;

    public ToolkitItem(@DrawableRes int iconRes, String label){
        this.iconRes = iconRes;
        this.label = label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }
}
