/*
 * Orders booking entries by ascending numeric type code, so entries of one type sit together;
 * equal types compare as 0.
 */
package com.obdevo.nortavel.booking.fragment

import com.obdevo.nortavel.booking.AccessPackage

import java.util.Comparator

internal object BookingTypeComparator : Comparator<AccessPackage> {
    override fun compare(o1: AccessPackage, o2: AccessPackage): Int {
        return if (o1.type < o2.type) {
            -1
        } else if (o1.type == o2.type) {
            0
        } else {
            1
        }
    }
}
