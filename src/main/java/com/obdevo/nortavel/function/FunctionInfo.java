package com.obdevo.nortavel.function;

/**
 * One function a company's app config enables, e.g. "orderFlight" or "orderCar".
 */
public class FunctionInfo {
    private String functionIdentify;

    public String getFunctionIdentify() {
        return functionIdentify;
    }
}
