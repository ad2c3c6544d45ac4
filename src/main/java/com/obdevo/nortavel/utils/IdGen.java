package com.obdevo.nortavel.utils;

import java.util.UUID;

/**
 * Ids for items made on the device.
 */
public class IdGen {

    /** A random UUID without dashes. */
    public static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
