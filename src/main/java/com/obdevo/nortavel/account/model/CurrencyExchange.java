package com.obdevo.nortavel.account.model;

/**
 * One rate of the exchange-rate web API: from currencyF to currencyT, one unit gives exchange;
 * result is the converted amount.
 */
public class CurrencyExchange {

    private String currencyF;
    private String currencyT;
    private String exchange;
    private String result;

    public String getCurrencyF() {
        return currencyF;
    }

    public void setCurrencyF(String currencyF) {
        this.currencyF = currencyF;
    }

    public String getCurrencyT() {
        return currencyT;
    }

    public void setCurrencyT(String currencyT) {
        this.currencyT = currencyT;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
