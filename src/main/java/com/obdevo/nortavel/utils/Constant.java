/*
 * Collects the app's shared constants in one place: string keys, fixed time values, integer codes
 * grouped into nested classes, and int arrays that list chosen account type codes. The nested
 * classes hold only constants and no state, so each value is read as Constant.X or
 * Constant.Group.X. The arrays near the end repeat AccountType numbers as literals rather than
 * naming the fields, so changing a code in AccountType also means editing every array that holds
 * the old number.
 */
package com.obdevo.nortavel.utils;

public class Constant {

    /**
     * A long literal; the lowercase suffix l reads like the digit 1 but still makes the value a
     * long.
     */
    public static final long DB_VERSION = 1l;

    public static final String AUTH_BOOK_USER_NAMME = "YOUR_AUTH_BOOK_USER_NAME";
    public static final String AUTH_BOOK_USER_KEY = "YOUR_AUTH_BOOK_USER_KEY";
    public static final String SYSTEM_DATA_STATUS = "system_data_status";
    public static final String AIRPORT_DATA_STATUS = "data_status_airport";
    public static final String TRAINSTATION_DATA_STATUS = "data_status_train_station";
    public static final String DATA_STATUS_HOTEL_CITY = "data_status_hotel_city";

    public static final String DOCUMENT_TYPE = "document_type";

    /**
     * Both zone strings give the same offset of eight hours ahead of UTC; in the Etc/ zone IDs the
     * sign is inverted, so Etc/GMT-8 means UTC+8, while GMT+08 is the custom-offset form that
     * java.util.TimeZone accepts.
     */
    public static final String DATETIMEZONE_FORMAT = "Etc/GMT-8";
    public static final String TIMEZONE_FORMAT = "GMT+08";

    /**
     * Worked out in int arithmetic and then widened to long: 1000 * 60 * 60 * 24 = 86,400,000 ms,
     * which fits in an int, so nothing overflows here.
     */
    public static final long ONE_DAY = 1000 * 60 * 60 * 24;

    public static final String START_TYPE = "start_type";
    public static final String TRAIN_SEAT_TYPE = "train_seat_type";
    public static final String FLIGHT_CABIN_TYPE = "flight_cabin_type";

    public static final String ALLOWANCE_TEN_DAY = "allowance_ten_day";


    /**
     * These field names and their string values differ (COMMON_ENTITY holds "delivery_entity"), so
     * any stored or matched text is the value, not the field name.
     */
    public static final String COMMON_ENTITY = "delivery_entity";
    public static final String COMMON_ENTITY_DATA = "delivery_entity_data";
    public static final String COMMON_ENTITY_SUB = "delivery_entity_sub";
    public static final String COMMON_ENTITY_CHECK = "delivery_entity_check";
    public static final String COMMON_ENTITY_CHECK_BATCH = "delivery_entity_check_batch";
    public static final String COMMON_ENTITY_CHECK_AGREE = "delivery_entity_check_agree";
    public static final String COMMON_ENTITY_CHECK_HISTORY = "delivery_entity_check_history";


    /**
     * Here too the names and the stored strings differ, so a rename must keep the string values
     * unchanged or earlier stored keys stop matching.
     */
    public static final String COMMON_DATA = "simple_data";
    public static final String COMMON_DATA_SUB = "not_simple_data";
    public static final String COMMON_DATA_THIRD = "just_complex_data";



    /**
     * The top-level categories run in sequence from 9 to 23; each allowance sub-code begins with
     * ALLOWANCE (18) followed by a two-digit index, giving 1800 to 1803.
     */
    public class AccountType {

        public static final int SHIP = 9;                       //船
        public static final int PLANE = 10;                     //飞机
        public static final int TRAIN = 11;                     //火车
        public static final int SELF_DRIVING = 12;              //自驾
        public static final int LOCAL_TRAFFIC = 13;             //市内交通
        public static final int COACH = 14;                     //大巴
        public static final int FOOD = 15;                      //饮食
        public static final int HOTEL = 16;                     //住宿
        public static final int OTHER = 17;                     //其他
        public static final int ALLOWANCE = 18;                 //补助
        public static final int COMPANY_CAR = 19;               //公司车辆
        public static final int CUSTOMER_CAR = 20;              //客户用车
        public static final int PARTER_CAR = 21;                //拼车
        public static final int PENSONAL_CAR = 22;              //个人车
        public static final int PHOTOGRAPH = 23;                //摄影

        public static final int ALLOWANCE_SUB_FOOD = 1800;                  //补助
        public static final int ALLOWANCE_SUB_STAY = 1801;                  //补助
        public static final int ALLOWANCE_SUB_TRAFFIC = 1802;               //补助
        public static final int ALLOWANCE_SUB_BUSINESS = 1803;              //补助

    }

    public class AccountDictTyp {
        public static final String INVOICE_TYPE_FLIGHT = "invoice_type_flight";
        public static final String INVOICE_TYPE_TRAIN = "invoice_type_train";
        public static final String INVOICE_TYPE_HOTEL = "invoice_type_hotel";
        public static final String INVOICE_TYPE_TAXI = "invoice_type_taxi";
        public static final String INVOICE_TYPE_LONGDISTANCEBUS = "invoice_type_longdistancebus";
    }


    /**
     * Holds distinct int codes 200 to 236 plus 500 and 501; a new code has to differ from every
     * other code here so that results can be told apart.
     */
    public class StartResult {

        public static final int SCAN = 200;
        public static final int EXPENSE_CHOOSE_NEW_ACCOUNT = 201;
        public static final int EXPENSE_CHOOSE_EXIST_ACCOUNT = 202;
        public static final int CHOOSE_STAFF = 203;
        public static final int CHOOSE_BANK = 204;
        public static final int CHOOSE_CITY = 205;
        public static final int CHOOSE_HOTEL_NAME = 206;
        public static final int APPLY_DETAIL = 207;

        public static final int CHOOSE_TRAVEL_DEPT = 208;
        public static final int CHOOSE_TRAVEL_ARRIVE = 209;
        public static final int ROAD_MONEY = 210;

        public static final int EXPENSE_UPDATE = 211;
        public static final int ACCOUNT_OPERATOR = 212;
        public static final int APPLY_CHECK = 213;
        public static final int SEND_EMAIL = 214;


        public static final int TRAVELLER_UPDATE = 215;
        public static final int BIND = 216;
        public static final int TRAVELLER_CREATE = 217;
        public static final int TRAVELLER_CHOOSE = 218;

        public static final int QRCODE = 219;
        public static final int EXPENSE_DETAIL = 220;
        public static final int TRAVEL = 221;
        public static final int EXPENSE_CREATE = 222;
        public static final int APPLY_CREATE = 223;
        public static final int EXPENSE_CHECK = 224;
        public static final int CHOOSE_APPLY = 225;
        public static final int PROJECT_SEARCH = 226;
        public static final int CHOOSE_TRAVELLER = 227;

        public static final int PAYMENT_EVENT = 228;
        public static final int BANK_CARD = 229;
        public static final int TRAVELLER = 230;
        public static final int BOOKING = 231;
        public static final int ALLOWANCE_TYPE = 232;

        public static final int NEARBY = 233;
        public static final int CHOOSE_DATE = 234;
        public static final int ACCOUNT_DETAIL_FLIGHT = 235;
        public static final int ACCOUNT_DETAIL_TRAIN = 236;
        public static final int PERMISSION_RESULT = 500;

        public static final int PERMISSION_SETTING_RESULT = 501;
    }

    /**
     * Message codes 302, 600 and 1000 to 1003, all different from one another and from the
     * StartResult values.
     */
    public class MessageCode {

        // fab
        public static final int FAB_ACTION = 302;

        // retry
        public static final int SHOW_RETRY = 600;

        public static final int REQUEST_START = 1000;
        public static final int REQUEST_END = 1001;
        public static final int RESULT_NO_MORE = 1002;
        public static final int RESULT_FATAL_ERROR = 1003;


    }

    /**
     * Both TYPE_ strings start with MESSAGE_USER, so a startsWith(MESSAGE_USER) check on either
     * one is true.
     */
    public class Push {
        // push
        public static final String MESSAGE_SYS = "SYS_";
        public static final String MESSAGE_USER = "USER_";
        public static final String MESSAGE_PROMOTION = "BC_";

        public static final String TYPE_CHECK_EXPENSE = "USER_REIM_APP_SUBMIT";
        public static final String TYPE_CHECK_APPLY = "USER_APPLY_APP_SUBMIT";

        /**
         * Ends at the '=' of the staffPreId query parameter, so the id is added to the end of this
         * string.
         */
        public static final String SCHEME_JOIN_COMPANY = "activity://staff.join.invite?staffPreId=";
    }


    /**
     * Eight action codes from -1 to 7, each one distinct; the two CHECK_ACTION values follow on
     * from the COMMON_TYPE values, so a single int can carry either kind.
     */
    public static final int COMMON_TYPE_CHOOSE = 3;
    public static final int COMMON_TYPE_NORMAL = -1;
    public static final int COMMON_TYPE_DETAIL = 2;
    public static final int COMMON_TYPE_CREATE = 0;
    public static final int COMMON_TYPE_UPDATE = 1;
    public static final int COMMON_TYPE_DELETE = 4;
    public static final int COMMON_TYPE_CHECK = 5;
    public static final int CHECK_ACTION_SUBMIT = 6;

    public static final int CHECK_ACTION_ROLLBACK = 7;

    /**
     * A fixed string stating the client platform.
     */
    public static final String APPROVAL_VIA = "android";

    // 报销单
    public static final String DOC_TYPE_TRAVEL = "REIMBURSE_TRAVEL";

    // 申请单
    public static final String APPLY_TRAVEL = "APPLY_TRAVEL";
    /**
     * Both application document types start with "APPLY_", while the reimbursement type starts
     * with "REIMBURSE_".
     */
    public static final String APPLY_PERSONAL_TRAVEL = "APPLY_PERSONAL_TRAVEL";

    // 上传数据的结果
    public static final int UPLOAD_SUCCESS = 1332754;
    /**
     * UPLOAD_FAIL is one more than UPLOAD_SUCCESS; DELETE_SUCCESS is a separate value, so all
     * three results can be told apart.
     */
    public static final int UPLOAD_FAIL = 1332755;
    public static final int DELETE_SUCCESS = 1201682;

    /**
     * Map keys, in lowercase, for a result code and its message text.
     */
    public static final String RC = "rc";
    public static final String MSG = "msg";

    public static final int DEFAULT_PAGE_SIZE = 30;

    /**
     * Lists, by their literal numbers, SHIP, PLANE, TRAIN, SELF_DRIVING, LOCAL_TRAFFIC, COACH,
     * COMPANY_CAR, CUSTOMER_CAR and PARTER_CAR; PENSONAL_CAR (22) is left out even though the
     * other car codes are in.
     */
    public static final int[] ACCOUNT_TRAFFIC_230 = {9, 10, 11, 12, 13, 14, 19, 20, 21};

    /**
     * Gives eleven AccountType codes in a set order: PLANE, TRAIN, COACH, SHIP, the four car
     * codes, LOCAL_TRAFFIC, HOTEL, ALLOWANCE; SELF_DRIVING, FOOD, OTHER and PHOTOGRAPH do not
     * appear.
     */
    public static final int[] ACCOUNT_SORT_TYPE = {10, 11, 14, 9, 19, 20, 21, 22, 13, 16, 18};

    /**
     * The four codes COMPANY_CAR through PENSONAL_CAR, 19 to 22.
     */
    public static final int[] ACCOUNT_CAR_TYPE = {19, 20, 21, 22};

    /**
     * Index 0 is Sunday, so WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1] gives the day name,
     * since Calendar.SUNDAY is 1.
     */
    public static final String[] WEEKS = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};


    /**
     * Each change code is its base code plus 3: TYPE_PLANE 0 goes with 3, TYPE_TRAIN 1 with 4,
     * TYPE_STAY 2 with 5.
     */
    public static class CTRIP {

        public static final String DEFAULT_CALLBACK = "https://clurl.cn";

        public static final int TYPE_PLANE = 0;                 //选择机票
        public static final int TYPE_TRAIN = 1;                 //选择火车票
        public static final int TYPE_STAY = 2;                  //选择酒店
        public static final int TYPE_PLANE_CHANGE = 3;          //改签机票
        public static final int TYPE_TRAIN_CHANGE = 4;          //改签火车票
        public static final int TYPE_STAY_CHANGE = 5;           //更改酒店

        public static class PAGE {

            public static final String FLIGHT_SEARCH = "FlightSearch";        // 航班
            public static final String TRAIN_SEARCH = "TrainSearch";          // 火车
            public static final String HOTEL_SEARCH = "HotelSearch";          // 酒店
        }
    }
}
