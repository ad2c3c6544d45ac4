/*
 * Serializable city record holding id, name, code, pinyin name and hot and history flags, ordered
 * by city name.
 */
package com.nortavel.dao.entity;

import java.io.Serializable;

/**
 * 城市实体类
 */
public class City implements Serializable, Comparable<City> {
    /**
     * A fixed value keeps objects serialized earlier readable as long as the fields stay
     * compatible.
     */
    public static final long serialVersionUID = 21231231232352341L;

    /**
     * 城市ID
     */
    private String id;
    /**
     * 城市名称
     */
    private String cityName;
    /**
     * 城市代码
     */
    private String cityCode;
    /**
     * 城市名称拼音
     */
    private String pinyinName;
    /**
     * 是否是热门城市
     */
    private boolean hot;
    /**
     * 是否是历史城市
     */
    private boolean histroy;

    public City() {
    }

    public City(String id, String cityName, String cityCode, String pinyinName, boolean hot, boolean history) {
        this.id = id;
        this.cityName = cityName;
        this.cityCode = cityCode;
        this.pinyinName = pinyinName;
        this.hot = hot;
        this.histroy = history;
    }

    @Override
    public int compareTo(City city) {
        // Orders by cityName using String's code-unit comparison, so "Beijing" sorts before
        // "Shanghai" and uppercase sorts before lowercase. pinyinName plays no part, and a null
        // cityName on this object throws NullPointerException.
        return this.cityName.compareTo(city.cityName);
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * getHistroy and isHistroy both return the same field, as do getHot and isHot.
     */
    public boolean getHistroy() {
        return histroy;
    }

    public boolean getHot() {
        return hot;
    }

    public String getId() {
        return id;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public boolean isHistroy() {
        return this.histroy;
    }

    public boolean isHot() {
        return this.hot;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setHistroy(boolean histroy) {
        this.histroy = histroy;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }

    @Override
    public String toString() {
        // Produces text such as {id:'1', cityName:'X', cityCode:'Y', pinyinName:'x', hot:true,
        // histroy:false}; null fields print as null.
        return "{id:'" + id
                + "', cityName:'" + cityName
                + "', cityCode:'" + cityCode
                + "', pinyinName:'" + pinyinName
                + "', hot:" + hot
                + ", histroy:" + histroy + "}";
    }
}
