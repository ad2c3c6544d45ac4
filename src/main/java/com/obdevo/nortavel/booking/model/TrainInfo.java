/*
 * Read-only record of one train on one date, with its route ends, times and sale flag as plain
 * strings, and a nested record for each of its seat classes. Neither class converts anything:
 * dates, times, run time and tickets left stay text, so callers that sort, compare or show them
 * must parse them. Prices and the service amount are held as doubles. The seat list is shared with
 * callers as it stands, so the two classes form one tree that is read from the outer train down to
 * each seat.
 */
package com.obdevo.nortavel.booking.model;

import java.io.Serializable;
import java.util.List;

/**
 * One train of the train search ("platform/open/v1/train/tickets") with its seat classes; dates "yyyy-
 * MM-dd", times "HH:mm", runTimeSpan the minutes as text.
 */
public class TrainInfo implements Serializable {
    private String id;
    private String trainNo;
    private String trainTypeName;
    /**
     * trainDate, departureDate and arriveDate are three separate fields, and nothing here keeps
     * them consistent with each other or with the times.
     */
    private String trainDate;
    private String fromCity;
    private String fromStation;
    private String fromTime;
    private String departureDate;
    private String toCity;
    private String toStation;
    private String toTime;
    private String arriveDate;
    private String runTimeSpan;
    private String saleFlag;
    /**
     * A plain double, so adding it to seat prices carries binary floating-point rounding; round
     * before showing or comparing totals.
     */
    private double serviceAmount;
    /**
     * getSeats returns this very list, so any change a caller makes to it shows in this train.
     */
    private List<TrainSeat> seats;

    /**
     * One seat class of a train; seatNum is the tickets left as text (or a presale note).
     */
    public static class TrainSeat implements Serializable {
        private String id;
        private String supplierId;
        private String seatCode;
        private String seatName;
        /**
         * Text rather than a number, so it can hold a note instead of a count; parse it with care
         * before doing any arithmetic.
         */
        private String seatNum;
        /**
         * price and lowerPrice are independent doubles; nothing here orders them or relates them
         * to serviceAmount.
         */
        private double price;
        private double lowerPrice;

        public String getId() {
            return id;
        }

        public String getSupplierId() {
            return supplierId;
        }

        public String getSeatCode() {
            return seatCode;
        }

        public String getSeatName() {
            return seatName;
        }

        public String getSeatNum() {
            return seatNum;
        }

        public double getPrice() {
            return price;
        }

        public double getLowerPrice() {
            return lowerPrice;
        }
    }

    public String getId() {
        return id;
    }

    public String getTrainNo() {
        return trainNo;
    }

    public String getTrainTypeName() {
        return trainTypeName;
    }

    public String getTrainDate() {
        return trainDate;
    }

    public String getFromCity() {
        return fromCity;
    }

    public String getFromStation() {
        return fromStation;
    }

    public String getFromTime() {
        return fromTime;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public String getToCity() {
        return toCity;
    }

    public String getToStation() {
        return toStation;
    }

    public String getToTime() {
        return toTime;
    }

    public String getArriveDate() {
        return arriveDate;
    }

    public String getRunTimeSpan() {
        return runTimeSpan;
    }

    public String getSaleFlag() {
        return saleFlag;
    }

    public double getServiceAmount() {
        return serviceAmount;
    }

    public List<TrainSeat> getSeats() {
        return seats;
    }
}
