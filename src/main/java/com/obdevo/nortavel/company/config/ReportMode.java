package com.obdevo.nortavel.company.config;

/**
 * How a company records local attendance: SIGN uses the sign-in screen, CHECK_IN the check-in screen.
 */
public enum ReportMode {
    SIGN,
    CHECK_IN
}
