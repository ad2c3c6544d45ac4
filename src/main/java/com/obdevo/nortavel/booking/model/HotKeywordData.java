/*
 * Holds seven lists, one per keyword type, each typed to its own item class such as SubwayLine or
 * BrandInfo. The empty ArrayList initializers are what let absent categories read as empty;
 * removing them would let such categories surface as null. Each getter returns the live list
 * rather than a copy, so a caller that adds or removes items changes this object.
 */
package com.obdevo.nortavel.booking.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The hot keywords of a city ("hotel/open/hotel/hotKeyword/{cityId}/load"), one list per category.
 * A category the server leaves out stays an empty list.
 */
public class HotKeywordData implements Serializable {
    private List<SubwayLine> SUBWAY = new ArrayList<>();
    private List<DistrictInfo> DISTRICT = new ArrayList<>();
    private List<TradeArea> TRADE = new ArrayList<>();
    private List<BusStop> BUS = new ArrayList<>();
    private List<TrainStation> TRAIN = new ArrayList<>();
    private List<AirportInfo> AIRPORT = new ArrayList<>();
    /**
     * BrandInfo.toString appends the businessZoneId tag, so a brand from this list is carried as a
     * business zone rather than as a separate kind.
     */
    private List<BrandInfo> BRAND = new ArrayList<>();

    public List<SubwayLine> getSUBWAY() {
        return SUBWAY;
    }

    public List<DistrictInfo> getDISTRICT() {
        return DISTRICT;
    }

    public List<TradeArea> getTRADE() {
        return TRADE;
    }

    public List<BusStop> getBUS() {
        return BUS;
    }

    public List<TrainStation> getTRAIN() {
        return TRAIN;
    }

    public List<AirportInfo> getAIRPORT() {
        return AIRPORT;
    }

    public List<BrandInfo> getBRAND() {
        return BRAND;
    }
}
