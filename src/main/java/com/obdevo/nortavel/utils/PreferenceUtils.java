/*
 * Keeps tokens, flags, company data, pick histories and caches in one preferences file behind a
 * single instance built on the application context. Simple values go straight to the file; objects
 * and lists pass through putObject and getObject, so a read returns a fresh copy that the caller
 * must store back to change. Per-company and per-type entries share a key prefix followed by an
 * id, and addHistory keeps pick lists newest first. Every write uses apply, so the in-memory
 * values change at once and the disk write follows in the background.
 */
package com.obdevo.nortavel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nortavel.dao.entity.City;
import com.obdevo.nortavel.account.model.AccountType;
import com.obdevo.nortavel.account.model.PayAccount;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.applyFor.model.Project;
import com.obdevo.nortavel.booking.entity.AirportCity;
import com.obdevo.nortavel.booking.entity.TrainStation2;
import com.obdevo.nortavel.city.StateZone;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.company.config.CompanyExchangeRate;
import com.obdevo.nortavel.company.config.CompanyItem;
import com.obdevo.nortavel.keyValue.KeyValue;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.toolkit.invoice.entity.InvoiceType;
import com.obdevo.nortavel.user.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * All SharedPreferences of the app ("nortavel_preferences"). Objects are stored as Gson JSON.
 * clear() drops the signed-in user's data; the device flags and the username cache stay.
 */
public class PreferenceUtils {

    /**
     * File name of the preferences; it is opened in private mode.
     */
    private static final String NAME = "nortavel_preferences";

    /**
     * The four OAuth entries are written together by setToken.
     */
    private static final String KEY_ACCESS_TOKEN = "oauth_access_token";
    private static final String KEY_REFRESH_TOKEN = "oauth_refresh_token";
    private static final String KEY_TOKEN_TYPE = "oauth_token_type";
    /**
     * Holds an absolute time in epoch milliseconds, not a duration.
     */
    private static final String KEY_EXPIRED_TIME = "oauth_expired_time";

    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    /**
     * The username cache is a device key and outlives clear(), unlike KEY_USERNAME.
     */
    private static final String KEY_USERNAME_CACHE = "username_cache";
    private static final String KEY_USERINFO = "userinfo";
    private static final String KEY_PIN_SENT = "pin_sent";
    private static final String KEY_UPDATE_SHOWED = "update_showed";

    /**
     * Flags about the device and its screens; of these only the first-use and privacy flags
     * survive clear().
     */
    private static final String KEY_FIRST_USE = "first_use";
    private static final String KEY_FIRST_PRIVACY_POLICY = "first_privacy_policy";
    private static final String KEY_FIRST_LOGIN = "first_login";
    private static final String KEY_MAIN_GUIDE_SHOWED = "main_guide_showed";
    private static final String KEY_BOOKING_GUIDE_SHOWED = "booking_guide_showed";
    private static final String KEY_MESSAGE_NOTIFY = "message_notify";
    private static final String KEY_PUSH_ENABLE = "push_enable";
    private static final String KEY_MESSAGE_ENABLE = "message_enable";

    private static final String KEY_COMPANIES = "companies";
    private static final String KEY_CURRENT_COMPANY_ID = "current_company_id";
    private static final String KEY_COMPANY_EXCHANGE_RATE = "company_exchange_rate";
    /**
     * Keys ending in "_" are prefixes: the company id or type is appended, so each company gets
     * its own entry, e.g. "pay_account_" + "42" gives "pay_account_42".
     */
    private static final String KEY_PAY_ACCOUNT = "pay_account_";
    private static final String KEY_ACCOUNTS_TYPE = "accounts_type";
    private static final String KEY_KEY_VALUES = "key_values";
    private static final String KEY_APPLY_CACHED = "apply_cached_";
    private static final String KEY_CACHED_PROJECTS = "cached_projects_";
    private static final String KEY_COMPANY_STAFFS = "company_staffs_";

    /**
     * Pick histories; "city_history_" is followed by the history type number.
     */
    private static final String KEY_CITY_HISTORY = "city_history_";
    private static final String KEY_BOOK_AIRPLANE_HISTORY = "book_airplane_history";
    private static final String KEY_BOOK_TRAIN_STATION_HISTORY = "book_train_station_history";
    private static final String KEY_BOOK_HOTEL_CITY_HISTORY = "book_hotel_city_history";
    private static final String KEY_EXPENSE_PLAN_HISTORY_HOTEL = "expense_plan_history_hotel";
    private static final String KEY_EXPENSE_PLAN_HISTORY_TRAIN = "expense_plan_history_train";
    private static final String KEY_EXPENSE_PLAN_HISTORY_PLANE = "expense_plan_history_plane";
    private static final String KEY_EXPENSE_PLAN_HISTORY_FOREIGN_HOTEL = "expense_plan_history_foreign_hotel";
    private static final String KEY_EXPENSE_PLAN_HISTORY_FOREIGN_PLANE = "expense_plan_history_foreign_plane";
    private static final String KEY_TOOLKIT_COMPANY_CAR_HISTORY = "toolkit_company_car_history";

    private static final String KEY_CITY_PIN = "city_pin";
    private static final String KEY_CITY_FIXED = "city_fixed";
    private static final String KEY_AIRPORT_STATUS = "airport_status";
    private static final String KEY_TRAIN_STATION_STATUS = "train_station_status";
    private static final String KEY_HOTEL_CITY_STATUS = "hotel_city_status";
    private static final String KEY_LOADING_PROCESS = "loading_process";

    /**
     * Saved filter choices of the account and order lists; all are user data removed by clear().
     */
    private static final String KEY_ACCOUNT_MODE = "account_mode";
    private static final String KEY_ACCOUNT_START = "account_start";
    private static final String KEY_ACCOUNT_END = "account_end";
    private static final String KEY_ORDER_FILTER_SOURCE = "order_filter_source";
    private static final String KEY_ORDER_FILTER = "order_filter";
    private static final String KEY_CHECK_FILTER = "check_filter";
    private static final String KEY_HISTORY_CHECK = "history_check";

    /**
     * KEY_RF_COOKIE holds a JSON list of cookie strings.
     */
    private static final String KEY_INVOICE_LIST = "invoice_list";
    private static final String KEY_INVOICE_UPDATE = "invoice_update";
    private static final String KEY_SAVE_PHOTO_ICON_STATUS = "save_photo_icon_status";
    private static final String KEY_RF_COOKIE = "rf_cookie";

    /**
     * Kept by clear(): they belong to the device, not to the signed-in user. The airport and train
     * station statuses go, since logout deletes data_cache.db that holds those tables.
     */
    private static final List<String> DEVICE_KEYS = Arrays.asList(KEY_FIRST_USE, KEY_FIRST_PRIVACY_POLICY,
            KEY_USERNAME_CACHE, KEY_CITY_PIN, KEY_CITY_FIXED, KEY_HOTEL_CITY_STATUS);

    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static PreferenceUtils instance;

    private final SharedPreferences preferences;
    /**
     * A plain Gson with no custom adapters, so objects are stored with their field names as they
     * are.
     */
    private final Gson gson = new Gson();

    private PreferenceUtils(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceUtils getInstance(Context context) {
        if (instance == null) {
            // The application context is stored instead of the caller's, so an Activity passed in
            // is not held by the singleton; later context arguments are ignored.
            instance = new PreferenceUtils(context.getApplicationContext());
        }
        return instance;
    }

    public void clear() {
        SharedPreferences.Editor editor = preferences.edit();
        // getAll lists every stored key, including keys written through setCustomKey, so those are
        // removed too unless listed in DEVICE_KEYS.
        for (String key : preferences.getAll().keySet()) {
            // first_login and the guide flags are not device keys, so after clear() isFirstLogin
            // returns its default true and the guide flags read false.
            if (!DEVICE_KEYS.contains(key)) {
                editor.remove(key);
            }
        }
        // All removals go in one editor, so readers see the user data vanish at once.
        editor.apply();
    }

    private void putString(String key, String value) {
        // A null value removes the key, since SharedPreferences treats putString(key, null) like
        // remove.
        preferences.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private void putObject(String key, Object value) {
        // Null objects remove the entry; anything else is stored as its Gson JSON, which getObject
        // reads back with the matching Type.
        putString(key, value == null ? null : gson.toJson(value));
    }

    private <T> T getObject(String key, Type type) {
        String json = preferences.getString(key, null);
        // Missing and empty entries both give null; malformed stored JSON makes Gson throw
        // JsonSyntaxException.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The result is cast to T unchecked, so the Type passed in must describe T, including the
        // element type of a list.
        return gson.fromJson(json, type);
    }

    private <T> ArrayList<T> getList(String key, Type type) {
        // Relies on getObject, so the Type given must be a list type whose element class matches
        // T.
        ArrayList<T> list = getObject(key, type);
        // Never null: a missing entry reads as a new empty list.
        return list == null ? new ArrayList<T>() : list;
    }

    /** Puts item first; an equal entry (same JSON) stored before is dropped. */
    private <T> void addHistory(String key, T item, Type type) {
        ArrayList<T> list = getList(key, type);
        // Items are compared by their JSON text, so two objects are the same entry only if every
        // serialized field matches; equals() is not used.
        String json = gson.toJson(item);
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            // Each stored entry is serialized again for the comparison, so the work grows with the
            // list length.
            if (gson.toJson(iterator.next()).equals(json)) {
                iterator.remove();
            }
        }
        // Example: stored [B, A], adding A removes the old A and gives [A, B].
        list.add(0, item);
        putObject(key, list);
    }

    //region token
    /** Stores an OAuth token response: access_token, refresh_token, token_type, expires_in (seconds). */
    public void setToken(JsonObject token) {
        SharedPreferences.Editor editor = preferences.edit();
        // A field missing from the response is stored as null, which removes any older value.
        editor.putString(KEY_ACCESS_TOKEN, getTokenField(token, "access_token"));
        editor.putString(KEY_REFRESH_TOKEN, getTokenField(token, "refresh_token"));
        editor.putString(KEY_TOKEN_TYPE, getTokenField(token, "token_type"));
        // Example: expires_in 7200 stored at time t gives t + 7,200,000 ms; without expires_in the
        // expiry equals the save time.
        long expiresIn = token.has("expires_in") ? token.get("expires_in").getAsLong() : 0L;
        editor.putLong(KEY_EXPIRED_TIME, System.currentTimeMillis() + expiresIn * 1000L);
        editor.apply();
    }

    private String getTokenField(JsonObject token, String name) {
        JsonElement element = token.get(name);
        // An absent field or JSON null gives null; other elements are read with getAsString.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /**
     * Zero when no token was ever stored, which lies before any current time.
     */
    public long getExpiredTime() {
        return preferences.getLong(KEY_EXPIRED_TIME, 0L);
    }

    /**
     * Reads a key chosen by the caller; null when missing.
     */
    public String getCustomString(String key) {
        return preferences.getString(key, null);
    }

    public boolean getCustomBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * Keys set here are not in DEVICE_KEYS, so clear() removes them.
     */
    public void setCustomKey(String key, boolean value) {
        putBoolean(key, value);
    }
    //endregion

    //region user
    public void setUsername(String username) {
        // Stored as user data; clear() removes it while the username cache remains.
        putString(KEY_USERNAME, username);
    }

    /** The password is not kept on the device; the signed-in state rests on the OAuth tokens. */
    public void clearPassword() {
        preferences.edit().remove(KEY_PASSWORD).apply();
    }

    public String getUsernameCache() {
        // Defaults to "" rather than null, and survives clear() as a device key.
        return preferences.getString(KEY_USERNAME_CACHE, "");
    }

    public void setUsernameCache(String username) {
        putString(KEY_USERNAME_CACHE, username);
    }

    public UserInfo getUserinfo() {
        // Null until setUserinfo stores one; setting null removes it.
        return getObject(KEY_USERINFO, UserInfo.class);
    }

    public void setUserinfo(UserInfo userinfo) {
        putObject(KEY_USERINFO, userinfo);
    }

    public boolean isPinSent() {
        return preferences.getBoolean(KEY_PIN_SENT, false);
    }

    public void setPinSent(boolean sent) {
        putBoolean(KEY_PIN_SENT, sent);
    }

    public boolean isUpdateShowed() {
        return preferences.getBoolean(KEY_UPDATE_SHOWED, false);
    }

    public void setUpdateShowed(boolean showed) {
        putBoolean(KEY_UPDATE_SHOWED, showed);
    }
    //endregion

    //region flags
    public boolean isFirstUse() {
        // Defaults to true, so a fresh install reads as first use until setFirstUse(false).
        return preferences.getBoolean(KEY_FIRST_USE, true);
    }

    public void setFirstUse(boolean firstUse) {
        putBoolean(KEY_FIRST_USE, firstUse);
    }

    public boolean isFirstPrivacyPolicy() {
        // Defaults to false, unlike the other "first" flags.
        return preferences.getBoolean(KEY_FIRST_PRIVACY_POLICY, false);
    }

    public void setFirstPrivacyPolicy(boolean agreed) {
        putBoolean(KEY_FIRST_PRIVACY_POLICY, agreed);
    }

    public boolean isFirstLogin() {
        return preferences.getBoolean(KEY_FIRST_LOGIN, true);
    }

    public void setFirstLogin(boolean firstLogin) {
        putBoolean(KEY_FIRST_LOGIN, firstLogin);
    }

    public boolean isMainGuideShowed() {
        return preferences.getBoolean(KEY_MAIN_GUIDE_SHOWED, false);
    }

    public void setMainGuideShowed() {
        // Can only be set to true; clear() is the one way back to false.
        putBoolean(KEY_MAIN_GUIDE_SHOWED, true);
    }

    public boolean isBookingGuideShowed() {
        return preferences.getBoolean(KEY_BOOKING_GUIDE_SHOWED, false);
    }

    public void setBookingGuideShowed() {
        putBoolean(KEY_BOOKING_GUIDE_SHOWED, true);
    }

    public boolean isMessageNotify() {
        return preferences.getBoolean(KEY_MESSAGE_NOTIFY, false);
    }

    public void setMessageNotify(boolean notify) {
        putBoolean(KEY_MESSAGE_NOTIFY, notify);
    }

    public boolean pushEnable() {
        // Push and message flags both default to true, so they count as enabled until turned off.
        return preferences.getBoolean(KEY_PUSH_ENABLE, true);
    }

    public void setPushEnable(boolean enable) {
        putBoolean(KEY_PUSH_ENABLE, enable);
    }

    public boolean messageEnable() {
        return preferences.getBoolean(KEY_MESSAGE_ENABLE, true);
    }

    public void setMessageEnable(boolean enable) {
        putBoolean(KEY_MESSAGE_ENABLE, enable);
    }
    //endregion

    //region companies
    public ArrayList<Company> getCompanies() {
        // Null, not an empty list, when no companies are stored.
        return getObject(KEY_COMPANIES, new TypeToken<ArrayList<Company>>() {
        }.getType());
    }

    /** Keeps the current company while it is still in the list, else makes the first one current. */
    public void setCompanies(ArrayList<Company> companies) {
        // Written first so that getCompany checks against the new list. Example: current "c2" with
        // a new list [c1, c3] makes c1 current; a null or empty list sets "".
        putObject(KEY_COMPANIES, companies);
        if (getCompany(getCurrentCompanyId()) == null) {
            setCurrentCompanyId(companies == null || companies.isEmpty() ? "" : companies.get(0).getCompanyId());
        }
    }

    public Company getCompany(String companyId) {
        ArrayList<Company> companies = getCompanies();
        // No lookup for an empty id or with no stored list; otherwise the first company with an
        // equal id is returned.
        if (companies == null || TextUtils.isEmpty(companyId)) {
            return null;
        }
        for (Company company : companies) {
            if (companyId.equals(company.getCompanyId())) {
                return company;
            }
        }
        return null;
    }

    public void setCompany(Company company) {
        ArrayList<Company> companies = getCompanies();
        // With no stored list the company starts a new one.
        if (companies == null) {
            companies = new ArrayList<>();
        }
        // Replaces the stored company with the same id in place, keeping list order; a new id is
        // appended at the end.
        for (int i = 0; i < companies.size(); i++) {
            if (companies.get(i).getCompanyId().equals(company.getCompanyId())) {
                companies.set(i, company);
                // Returns after the first match, so only one entry per id is replaced.
                putObject(KEY_COMPANIES, companies);
                return;
            }
        }
        companies.add(company);
        putObject(KEY_COMPANIES, companies);
    }

    public String getCurrentCompanyId() {
        // Empty string when no company has been chosen; getCompany treats that as no company.
        return preferences.getString(KEY_CURRENT_COMPANY_ID, "");
    }

    public void setCurrentCompanyId(String companyId) {
        putString(KEY_CURRENT_COMPANY_ID, companyId);
    }

    public Company getCurrentCompany() {
        // Resolves the id against the stored list on each call; null when the id is empty or no
        // longer listed.
        return getCompany(getCurrentCompanyId());
    }

    public String getCompanyExceedReason(String companyId, String exceedReasonId) {
        Company company = getCompany(companyId);
        // A missing company or one without reasons gives null, as does an id that matches nothing.
        if (company == null || company.getExceedReasonList() == null) {
            return null;
        }
        for (CompanyItem item : company.getExceedReasonList()) {
            // Ids are matched ignoring case; the content of the first match is returned.
            if (exceedReasonId.equalsIgnoreCase(item.getExceedReasonId())) {
                return item.getContent();
            }
        }
        return null;
    }

    /** True when the company offers an enabled exceed reason for the account type. */
    public boolean isExceedReasonSet(String companyId, int accountsType) {
        // Reads the company through getCompany, so an unknown or empty company id gives false.
        Company company = getCompany(companyId);
        if (company == null || company.getExceedReasonList() == null) {
            return false;
        }
        for (CompanyItem item : company.getExceedReasonList()) {
            if (item.isEnable() && item.getAccountsType() == accountsType) {
                return true;
            }
        }
        return false;
    }

    public void setCompanyExchangeRate(JsonElement data) {
        // Stored as the raw JSON text of data; getCompanyExchangeRate parses it as a list of
        // rates, so it reads back only when data is a JSON array.
        putString(KEY_COMPANY_EXCHANGE_RATE, data == null ? null : data.toString());
    }

    public ArrayList<CompanyExchangeRate> getCompanyExchangeRate() {
        return getObject(KEY_COMPANY_EXCHANGE_RATE, new TypeToken<ArrayList<CompanyExchangeRate>>() {
        }.getType());
    }

    public CompanyExchangeRate getCompanyExchangeRate(String currency, String companyId) {
        ArrayList<CompanyExchangeRate> rates = getCompanyExchangeRate();
        // Empty currency or company id gives null without searching; matching is exact and
        // case-sensitive, and the first match wins.
        if (rates == null || TextUtils.isEmpty(currency) || TextUtils.isEmpty(companyId)) {
            return null;
        }
        for (CompanyExchangeRate rate : rates) {
            if (companyId.equals(rate.getCompanyId()) && currency.equals(rate.getCurrency())) {
                return rate;
            }
        }
        return null;
    }

    /** The company's rate for its base currency (CNY). */
    public CompanyExchangeRate getDefaultCompanyExchangeRate(String companyId) {
        // Looks up the "CNY" row for the company; null when the company has none.
        return getCompanyExchangeRate("CNY", companyId);
    }

    public ArrayList<PayAccount> getPayAccount(String companyId) {
        return getObject(KEY_PAY_ACCOUNT + companyId, new TypeToken<ArrayList<PayAccount>>() {
        }.getType());
    }

    public void setPayAccount(String companyId, ArrayList<PayAccount> payAccounts) {
        // Overwrites the whole list for this company; other companies keep theirs.
        putObject(KEY_PAY_ACCOUNT + companyId, payAccounts);
    }

    public List<AccountType> getAccountsType() {
        // Uses getList, so it returns an empty list rather than null.
        return getList(KEY_ACCOUNTS_TYPE, new TypeToken<ArrayList<AccountType>>() {
        }.getType());
    }

    public void setAccountsType(List<AccountType> accountsType) {
        // A null list removes the entry, after which getAccountsType gives an empty list.
        putObject(KEY_ACCOUNTS_TYPE, accountsType);
    }

    public ApplyForDocument getApplyCached(String companyId) {
        return getObject(KEY_APPLY_CACHED + companyId, ApplyForDocument.class);
    }

    public void setApplyCached(String companyId, ApplyForDocument document) {
        // Each company keeps its own draft; setting null removes it.
        putObject(KEY_APPLY_CACHED + companyId, document);
    }

    public ArrayList<Project> getCachedProjects(String companyId) {
        return getObject(KEY_CACHED_PROJECTS + companyId, new TypeToken<ArrayList<Project>>() {
        }.getType());
    }

    /** Newest first; a project cached before (same cpId) is replaced. */
    public void addCachedProjects(String companyId, List<Project> projects) {
        // A missing cache starts empty, so the first call stores just the given projects.
        ArrayList<Project> cached = getCachedProjects(companyId);
        if (cached == null) {
            cached = new ArrayList<>();
        }
        // Every old entry whose cpId equals that of a new project is removed first;
        // TextUtils.equals also pairs two null ids.
        for (Project project : projects) {
            Iterator<Project> iterator = cached.iterator();
            while (iterator.hasNext()) {
                if (TextUtils.equals(iterator.next().getCpId(), project.getCpId())) {
                    iterator.remove();
                }
            }
        }
        // New projects go to the front in the order given. Example: cached [P1, P2] plus [P2', P3]
        // gives [P2', P3, P1].
        cached.addAll(0, projects);
        putObject(KEY_CACHED_PROJECTS + companyId, cached);
    }

    public ArrayList<StaffInfo> getCompanyStaffs(String companyId) {
        return getObject(KEY_COMPANY_STAFFS + companyId, new TypeToken<ArrayList<StaffInfo>>() {
        }.getType());
    }

    public ArrayList<StaffInfo> getCompanyStaffs(String companyId, int startType) {
        // Lists per start type live under their own key: companyId "7" and startType 2 read
        // "company_staffs_7_2".
        return getCompanyStaffs(companyId + "_" + startType);
    }

    /** Newest first; a staff stored before (same staffId) is replaced. */
    public void addCompanyStaff(String companyId, StaffInfo staff) {
        // Reads the list under the key built from companyId, which may already carry a start-type
        // suffix.
        ArrayList<StaffInfo> staffs = getCompanyStaffs(companyId);
        if (staffs == null) {
            staffs = new ArrayList<>();
        }
        Iterator<StaffInfo> iterator = staffs.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().getStaffId(), staff.getStaffId())) {
                iterator.remove();
            }
        }
        staffs.add(0, staff);
        putObject(KEY_COMPANY_STAFFS + companyId, staffs);
    }

    public void addCompanyStaff(String companyId, StaffInfo staff, int startType) {
        // Writes the same per-start-type key that getCompanyStaffs(companyId, startType) reads.
        addCompanyStaff(companyId + "_" + startType, staff);
    }
    //endregion

    //region key values
    public void setKeyValues(ArrayList<KeyValue> keyValues) {
        putObject(KEY_KEY_VALUES, keyValues);
    }

    public KeyValue getKeyValue(String keyName) {
        // The whole list is parsed on each lookup; the first entry with an equal keyName wins, and
        // a null name matches an entry whose name is null.
        ArrayList<KeyValue> keyValues = getObject(KEY_KEY_VALUES, new TypeToken<ArrayList<KeyValue>>() {
        }.getType());
        if (keyValues != null) {
            for (KeyValue keyValue : keyValues) {
                if (TextUtils.equals(keyName, keyValue.getKeyName())) {
                    return keyValue;
                }
            }
        }
        return null;
    }
    //endregion

    //region histories
    /** Null until something is stored for the type. */
    public ArrayList<StateZone> getCityHistory(int type) {
        // Unlike the booking histories below, this reads through getObject, so callers get null
        // rather than an empty list.
        return getObject(KEY_CITY_HISTORY + type, new TypeToken<ArrayList<StateZone>>() {
        }.getType());
    }

    public void addCityHistory2(int type, StateZone stateZone) {
        // The type picks a separate list under "city_history_" + type.
        addHistory(KEY_CITY_HISTORY + type, stateZone, new TypeToken<ArrayList<StateZone>>() {
        }.getType());
    }

    public ArrayList<AirportCity> getBookAirPlaneHistory() {
        // Airport, train station and hotel city histories all use getList and addHistory, so they
        // are never null and hold each entry once.
        return getList(KEY_BOOK_AIRPLANE_HISTORY, new TypeToken<ArrayList<AirportCity>>() {
        }.getType());
    }

    public void addBookAirPlaneHistory(AirportCity airportCity) {
        addHistory(KEY_BOOK_AIRPLANE_HISTORY, airportCity, new TypeToken<ArrayList<AirportCity>>() {
        }.getType());
    }

    public ArrayList<TrainStation2> getBookTrainStationHistory() {
        return getList(KEY_BOOK_TRAIN_STATION_HISTORY, new TypeToken<ArrayList<TrainStation2>>() {
        }.getType());
    }

    public void addBookTrainStationHistory(TrainStation2 trainStation) {
        addHistory(KEY_BOOK_TRAIN_STATION_HISTORY, trainStation, new TypeToken<ArrayList<TrainStation2>>() {
        }.getType());
    }

    public ArrayList<City> getBookHotelCityHistory() {
        return getList(KEY_BOOK_HOTEL_CITY_HISTORY, new TypeToken<ArrayList<City>>() {
        }.getType());
    }

    public void addBookHotelCityHistory(City city) {
        addHistory(KEY_BOOK_HOTEL_CITY_HISTORY, city, new TypeToken<ArrayList<City>>() {
        }.getType());
    }

    /** Older history: city names separated by commas; null when none is stored. */
    private String[] getNames(String key) {
        String names = preferences.getString(key, "");
        // String.split drops trailing empty parts, so "A,B," gives [A, B]; an empty middle part
        // stays, so "A,,B" gives three entries.
        return TextUtils.isEmpty(names) ? null : names.split(",");
    }

    public String[] getExpensePlanHistoryHotelData() {
        return getNames(KEY_EXPENSE_PLAN_HISTORY_HOTEL);
    }

    public void setExpensePlanHistoryHotelData(String names) {
        // The caller passes the names already joined with commas; they are stored unchanged.
        putString(KEY_EXPENSE_PLAN_HISTORY_HOTEL, names);
    }

    public String[] getExpensePlanHistoryTrainData() {
        return getNames(KEY_EXPENSE_PLAN_HISTORY_TRAIN);
    }

    public void setExpensePlanHistoryTrainData(String names) {
        putString(KEY_EXPENSE_PLAN_HISTORY_TRAIN, names);
    }

    public String[] getExpensePlanHistoryPlanData() {
        return getNames(KEY_EXPENSE_PLAN_HISTORY_PLANE);
    }

    public void setExpensePlanHistoryPlanData(String names) {
        putString(KEY_EXPENSE_PLAN_HISTORY_PLANE, names);
    }

    public String[] getExpensePlanHistoryForeignHotelData() {
        return getNames(KEY_EXPENSE_PLAN_HISTORY_FOREIGN_HOTEL);
    }

    public void setExpensePlanHistoryForeignHotelData(String names) {
        putString(KEY_EXPENSE_PLAN_HISTORY_FOREIGN_HOTEL, names);
    }

    public String[] getExpensePlanHistoryForeignPlaneData() {
        return getNames(KEY_EXPENSE_PLAN_HISTORY_FOREIGN_PLANE);
    }

    public void setExpensePlanHistoryForeignPlaneData(String names) {
        putString(KEY_EXPENSE_PLAN_HISTORY_FOREIGN_PLANE, names);
    }

    public JsonObject getToolkitCompanyCarHistory() {
        // Gson writes a JsonObject as its own JSON, so the object reads back with the same
        // members.
        return getObject(KEY_TOOLKIT_COMPANY_CAR_HISTORY, JsonObject.class);
    }

    public void setToolkitCompanyCarHistory(JsonObject entity) {
        // Setting null removes the stored entity.
        putObject(KEY_TOOLKIT_COMPANY_CAR_HISTORY, entity);
    }
    //endregion

    //region local data status
    public String getCityPin() {
        // The pin and status entries default to null when nothing is stored; getLoadingProcess
        // instead defaults to "".
        return preferences.getString(KEY_CITY_PIN, null);
    }

    public void setCityPin(String pin) {
        putString(KEY_CITY_PIN, pin);
    }

    public boolean getCityFixed() {
        return preferences.getBoolean(KEY_CITY_FIXED, false);
    }

    public void setCityFixed(boolean fixed) {
        putBoolean(KEY_CITY_FIXED, fixed);
    }

    public String getAirportStatus() {
        return preferences.getString(KEY_AIRPORT_STATUS, null);
    }

    public void setAirportStatus(String status) {
        putString(KEY_AIRPORT_STATUS, status);
    }

    public String getTrainStationStatus() {
        return preferences.getString(KEY_TRAIN_STATION_STATUS, null);
    }

    public void setTrainStationStatus(String status) {
        putString(KEY_TRAIN_STATION_STATUS, status);
    }

    public String getHotelCityStatus() {
        return preferences.getString(KEY_HOTEL_CITY_STATUS, null);
    }

    public void setHotelCityStatus(String status) {
        putString(KEY_HOTEL_CITY_STATUS, status);
    }

    public String getLoadingProcess() {
        return preferences.getString(KEY_LOADING_PROCESS, "");
    }

    public void setLoadingProcess(String process) {
        putString(KEY_LOADING_PROCESS, process);
    }
    //endregion

    //region filters
    public int getAccountMode() {
        return preferences.getInt(KEY_ACCOUNT_MODE, 0);
    }

    /** Start of the account filter range, "yyyy-MM-dd". */
    public String getAccountStart() {
        return preferences.getString(KEY_ACCOUNT_START, null);
    }

    /** End of the account filter range, "yyyy-MM-dd". */
    public String getAccountEnd() {
        return preferences.getString(KEY_ACCOUNT_END, null);
    }

    public boolean isOrderFilerSource() {
        return preferences.getBoolean(KEY_ORDER_FILTER_SOURCE, false);
    }

    public boolean isOrderFilter() {
        return preferences.getBoolean(KEY_ORDER_FILTER, false);
    }

    public boolean isCheckFilter() {
        return preferences.getBoolean(KEY_CHECK_FILTER, false);
    }

    public void setCheckFilter(boolean filter) {
        putBoolean(KEY_CHECK_FILTER, filter);
    }

    public boolean isHistoryChecked() {
        return preferences.getBoolean(KEY_HISTORY_CHECK, false);
    }

    public void setHistoryCheck(boolean historyMode) {
        putBoolean(KEY_HISTORY_CHECK, historyMode);
    }
    //endregion

    //region others
    public ArrayList<InvoiceType> getInvoiceList() {
        return getObject(KEY_INVOICE_LIST, new TypeToken<ArrayList<InvoiceType>>() {
        }.getType());
    }

    public void setInvoiceList(ArrayList<InvoiceType> invoiceList) {
        putObject(KEY_INVOICE_LIST, invoiceList);
    }

    /** Time (millis) until which the cached invoice list is used. */
    public long getInvoiceUpdate() {
        // Defaults to 0, a time already past, so with nothing stored the cached list is not used.
        return preferences.getLong(KEY_INVOICE_UPDATE, 0L);
    }

    public void setInvoiceUpdate(long time) {
        preferences.edit().putLong(KEY_INVOICE_UPDATE, time).apply();
    }

    /** Base64 JPEG of the last photo taken. */
    public void setSavePhotoIconStatus(String photo) {
        // Stored as a plain string under a key that clear() removes.
        putString(KEY_SAVE_PHOTO_ICON_STATUS, photo);
    }

    public List<String> getRFCookie() {
        // Null when no cookies are cached; cacheRFCookie(null) removes the entry.
        return getObject(KEY_RF_COOKIE, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public void cacheRFCookie(List<String> cookies) {
        putObject(KEY_RF_COOKIE, cookies);
    }
    //endregion
}
