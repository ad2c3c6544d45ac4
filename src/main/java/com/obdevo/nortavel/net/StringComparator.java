/*
 * Compares by String.compareTo, so the order is by UTF-16 code unit and case-sensitive: "Z" sorts
 * before "a".
 */
package com.obdevo.nortavel.net;

import java.util.Comparator;

/**
 * Orders JSON member names alphabetically.
 */
public class StringComparator implements Comparator<String> {

    @Override
    public int compare(String first, String second) {
        return first.compareTo(second);
    }
}
