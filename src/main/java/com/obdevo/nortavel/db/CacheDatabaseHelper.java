/*
 * Keeps a local SQLite cache of company city packages and cities, expense and per-type account
 * policies, a work-day calendar, messages, recently used email addresses, project keys, airports
 * and train stations. One shared instance, reached through getInstance, owns the helper and its
 * Gson. The reference-data save methods delete a whole table and rewrite it in one transaction,
 * while messages, emails and projects are merged row by row. Finder methods build SQL text from
 * the private condition builders at the end of the class and map cursor rows back into entity
 * objects. City lookups expand a depth path into its parents and wildcard siblings, then prefer
 * the most specific match. List-valued fields are stored as JSON text in single columns.
 */
package com.obdevo.nortavel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.base.CustomApplication;
import com.obdevo.nortavel.booking.entity.AirportCity;
import com.obdevo.nortavel.booking.entity.TrainStation2;
import com.obdevo.nortavel.company.city.City;
import com.obdevo.nortavel.company.model.CityPackage;
import com.obdevo.nortavel.company.policy.AccountsPolicy;
import com.obdevo.nortavel.company.policy.CompanyPolicy;
import com.obdevo.nortavel.db.bean.EmailAddress;
import com.obdevo.nortavel.message.entity.Message2;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CacheDatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name SQLiteOpenHelper opens the database by; a different name would open a separate,
     * empty file.
     */
    private static final String DB_NAME = "data_cache.db";
    /**
     * Schema version compared with the one stored in the database file. A fresh install runs
     * onCreate directly at this version; an older file runs onUpgrade. A new column needs a change
     * to the matching create statement in onCreate, a new guarded step in onUpgrade, and an
     * increment here, all together.
     */
    private static final int DB_VERSION = 12;

    /**
     * The one Gson used for every JSON column (account type arrays, include and exclude lists,
     * seat lists, business purpose ids, country index), both when writing and when reading back.
     */
    private Gson gson;

    /**
     * Process-wide shared helper, set by the first getInstance call and never cleared.
     */
    private static CacheDatabaseHelper instance;

    /**
     * The SQLiteOpenHelper is built on CustomApplication.instance. No database file is opened
     * here: SQLiteOpenHelper opens it on the first getReadableDatabase or getWritableDatabase
     * call, and that is when onCreate or onUpgrade runs.
     */
    private CacheDatabaseHelper(Context context){
        super(CustomApplication.instance, DB_NAME, null, DB_VERSION);
        gson = new Gson();
    }

    /**
     * The first call creates the shared instance; every later call returns that same object, so
     * all callers share one helper, its cached database and one Gson.
     */
    public static CacheDatabaseHelper getInstance(Context context){
        if(instance==null){
            instance = new CacheDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Runs only when data_cache.db does not exist yet and builds every table directly in its
     * current form. The result has to match what the chain of steps in onUpgrade produces for
     * older files, because both paths end at DB_VERSION.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique key lets insertProject use replace to overwrite a project with the same key,
        // whatever its companyId.
        db.execSQL("create table project(_id integer primary key autoincrement,companyId varchar(63),key varchar(31) unique)");
        db.execSQL("create table message(id varchar(63) primary key,createTime varchar(31),type varchar(31),title varchar(63),url varchar(127),imgUrl varchar(127),push text,userId varchar(31),parentId varchar(31),markdown text,_text varchar(63),isRead integer)");
        // The unique address column is what makes replace in insertEmailAddresses and saveEmails
        // overwrite a row instead of adding a duplicate; SQLite compares this text
        // case-sensitively by default.
        db.execSQL("create table emails(_id integer primary key autoincrement,address varchar(63) unique,updateTime integer)");
        // Every reader looks columns up by name through getColumnIndex, so the column order here
        // may differ from the order the upgrade steps produce.
        db.execSQL("create table AccountPolicy(accountsPolicyId varchar(31) primary key,reimbursePolicyId varchar(31) ,accountsType integer,policyType integer,displayName varchar(127),cityPackageId varchar(31),createdAt varchar(15),updateAt varchar(15),includeAccountsType text,excludeAccountsType text,currency varchar(15),value real,unitType varchar(32),seatList text,selectable integer,businessPurposesIds text,accountsTypeName varchar(100),sort integer,applyState integer,maxStandard integer)");
        db.execSQL("create table ExpensePolicy(reimbursePolicyId varchar(31) primary key,companyId varchar(15),policyName varchar(63),createdAt varchar(15),updatedAt varchar(15))");
        db.execSQL("create table CityPackage(cityPackageId varchar(31) primary key,companyId varchar(15),cityPackageName varchar(63),countryIndex text,accountTypes text)");
        // City has no primary key, so replace in saveCities always inserts; saveCities clears the
        // table first so rows are not repeated.
        db.execSQL("create table City(cityId varchar(31),companyId varchar(15),cityPackageId varchar(31),cityName varchar(63),otherName varchar(63),depthPath varchar(63),depthName varchar(127),createdAt varchar(15),updatedAt varchar(15),accountTypes text)");
        // localDate holds the localDate string saved by saveWorkDays; countWorkDays, countDays and
        // needsWorkDayImport compare it with text from DateUtils.getAccountDate.
        db.execSQL("create table WorkDay(localDate date,description varchar(255),workDay integer)");
        // AirPort and TrainStation have no keys either; their save methods delete all rows before
        // writing.
        db.execSQL("create table AirPort(cityName varchar(255),cityCode varchar(255),ename varchar(255),airport varchar(255),airportName varchar(255),airportEname varchar(255),airportCh varchar(255),province varchar(255),inland varchar(10),country varchar(255))");
        db.execSQL("create table TrainStation(id varchar(255),cityName varchar(255),cityNameEn varchar(255),cityFirstChar varchar(255),trainName varchar(255),trainNameEn varchar(255),trainFirstChar varchar(255),trainThreeCode varchar(255),longitude integer,latitude integer,hot tinyint)");
    }

    /**
     * Each step is guarded by oldVersion < n and newVersion >= n, and the steps run in ascending
     * order, so an older file is brought forward one version at a time. Example: upgrading from 9
     * to 12 runs only the steps for 10, 11 and 12, which add accountTypes to CityPackage and City,
     * create TrainStation, and add maxStandard to AccountPolicy.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < 2 && newVersion >= 2){
            db.execSQL("create table emails(_id integer primary key autoincrement,address varchar(63) unique,updateTime integer)");
        }
        if(oldVersion < 3 && newVersion >= 3){
            // AccountPolicy starts here with a subset of its current columns. displayName,
            // selectable, businessPurposesIds, accountsTypeName, sort, applyState and maxStandard
            // come from later steps, and rows stored before those steps hold NULL there until
            // saveAccountPolicies rewrites the table.
            db.execSQL("create table AccountPolicy(accountsPolicyId varchar(31) primary key,reimbursePolicyId varchar(31) ,accountsType integer,policyType integer,cityPackageId varchar(31),createdAt varchar(15),updateAt varchar(15),includeAccountsType text,excludeAccountsType text,currency varchar(15),value real,unitType varchar(32),seatList text)");
            db.execSQL("create table ExpensePolicy(reimbursePolicyId varchar(31) primary key,companyId varchar(15),policyName varchar(63),createdAt varchar(15),updatedAt varchar(15))");
            db.execSQL("create table CityPackage(cityPackageId varchar(31) primary key,companyId varchar(15),cityPackageName varchar(63),countryIndex text)");
            db.execSQL("create table City(cityId varchar(31),companyId varchar(15),cityPackageId varchar(31),cityName varchar(63),otherName varchar(63),depthPath varchar(63),depthName varchar(127),createdAt varchar(15),updatedAt varchar(15))");
        }
        if(oldVersion < 4 && newVersion >= 4){
            db.execSQL("ALTER TABLE AccountPolicy ADD COLUMN displayName varchar(127)");
        }
        if(oldVersion < 5 && newVersion >= 5){
            db.execSQL("ALTER TABLE AccountPolicy ADD COLUMN selectable integer");
        }
        if(oldVersion < 6 && newVersion >= 6){
            db.execSQL("create table WorkDay(localDate date,description varchar(255),workDay integer)");
        }
        if(oldVersion < 7 && newVersion >= 7){
            db.execSQL("ALTER TABLE AccountPolicy ADD COLUMN businessPurposesIds text");
        }
        if(oldVersion < 8 && newVersion >= 8){
            db.execSQL("create table AirPort(cityName varchar(255),cityCode varchar(255),ename varchar(255),airport varchar(255),airportName varchar(255),airportEname varchar(255),airportCh varchar(255),province varchar(255),inland varchar(10),country varchar(255))");
        }
        if(oldVersion < 9 && newVersion >= 9){
            db.execSQL("ALTER TABLE AccountPolicy ADD COLUMN accountsTypeName varchar(100)");
            db.execSQL("ALTER TABLE AccountPolicy ADD COLUMN sort integer");
            db.execSQL("ALTER TABLE AccountPolicy ADD COLUMN applyState integer");
        }
        // Rows stored before this step get NULL accountTypes, which the city lookups decode to
        // null and treat as not bound to any account type.
        if(oldVersion < 10 && newVersion >= 10){
            db.execSQL("ALTER TABLE  CityPackage ADD COLUMN accountTypes text");
            db.execSQL("ALTER TABLE City ADD COLUMN accountTypes text");
        }
        if(oldVersion < 11 && newVersion >= 11){
            db.execSQL("create table TrainStation(id varchar(255),cityName varchar(255),cityNameEn varchar(255),cityFirstChar varchar(255),trainName varchar(255),trainNameEn varchar(255),trainFirstChar varchar(255),trainThreeCode varchar(255),longitude integer,latitude integer,hot tinyint)");
        }
        // A further schema change goes after this block as another guarded step, with DB_VERSION
        // raised to match.
        if(oldVersion < 12 && newVersion >= 12){
            db.execSQL("ALTER TABLE AccountPolicy ADD COLUMN maxStandard integer");
        }
    }

    /**
     * Counts WorkDay rows flagged as working days whose localDate lies between the two timestamps,
     * with both ends included. Both timestamps are first turned into date text by
     * DateUtils.getAccountDate, and the comparison runs on that text. The count is therefore only
     * meaningful when that text and the stored localDate strings share one format that sorts as
     * text in date order.
     */
    public int countWorkDays(long startTime,long endTime){
        int workDays = -1;
        String before = DateUtils.getAccountDate(startTime);
        String after = DateUtils.getAccountDate(endTime);
        SQLiteDatabase read = getReadableDatabase();
        // Example: with the bounds formatted as A and B, the query counts rows where workDay = 1
        // and A <= localDate <= B. A day saved with workDay false, which is stored as 0, is left
        // out.
        String sql = "select count(*) from WorkDay where " + " " + " workDay = 1" + " and localDate >= '"+before+"'"+" and localDate <=  '"+after+"'";
        Cursor cursor = read.rawQuery(sql,null);
        // count(*) always returns exactly one row, holding 0 when nothing matches.
        if(cursor.moveToFirst()) {
            workDays = cursor.getInt(0);
        }
        cursor.close();
        return workDays;
    }

    /**
     * Uses the same inclusive range as countWorkDays but drops the workDay filter, so it counts
     * the calendar entries stored for the range, working or not. Days absent from the WorkDay
     * table are not counted.
     */
    public int countDays(long startTime,long endTime){
        int days = -1;
        String before = DateUtils.getAccountDate(startTime);
        String after = DateUtils.getAccountDate(endTime);
        SQLiteDatabase read = getReadableDatabase();
        String sql = "select count(*) from WorkDay where " + " " + " 1 = 1" + " and localDate >= '"+before+"'"+" and localDate <=  '"+after+"'";
        Cursor cursor = read.rawQuery(sql,null);
        if(cursor.moveToFirst()) {
            days = cursor.getInt(0);
        }
        cursor.close();
        return days;
    }

    /**
     * Stores a project key for a company. Because key is unique, replace first deletes any row
     * with that key, even one belonging to another company, then inserts a new row with a fresh
     * _id. It returns the new row id, or -1 when the write fails.
     */
    public long insertProject(String companyId, String key){
        SQLiteDatabase write = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("companyId",companyId);
        values.put("key",key);
        return write.replace("project",null,values);
    }

    /**
     * Returns an open cursor over every project row of the company; the caller owns the cursor and
     * has to close it.
     */
    public Cursor queryProjects(String companyId){
        SQLiteDatabase read = getReadableDatabase();
        return read.query("project",null,"companyId=?",new String[]{companyId},null,null,null);
    }

    /**
     * Prefix search: key + "%" makes LIKE match keys that start with the given text, so "ab"
     * matches "abc" and, because SQLite's LIKE ignores ASCII case by default, "AB1" too. A % or _
     * inside key also acts as a wildcard. The caller must close the returned cursor.
     */
    public Cursor queryProjectsByKey(String companyId, String key){
        SQLiteDatabase read = getReadableDatabase();
        return read.query("project",null,"companyId=? and key like ?",new String[]{companyId,key+"%"},null,null,null);
    }

    /**
     * Picks the city package for an account type at the most specific matching location, and
     * returns null when either input is empty. The query yields one row per city of a package
     * whose depthPath equals the given path, one of its parents or a wildcard sibling (see
     * splitDepthPaths), limited to the company. Rows are scanned deepest first. The first row
     * whose account types contain accountsType is returned at once; rows with no types are kept as
     * fallbacks, and the first of those is returned when no typed row matches.
     */
    public CityPackage findCityPackageByAccountType(String companyId, String depthPaths, int accountsType){
        CityPackage cityPackage = null;
        if(TextUtils.isEmpty(companyId) || TextUtils.isEmpty(depthPaths))
            return null;
        SQLiteDatabase read = getReadableDatabase();
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select cityPackageId,depthPath,accountTypes from ");
        // The join pairs each package with its cities, so a package appears once for every city it
        // holds on a matching path.
        sqlBuilder.append("(select * from CityPackage join City on CityPackage.cityPackageId = City.cityPackageId)");
        sqlBuilder.append(" where ");
        sqlBuilder.append(buildDepthPathCondition(depthPaths));
        sqlBuilder.append(buildEqualsCondition("companyId",companyId,true));
        // Longer paths are more specific, so they come first. An exact path and its wildcard
        // sibling have the same length (1,2,3 and 1,2,*), which leaves their relative order to
        // SQLite.
        sqlBuilder.append(" order by LENGTH(depthPath) desc");
        Cursor cursor = read.rawQuery(sqlBuilder.toString(),null);
        ArrayList<CityPackage> cityPackages = new ArrayList<>();
        while (cursor.moveToNext()){
            cityPackage = new CityPackage();
            cityPackage.setCityPackageId(cursor.getString(cursor.getColumnIndex("cityPackageId")));
            String json = cursor.getString(cursor.getColumnIndex("accountTypes"));
            // Saves write an empty string when there are no types, and Gson returns null for empty
            // or null JSON, which sends the row to the fallback list below.
            int[] types = gson.fromJson(json,int[].class);
            cityPackage.setAccountTypes(types);
            // A row whose types exist but do not include accountsType is dropped: it is neither
            // returned nor kept as a fallback.
            if(types != null){
                for(int type:types){
                    if(type == accountsType){
                        // The cursor is closed here because the early return skips the close after
                        // the loop.
                        cursor.close();
                        return cityPackage;
                    }
                }
            }else{
                cityPackages.add(cityPackage);
            }
        }
        cursor.close();
        // Fallbacks keep the query order, so the first one is the deepest untyped row; with none
        // at all the result is null.
        return cityPackages != null && cityPackages.size() > 0 ?cityPackages.get(0):null;
    }

    /**
     * Runs the same query as findCityPackageByAccountType but returns every matching row, deepest
     * path first, with only cityPackageId and the decoded accountTypes filled in. A package
     * appears once per matching city. An empty companyId or depthPaths gives null, while a search
     * with no matches gives an empty list.
     */
    public List<CityPackage> findCityPackages(String companyId, String depthPaths){
        if(TextUtils.isEmpty(companyId) || TextUtils.isEmpty(depthPaths))
            return null;
        SQLiteDatabase read = getReadableDatabase();
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select cityPackageId,depthPath,accountTypes from ");
        sqlBuilder.append("(select * from CityPackage join City on CityPackage.cityPackageId = City.cityPackageId)");
        sqlBuilder.append(" where ");
        sqlBuilder.append(buildDepthPathCondition(depthPaths));
        sqlBuilder.append(buildEqualsCondition("companyId",companyId,true));
        sqlBuilder.append(" order by LENGTH(depthPath) desc");
        Cursor cursor = read.rawQuery(sqlBuilder.toString(),null);
        ArrayList<CityPackage> cityPackages = new ArrayList<>();
        while (cursor.moveToNext()){
            CityPackage cityPackage = new CityPackage();
            cityPackage.setCityPackageId(cursor.getString(cursor.getColumnIndex("cityPackageId")));
            String json = cursor.getString(cursor.getColumnIndex("accountTypes"));
            int[] types = gson.fromJson(json,int[].class);
            cityPackage.setAccountTypes(types);
            cityPackages.add(cityPackage);
        }
        cursor.close();
        return cityPackages;
    }

    /**
     * Resolves a package id from City rows alone, without joining CityPackage, using the same path
     * expansion and deepest-first order. Each city is sorted into a typed or an untyped list; a
     * decoded null or empty array counts as untyped.
     */
    public String findCityPackageId(String companyId, int accountsType, String depthPaths){
        if(TextUtils.isEmpty(companyId) || TextUtils.isEmpty(depthPaths))
            return null;
        SQLiteDatabase read = getReadableDatabase();
        ArrayList<City> typedCities = new ArrayList<>();
        ArrayList<City> untypedCities = new ArrayList<>();
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select * from City where ");
        sqlBuilder.append(buildDepthPathCondition(depthPaths));
        sqlBuilder.append(buildEqualsCondition("companyId",companyId,true));
        // The typed and untyped lists are filled in this order, so both stay deepest first.
        sqlBuilder.append(" order by LENGTH(depthPath) desc");
        Cursor cursor = read.rawQuery(sqlBuilder.toString(),null);
        while (cursor.moveToNext()){
            City city = new City();
            city.setCityId(cursor.getString(cursor.getColumnIndex("cityId")));
            city.setCompanyId(cursor.getString(cursor.getColumnIndex("companyId")));
            city.setCityName(cursor.getString(cursor.getColumnIndex("cityName")));
            city.setOtherName(cursor.getString(cursor.getColumnIndex("otherName")));
            city.setDepthPath(cursor.getString(cursor.getColumnIndex("depthPath")));
            city.setDepthName(cursor.getString(cursor.getColumnIndex("depthName")));
            city.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
            city.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updatedAt")));
            city.setCityPackageId(cursor.getString(cursor.getColumnIndex("cityPackageId")));
            String json = cursor.getString(cursor.getColumnIndex("accountTypes"));
            int[] types = gson.fromJson(json,int[].class);
            city.setAccountTypes(types);
            if(types == null || types.length == 0){
                untypedCities.add(city);
            }else{
                typedCities.add(city);
            }
        }
        cursor.close();
        // cities bound to account types win; otherwise fall back to the first unrestricted city
        if(!CommonUtils.INSTANCE.isListEmpty(typedCities)){
            // Example: for path 1,2,3 and accountsType 5, with a city at 1,2 typed [5] and an
            // untyped city at 1,2,3, the typed city wins and its package id is returned even
            // though the untyped city is deeper.
            for (City city : typedCities) {
                int[] types = city.getAccountTypes();
                // types is non-null and non-empty here, because only such cities were put into
                // typedCities.
                for(int type:types){
                    if(type == accountsType){
                        return city.getCityPackageId();
                    }
                }
            }
        }
        // Reached when no typed city lists accountsType; the first untyped city is the deepest one
        // because the list keeps query order.
        if(!CommonUtils.INSTANCE.isListEmpty(untypedCities)){
            return untypedCities.get(0).getCityPackageId();
        }
        return null;
    }

    /**
     * Loads every cached message, newest first by createTime compared as text. isRead is stored as
     * 1 or 0 and turned back into a boolean by comparing with 1.
     */
    public ArrayList<Message2> getMessages(){
        ArrayList<Message2> messages = new ArrayList<>();
        SQLiteDatabase read = getReadableDatabase();
        Cursor cursor = read.query("message",null,null,null,null,null,"createTime desc");
        while (cursor.moveToNext()){
            Message2 message = new Message2();
            message.setId(cursor.getString(cursor.getColumnIndex("id")));
            message.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
            message.setType(cursor.getString(cursor.getColumnIndex("type")));
            message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            message.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            message.setPush(cursor.getString(cursor.getColumnIndex("push")));
            message.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            message.setParentId(cursor.getString(cursor.getColumnIndex("parentId")));
            message.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
            message.setMarkdown(cursor.getString(cursor.getColumnIndex("markdown")));
            message.setText(cursor.getString(cursor.getColumnIndex("_text")));
            message.setRead(cursor.getInt(cursor.getColumnIndex("isRead")) == 1);
            messages.add(message);
        }
        cursor.close();
        return messages;
    }

    /**
     * Only checks whether at least one unread row exists. The bound "0" is compared under the
     * column's integer affinity, so it matches rows saved with isRead 0.
     */
    public boolean hasUnreadMessages(){
        boolean hasUnread = false;
        SQLiteDatabase read = getReadableDatabase();
        Cursor cursor = read.query("message",null,"isRead=?",new String[]{"0"},null,null,null);
        hasUnread = cursor.moveToFirst();
        cursor.close();
        return hasUnread;
    }

    /**
     * Counts the rows hasUnreadMessages looks for; the result is 0 when every message is read or
     * the table is empty.
     */
    public int countUnreadMessages(){
        int unreadCount = 0;
        SQLiteDatabase read = getReadableDatabase();
        Cursor cursor = read.rawQuery("select count(*) from message where isRead=0",null);
        if(cursor.moveToFirst()){
            unreadCount = cursor.getInt(0);
        }
        cursor.close();
        return unreadCount;
    }

    /**
     * Upserts one message keyed by its id primary key. Empty optional fields are left out of the
     * values, but replace deletes the old row before inserting, so those columns end up NULL
     * instead of keeping their earlier content. Example: saving a message with an empty url over a
     * stored copy that had a url clears the stored url.
     */
    public void saveMessage(Message2 message){
        SQLiteDatabase write = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id",message.getId());
        values.put("createTime",message.getCreateTime());
        values.put("type",message.getType());
        if(!TextUtils.isEmpty(message.getTitle()))
            values.put("title",message.getTitle());
        if(!TextUtils.isEmpty(message.getText()))
            values.put("_text",message.getText());
        if(!TextUtils.isEmpty(message.getUrl()))
            values.put("url",message.getUrl());
        if(!TextUtils.isEmpty(message.getPush()))
            values.put("push",message.getPush());
        if(!TextUtils.isEmpty(message.getUserId()))
            values.put("userId",message.getUserId());
        if(!TextUtils.isEmpty(message.getParentId()))
            values.put("parentId",message.getParentId());
        if(!TextUtils.isEmpty(message.getImgUrl()))
            values.put("imgUrl",message.getImgUrl());
        if(!TextUtils.isEmpty(message.getMarkdown()))
            values.put("markdown",message.getMarkdown());
        // isRead is always written, as 1 or 0, so a resaved message takes the read state of the
        // object passed in.
        values.put("isRead",message.isRead()?1:0);
        write.replace("message",null,values);
    }

    /**
     * Batch form of saveMessage: the field rules are the same and all rows are committed in one
     * transaction. An empty list returns before the database is opened.
     */
    public void saveMessages(ArrayList<Message2> messages){
        if(CommonUtils.INSTANCE.isListEmpty(messages)){
            return;
        }
        SQLiteDatabase write = getWritableDatabase();
        write.beginTransaction();
        for (Message2 message : messages) {
            ContentValues values = new ContentValues();
            values.put("id",message.getId());
            values.put("createTime",message.getCreateTime());
            values.put("type",message.getType());
            if(!TextUtils.isEmpty(message.getTitle()))
                values.put("title",message.getTitle());
            if(!TextUtils.isEmpty(message.getText()))
                values.put("_text",message.getText());
            if(!TextUtils.isEmpty(message.getUrl()))
                values.put("url",message.getUrl());
            if(!TextUtils.isEmpty(message.getPush()))
                values.put("push",message.getPush());
            if(!TextUtils.isEmpty(message.getUserId()))
                values.put("userId",message.getUserId());
            if(!TextUtils.isEmpty(message.getParentId()))
                values.put("parentId",message.getParentId());
            if(!TextUtils.isEmpty(message.getImgUrl()))
                values.put("imgUrl",message.getImgUrl());
            if(!TextUtils.isEmpty(message.getMarkdown()))
                values.put("markdown",message.getMarkdown());
            values.put("isRead",message.isRead()?1:0);
            write.replace("message",null,values);
        }
        write.setTransactionSuccessful();
        write.endTransaction();
    }

    /**
     * Returns the saved addresses with the most recently used first, ordered by updateTime.
     */
    public ArrayList<EmailAddress> getEmails(){
        ArrayList<EmailAddress> emails = new ArrayList<>();
        SQLiteDatabase read = getReadableDatabase();
        Cursor cursor = read.query("emails",null,null,null,null,null,"updateTime desc");
        while(cursor.moveToNext()){
            EmailAddress emailAddress = new EmailAddress();
            emailAddress.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            emailAddress.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            emailAddress.setTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
            emails.add(emailAddress);
        }
        cursor.close();
        return emails;
    }

    /**
     * Records each address as used now. replace on the unique address column removes any row with
     * the same text and inserts a new one, so the address moves to the top of getEmails with a new
     * _id.
     */
    public void insertEmailAddresses(ArrayList<String> addresses){
        SQLiteDatabase write = getWritableDatabase();
        write.beginTransaction();
        for(String address:addresses){
            try {
                ContentValues values = new ContentValues();
                values.put("address", address);
                values.put("updateTime", System.currentTimeMillis());
                write.replace("emails", "", values);
            }catch(Exception e){
                // an address that cannot be stored is skipped
            }
        }
        // The transaction is marked successful even when some addresses were skipped, so the
        // others are kept.
        write.setTransactionSuccessful();
        write.endTransaction();
    }

    /**
     * Merges addresses into the table, using localEmails to spot the ones already stored. Matching
     * ignores case, and when several local entries match, the last one wins because the inner loop
     * does not stop early. localEmails is walked for each address, so it must not be null when
     * addresses is non-empty.
     */
    public void saveEmails(ArrayList<String> addresses,ArrayList<EmailAddress> localEmails){
        SQLiteDatabase write = getWritableDatabase();
        write.beginTransaction();
        if(!CommonUtils.INSTANCE.isListEmpty(addresses)){
            for (String address : addresses) {
                EmailAddress emailAddress = null;
                for (EmailAddress localEmail : localEmails) {
                    if(localEmail.getAddress().equalsIgnoreCase(address)){
                        emailAddress = localEmail;
                    }
                }
                // No local match leads to a plain insert. If the table already holds that exact
                // text, the unique constraint makes insert fail and return -1 instead of throwing,
                // so that address is left as it was.
                if(emailAddress == null){
                    ContentValues values = new ContentValues();
                    values.put("address",address);
                    values.put("updateTime",System.currentTimeMillis());
                    write.insert("emails","",values);
                }else{
                    // A local match is rewritten with its existing _id and stored spelling, so the
                    // address keeps its id and letter case while updateTime moves to now.
                    ContentValues values = new ContentValues();
                    values.put("_id",emailAddress.getId());
                    values.put("address",emailAddress.getAddress());
                    values.put("updateTime",System.currentTimeMillis());
                    write.replace("emails","",values);
                }
            }
        }
        write.setTransactionSuccessful();
        write.endTransaction();
    }

    /**
     * Applies the city package filter, the same as calling the four-argument form with
     * ignoreCityPackage false.
     */
    public ArrayList<AccountsPolicy> getAccountPolicies(int accountsType, String reimbursePolicyId, String cityPackageId){
        return getAccountPolicies(accountsType,reimbursePolicyId,cityPackageId,false);
    }

    /**
     * Loads the policies of one expense policy in one currency, with no account type filter. The
     * city package clause either limits rows to the given package plus rows with no package, or
     * only sorts when ignoreCityPackage is set or cityPackageId is empty. Example: p1, USD and
     * package c9, not ignored, give select * from AccountPolicy where reimbursePolicyId = 'p1' and
     * currency = 'USD' and (cityPackageId = 'c9' or cityPackageId is NULL) order by cityPackageId
     * DESC.
     */
    public ArrayList<AccountsPolicy> getAccountPoliciesByCurrency(String reimbursePolicyId, String currency,String cityPackageId,boolean ignoreCityPackage){
        ArrayList<AccountsPolicy> policies = new ArrayList<>();
        SQLiteDatabase read = getReadableDatabase();
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select * from %1$s");
        sqlBuilder.append(" where ");
        sqlBuilder.append("reimbursePolicyId");
        sqlBuilder.append(" = ");
        sqlBuilder.append("%2$s");
        sqlBuilder.append(" and ");
        sqlBuilder.append("currency");
        sqlBuilder.append(" = ");
        sqlBuilder.append("%3$s");
        sqlBuilder.append(" %4$s");
        // quote escapes and wraps each value before it goes into the format. String.format inserts
        // its arguments as they are, so a % inside a value is not read as a format code.
        String sql = String.format(sqlBuilder.toString(),"AccountPolicy",quote(reimbursePolicyId),quote(currency),buildCityPackageOrderClause(cityPackageId,ignoreCityPackage));
        Cursor cursor = read.rawQuery(sql,null);
        while (cursor.moveToNext()){
            AccountsPolicy policy = new AccountsPolicy();
            policy.setAccountsPolicyId(cursor.getString(cursor.getColumnIndex("accountsPolicyId")));
            policy.setReimbursePolicyId(cursor.getString(cursor.getColumnIndex("reimbursePolicyId")));
            policy.setAccountsType(cursor.getInt(cursor.getColumnIndex("accountsType")));
            policy.setPolicyType(cursor.getInt(cursor.getColumnIndex("policyType")));
            policy.setCityPackageId(cursor.getString(cursor.getColumnIndex("cityPackageId")));
            policy.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
            policy.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updateAt")));
            policy.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
            policy.setValue(cursor.getDouble(cursor.getColumnIndex("value")));
            policy.setUnitType(cursor.getString(cursor.getColumnIndex("unitType")));
            policy.setDisplayName(cursor.getString(cursor.getColumnIndex("displayName")));
            policy.setSelectable(cursor.getInt(cursor.getColumnIndex("selectable"))==1);
            policy.setAccountsTypeName(cursor.getString(cursor.getColumnIndex("accountsTypeName")));
            policy.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
            policy.setApplyState(cursor.getInt(cursor.getColumnIndex("applyState")));
            // saveAccountPolicies writes 0 for a null maxStandard, so a missing value reads back
            // as 0.0.
            policy.setMaxStandard(cursor.getDouble(cursor.getColumnIndex("maxStandard")));
            // List columns hold JSON text, or an empty string when the list was null; the empty
            // case is skipped, which leaves that field of the policy unset.
            String content = cursor.getString(cursor.getColumnIndex("includeAccountsType"));
            if(!TextUtils.isEmpty(content)){
                ArrayList<Integer> list = gson.fromJson(content,new TypeToken<ArrayList<Integer>>(){}.getType());
                policy.setIncludeAccountsType(list);
            }
            content = cursor.getString(cursor.getColumnIndex("excludeAccountsType"));
            if(!TextUtils.isEmpty(content)){
                ArrayList<Integer> list = gson.fromJson(content,new TypeToken<ArrayList<Integer>>(){}.getType());
                policy.setExcludeAccountsType(list);
            }
            content = cursor.getString(cursor.getColumnIndex("seatList"));
            if(!TextUtils.isEmpty(content)){
                ArrayList<String> list = gson.fromJson(content,new TypeToken<ArrayList<String>>(){}.getType());
                policy.setSeatList(list);
            }
            content = cursor.getString(cursor.getColumnIndex("businessPurposesIds"));
            if(!TextUtils.isEmpty(content)){
                ArrayList<String> list = gson.fromJson(content,new TypeToken<ArrayList<String>>(){}.getType());
                policy.setBusinessPurposesIds(list);
            }
            policies.add(policy);
        }
        cursor.close();
        return policies;
    }

    /**
     * Loads the policies of one account type, or of the whole allowance family, for an expense
     * policy, with the same city package clause as getAccountPoliciesByCurrency. Example: type 5
     * that is not an allowance and reimbursePolicyId p1 give where (accountsType = 5) and
     * reimbursePolicyId = 'p1', followed by the package clause.
     */
    public ArrayList<AccountsPolicy> getAccountPolicies(int accountsType, String reimbursePolicyId,String cityPackageId,boolean ignoreCityPackage){
        ArrayList<AccountsPolicy> policies = new ArrayList<>();
        SQLiteDatabase read = getReadableDatabase();
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select * from %1$s");
        sqlBuilder.append(" where ");
        // The type condition comes first, and its parentheses keep its inner or from binding to
        // the reimbursePolicyId test that follows.
        sqlBuilder.append(buildAccountsTypeCondition(accountsType));
        sqlBuilder.append(" and ");
        sqlBuilder.append("reimbursePolicyId");
        sqlBuilder.append(" = ");
        sqlBuilder.append("%2$s");
        sqlBuilder.append("%3$s");
        String sql = String.format(sqlBuilder.toString(),"AccountPolicy",quote(reimbursePolicyId),buildCityPackageOrderClause(cityPackageId,ignoreCityPackage));
        Cursor cursor = read.rawQuery(sql,null);
        while (cursor.moveToNext()){
            AccountsPolicy policy = new AccountsPolicy();
            policy.setAccountsPolicyId(cursor.getString(cursor.getColumnIndex("accountsPolicyId")));
            policy.setReimbursePolicyId(cursor.getString(cursor.getColumnIndex("reimbursePolicyId")));
            policy.setAccountsType(cursor.getInt(cursor.getColumnIndex("accountsType")));
            policy.setPolicyType(cursor.getInt(cursor.getColumnIndex("policyType")));
            policy.setCityPackageId(cursor.getString(cursor.getColumnIndex("cityPackageId")));
            policy.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
            policy.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updateAt")));
            policy.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
            policy.setValue(cursor.getDouble(cursor.getColumnIndex("value")));
            policy.setUnitType(cursor.getString(cursor.getColumnIndex("unitType")));
            policy.setDisplayName(cursor.getString(cursor.getColumnIndex("displayName")));
            policy.setSelectable(cursor.getInt(cursor.getColumnIndex("selectable"))==1);
            policy.setAccountsTypeName(cursor.getString(cursor.getColumnIndex("accountsTypeName")));
            policy.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
            policy.setApplyState(cursor.getInt(cursor.getColumnIndex("applyState")));
            policy.setMaxStandard(cursor.getDouble(cursor.getColumnIndex("maxStandard")));
            String content = cursor.getString(cursor.getColumnIndex("includeAccountsType"));
            if(!TextUtils.isEmpty(content)){
                ArrayList<Integer> list = gson.fromJson(content,new TypeToken<ArrayList<Integer>>(){}.getType());
                policy.setIncludeAccountsType(list);
            }
            content = cursor.getString(cursor.getColumnIndex("excludeAccountsType"));
            if(!TextUtils.isEmpty(content)){
                ArrayList<Integer> list = gson.fromJson(content,new TypeToken<ArrayList<Integer>>(){}.getType());
                policy.setExcludeAccountsType(list);
            }
            content = cursor.getString(cursor.getColumnIndex("seatList"));
            if(!TextUtils.isEmpty(content)){
                ArrayList<String> list = gson.fromJson(content,new TypeToken<ArrayList<String>>(){}.getType());
                policy.setSeatList(list);
            }
            content = cursor.getString(cursor.getColumnIndex("businessPurposesIds"));
            if(!TextUtils.isEmpty(content)){
                ArrayList<String> list = gson.fromJson(content,new TypeToken<ArrayList<String>>(){}.getType());
                policy.setBusinessPurposesIds(list);
            }
            policies.add(policy);
        }
        cursor.close();
        return policies;
    }

    /**
     * Replaces the whole work-day calendar with the given array in one transaction. Each element
     * has to be an object with a localDate string and a workDay boolean; workDay is stored as 1 or
     * 0, and description is not filled. Unlike the other bulk saves there is no empty-list check,
     * so an empty array clears the table.
     */
    public void saveWorkDays(JsonArray array){
        SQLiteDatabase write = getWritableDatabase();
        write.beginTransaction();
        // The delete and the inserts commit together, so the old calendar is only removed when the
        // new one is written in full.
        write.execSQL("delete from WorkDay");
        for(JsonElement element:array){
            ContentValues values = new ContentValues();
            values.put("localDate",element.getAsJsonObject().get("localDate").getAsString());
            values.put("workDay",element.getAsJsonObject().get("workDay").getAsBoolean()?1:0);
            write.insert("WorkDay",null,values);
        }
        write.setTransactionSuccessful();
        write.endTransaction();
    }

    /**
     * Replaces the AccountPolicy cache with the given list. An empty list returns before the
     * delete, so the previous policies stay cached. List fields are stored as JSON text, or as an
     * empty string when null, which the readers skip.
     */
    public void saveAccountPolicies(ArrayList<AccountsPolicy> policies){
        if(CommonUtils.INSTANCE.isListEmpty(policies)){
            return;
        }
        SQLiteDatabase write = getWritableDatabase();
        write.beginTransaction();
        // The delete and all writes commit together; replace on the accountsPolicyId key means an
        // id repeated in the list keeps only its last entry.
        write.execSQL("delete from AccountPolicy");
        for (AccountsPolicy item : policies) {
            ContentValues values = new ContentValues();
            values.put("accountsPolicyId",item.getAccountsPolicyId());
            values.put("reimbursePolicyId",item.getReimbursePolicyId());
            values.put("accountsType",item.getAccountsType());
            values.put("policyType",item.getPolicyType());
            values.put("cityPackageId",item.getCityPackageId());
            values.put("createdAt",item.getCreatedAt());
            values.put("updateAt",item.getUpdatedAt());
            values.put("includeAccountsType",item.getIncludeAccountsType()!=null?gson.toJson(item.getIncludeAccountsType()):"");
            values.put("excludeAccountsType",item.getExcludeAccountsType()!=null?gson.toJson(item.getExcludeAccountsType()):"");
            values.put("currency",item.getCurrency());
            values.put("value",item.getValue());
            values.put("unitType",item.getUnitType());
            values.put("displayName",item.getDisplayName());
            values.put("selectable",item.isSelectable()?1:0);
            values.put("seatList",item.getSeatList()!=null?gson.toJson(item.getSeatList()):"");
            values.put("businessPurposesIds",item.getBusinessPurposesIds()!=null?gson.toJson(item.getBusinessPurposesIds()):"");
            values.put("accountsTypeName",item.getAccountsTypeName());
            values.put("sort",item.getSort());
            values.put("applyState",item.getApplyState());
            // Rows written here never hold NULL in maxStandard, because a null value is stored as
            // 0.
            if(item.getMaxStandard() == null){
                values.put("maxStandard",0);
            }else {
                values.put("maxStandard", item.getMaxStandard());
            }
            write.replace("AccountPolicy",null,values);
        }
        write.setTransactionSuccessful();
        write.endTransaction();
    }

    /**
     * Fetches the policies whose ids appear in the list, in whatever order SQLite returns them.
     * Ids not in the table are simply absent from the result, and an empty list yields an empty
     * result through the always-false condition the builder returns.
     */
    public ArrayList<AccountsPolicy> getAccountPoliciesByIds(ArrayList<String> ids){
        ArrayList<AccountsPolicy> accountsPolicies = new ArrayList<>();
        SQLiteDatabase read = getReadableDatabase();
        String sql = String.format("SELECT * FROM %1$s WHERE %2$s","AccountPolicy",buildAccountsPolicyIdCondition(ids));
        Cursor cursor = read.rawQuery(sql,null);
        while (cursor.moveToNext()){
            AccountsPolicy policy = new AccountsPolicy();
            policy.setAccountsPolicyId(cursor.getString(cursor.getColumnIndex("accountsPolicyId")));
            policy.setReimbursePolicyId(cursor.getString(cursor.getColumnIndex("reimbursePolicyId")));
            policy.setAccountsType(cursor.getInt(cursor.getColumnIndex("accountsType")));
            policy.setPolicyType(cursor.getInt(cursor.getColumnIndex("policyType")));
            policy.setCityPackageId(cursor.getString(cursor.getColumnIndex("cityPackageId")));
            policy.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
            policy.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updateAt")));
            policy.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
            policy.setValue(cursor.getDouble(cursor.getColumnIndex("value")));
            policy.setUnitType(cursor.getString(cursor.getColumnIndex("unitType")));
            policy.setDisplayName(cursor.getString(cursor.getColumnIndex("displayName")));
            policy.setSelectable(cursor.getInt(cursor.getColumnIndex("selectable"))==1);
            policy.setAccountsTypeName(cursor.getString(cursor.getColumnIndex("accountsTypeName")));
            policy.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
            policy.setApplyState(cursor.getInt(cursor.getColumnIndex("applyState")));
            policy.setMaxStandard(cursor.getDouble(cursor.getColumnIndex("maxStandard")));
            String content = cursor.getString(cursor.getColumnIndex("includeAccountsType"));
            if(!TextUtils.isEmpty(content)){
                ArrayList<Integer> list = gson.fromJson(content,new TypeToken<ArrayList<Integer>>(){}.getType());
                policy.setIncludeAccountsType(list);
            }
            content = cursor.getString(cursor.getColumnIndex("excludeAccountsType"));
            if(!TextUtils.isEmpty(content)){
                ArrayList<Integer> list = gson.fromJson(content,new TypeToken<ArrayList<Integer>>(){}.getType());
                policy.setExcludeAccountsType(list);
            }
            content = cursor.getString(cursor.getColumnIndex("seatList"));
            if(!TextUtils.isEmpty(content)){
                ArrayList<String> list = gson.fromJson(content,new TypeToken<ArrayList<String>>(){}.getType());
                policy.setSeatList(list);
            }
            content = cursor.getString(cursor.getColumnIndex("businessPurposesIds"));
            if(!TextUtils.isEmpty(content)){
                ArrayList<String> list = gson.fromJson(content,new TypeToken<ArrayList<String>>(){}.getType());
                policy.setBusinessPurposesIds(list);
            }
            accountsPolicies.add(policy);
        }
        cursor.close();
        return accountsPolicies;
    }

    /**
     * Looks one policy up by its primary key and returns null when no row matches.
     */
    public AccountsPolicy findAccountPolicy(String accountsPolicyId){
        AccountsPolicy policy = null;
        SQLiteDatabase read = getReadableDatabase();
        String sql = String.format("SELECT * FROM %1$s WHERE %2$s = %3$s","AccountPolicy","accountsPolicyId",quote(accountsPolicyId));
        Cursor cursor = read.rawQuery(sql,null);
        if(cursor.moveToFirst()){
            policy = new AccountsPolicy();
            policy.setAccountsPolicyId(cursor.getString(cursor.getColumnIndex("accountsPolicyId")));
            policy.setReimbursePolicyId(cursor.getString(cursor.getColumnIndex("reimbursePolicyId")));
            policy.setAccountsType(cursor.getInt(cursor.getColumnIndex("accountsType")));
            policy.setPolicyType(cursor.getInt(cursor.getColumnIndex("policyType")));
            policy.setCityPackageId(cursor.getString(cursor.getColumnIndex("cityPackageId")));
            policy.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
            policy.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updateAt")));
            policy.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
            policy.setValue(cursor.getDouble(cursor.getColumnIndex("value")));
            policy.setUnitType(cursor.getString(cursor.getColumnIndex("unitType")));
            policy.setDisplayName(cursor.getString(cursor.getColumnIndex("displayName")));
            policy.setSelectable(cursor.getInt(cursor.getColumnIndex("selectable"))==1);
            policy.setAccountsTypeName(cursor.getString(cursor.getColumnIndex("accountsTypeName")));
            policy.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
            policy.setApplyState(cursor.getInt(cursor.getColumnIndex("applyState")));
            policy.setMaxStandard(cursor.getDouble(cursor.getColumnIndex("maxStandard")));
            String content = cursor.getString(cursor.getColumnIndex("includeAccountsType"));
            if(!TextUtils.isEmpty(content)){
                ArrayList<Integer> list = gson.fromJson(content,new TypeToken<ArrayList<Integer>>(){}.getType());
                policy.setIncludeAccountsType(list);
            }
            content = cursor.getString(cursor.getColumnIndex("excludeAccountsType"));
            if(!TextUtils.isEmpty(content)){
                ArrayList<Integer> list = gson.fromJson(content,new TypeToken<ArrayList<Integer>>(){}.getType());
                policy.setExcludeAccountsType(list);
            }
            content = cursor.getString(cursor.getColumnIndex("seatList"));
            if(!TextUtils.isEmpty(content)){
                ArrayList<String> list = gson.fromJson(content,new TypeToken<ArrayList<String>>(){}.getType());
                policy.setSeatList(list);
            }
            content = cursor.getString(cursor.getColumnIndex("businessPurposesIds"));
            if(!TextUtils.isEmpty(content)){
                ArrayList<String> list = gson.fromJson(content,new TypeToken<ArrayList<String>>(){}.getType());
                policy.setBusinessPurposesIds(list);
            }
        }
        cursor.close();
        return policy;
    }

    /**
     * Replaces the airport cache; an empty list leaves the old rows in place. AirPort has no key,
     * so replace acts as a plain insert and the delete before the loop is what keeps rows from
     * repeating.
     */
    public void saveAirports(List<AirportCity> airportCities){
        if(CommonUtils.INSTANCE.isListEmpty(airportCities)){
            return;
        }
        SQLiteDatabase write = getWritableDatabase();
        write.beginTransaction();
        write.execSQL("delete from AirPort");
        for(AirportCity item:airportCities){
            ContentValues values = new ContentValues();
            values.put("cityName",item.getCityName());
            values.put("cityCode",item.getCityCode());
            values.put("ename",item.getEname());
            values.put("airport",item.getAirport());
            values.put("airportName",item.getAirportName());
            values.put("airportEname",item.getAirportEname());
            values.put("airportCh",item.getAirportCh());
            values.put("province",item.getProvince());
            values.put("inland",item.getInland());
            values.put("country",item.getCountry());
            write.replace("AirPort",null,values);
        }
        write.setTransactionSuccessful();
        write.endTransaction();
    }

    /**
     * Replaces the ExpensePolicy cache with the same delete-then-write transaction; an empty list
     * keeps the old rows. replace on reimbursePolicyId keeps the last entry for an id that appears
     * twice.
     */
    public void saveCompanyPolicies(ArrayList<CompanyPolicy> policies){
        if(CommonUtils.INSTANCE.isListEmpty(policies)){
            return;
        }
        SQLiteDatabase write = getWritableDatabase();
        write.beginTransaction();
        write.execSQL("delete from ExpensePolicy");
        for(CompanyPolicy item:policies){
            ContentValues values = new ContentValues();
            values.put("reimbursePolicyId",item.getReimbursePolicyId());
            values.put("companyId",item.getCompanyId());
            values.put("policyName",item.getPolicyName());
            values.put("createdAt",item.getCreatedAt());
            values.put("updatedAt",item.getUpdatedAt());
            write.replace("ExpensePolicy",null,values);
        }
        write.setTransactionSuccessful();
        write.endTransaction();
    }

    /**
     * Replaces the City cache; an empty list keeps the old rows. Every item becomes its own row,
     * since City has no key.
     */
    public void saveCities(ArrayList<City> items){
        if(CommonUtils.INSTANCE.isListEmpty(items)){
            return;
        }
        SQLiteDatabase write = getWritableDatabase();
        write.beginTransaction();
        write.execSQL("delete from City");
        for(City item:items){
            ContentValues values = new ContentValues();
            values.put("cityId",item.getCityId());
            values.put("companyId",item.getCompanyId());
            values.put("cityPackageId",item.getCityPackageId());
            values.put("cityName",item.getCityName());
            values.put("otherName",item.getOtherName());
            values.put("depthPath",item.getDepthPath());
            values.put("depthName",item.getDepthName());
            values.put("createdAt",item.getCreatedAt());
            values.put("updatedAt",item.getUpdatedAt());
            // Null or empty types are stored as an empty string, which the city lookups decode to
            // null and treat as a city not bound to any account type.
            if(item.getAccountTypes() != null && item.getAccountTypes().length > 0) {
                values.put("accountTypes", gson.toJson(item.getAccountTypes()));
            }else{
                values.put("accountTypes","");
            }
            write.replace("City",null,values);
        }
        write.setTransactionSuccessful();
        write.endTransaction();
    }

    /**
     * Replaces the CityPackage cache under the same empty-list rule as the other bulk saves.
     * countryIndex and accountTypes are stored as JSON text, or as an empty string when absent.
     */
    public void saveCityPackages(ArrayList<CityPackage> items){
        if(CommonUtils.INSTANCE.isListEmpty(items)){
            return;
        }
        SQLiteDatabase write = getWritableDatabase();
        write.beginTransaction();
        write.execSQL("delete from CityPackage");
        for(CityPackage item:items){
            ContentValues values = new ContentValues();
            values.put("cityPackageId",item.getCityPackageId());
            values.put("companyId",item.getCompanyId());
            values.put("cityPackageName",item.getCityPackageName());
            values.put("countryIndex",item.getCountryIndex()!=null?gson.toJson(item.getCountryIndex()):"");
            if(item.getAccountTypes() != null && item.getAccountTypes().length > 0) {
                values.put("accountTypes", gson.toJson(item.getAccountTypes()));
            }else{
                values.put("accountTypes","");
            }
            write.replace("CityPackage",null,values);
        }
        write.setTransactionSuccessful();
        write.endTransaction();
    }

    /**
     * Scans the grouped airport list, one entry per city name, and returns the first whose name
     * equals cityName exactly, letter case included, or null when none does. Each call reads the
     * whole table again.
     */
    public AirportCity findAirportByCityName(String cityName){
        List<AirportCity> list = getAllAirports();
        for (AirportCity item : list) {
            if(item.getCityName().equals(cityName)){
                return item;
            }
        }
        return null;
    }

    /**
     * Replaces the TrainStation cache; an empty list keeps the old rows. The hot flag is stored as
     * 1 or 0.
     */
    public void saveTrainStations(List<TrainStation2> trainStations){
        if(CommonUtils.INSTANCE.isListEmpty(trainStations)){
            return;
        }
        SQLiteDatabase write = getWritableDatabase();
        write.beginTransaction();
        write.execSQL("delete from TrainStation");
        for(TrainStation2 item:trainStations){
            ContentValues values = new ContentValues();
            values.put("id",item.getId());
            values.put("cityName",item.getCityName());
            values.put("cityNameEn",item.getCityNameEn());
            values.put("cityFirstChar",item.getCityFirstChar());
            values.put("trainName",item.getTrainName());
            values.put("trainNameEn",item.getTrainNameEn());
            values.put("trainThreeCode",item.getTrainThreeCode());
            values.put("longitude",item.getLongitude());
            values.put("latitude",item.getLatitude());
            values.put("hot",item.isHot()?1:0);
            write.replace("TrainStation",null,values);
        }
        write.setTransactionSuccessful();
        write.endTransaction();
    }

    /**
     * Same linear scan as findAirportByCityName, over getAllTrainStations, matching trainName
     * exactly; the result is null when no station matches.
     */
    public TrainStation2 findTrainByName(String trainName){
        List<TrainStation2> list = getAllTrainStations();
        for (TrainStation2 item : list) {
            if(item.getTrainName().equals(trainName)){
                return item;
            }
        }
        return null;
    }

    // true when no work day entry exists yet for February 1st of the current year (GMT+8)
    public boolean needsWorkDayImport(){
        boolean target = false;
        // TimeZone.setDefault changes the zone for the whole process, so the old default is kept
        // here and put back right after formatting; any use of the default zone inside
        // getAccountDate therefore formats in GMT+08 during that window.
        TimeZone previousZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        // Only year, month and day are set; the time of day from Calendar.getInstance stays, and
        // because the calendar is in GMT+08 the instant still falls on that date in GMT+08.
        c.set(c.get(Calendar.YEAR),Calendar.FEBRUARY,1);
        String date = DateUtils.getAccountDate(c.getTimeInMillis());
        TimeZone.setDefault(previousZone);
        SQLiteDatabase read = getReadableDatabase();
        String sql = "select * from WorkDay where localDate = ?";
        // The date text is bound as a parameter and matched exactly against localDate; any stored
        // row for that date, working or not, makes the result false.
        Cursor cursor = read.rawQuery(sql,new String[]{date});
        if(!cursor.moveToFirst()){
            target = true;
        }
        cursor.close();
        return target;
    }

    // quotes a value as an SQL string literal; null becomes 'null'
    private String quote(String value){
        // sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so it's
        // becomes 'it''s'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Builds an or-chain of id tests. Example: [a, b] gives accountsPolicyId = 'a' or
     * accountsPolicyId = 'b', and a single id gives the same form without or. An empty list yields
     * the literal 0, which as a WHERE clause matches no row.
     */
    private String buildAccountsPolicyIdCondition(ArrayList<String> ids){
        StringBuilder sqlBuilder = new StringBuilder();
        if(!CommonUtils.INSTANCE.isListEmpty(ids)) {
            if (ids.size() > 1) {
                for (int i = 0; i < ids.size(); i++) {
                    if (i != 0) {
                        sqlBuilder.append(" or ");
                    }
                    sqlBuilder.append("accountsPolicyId");
                    sqlBuilder.append(" = ");
                    sqlBuilder.append(quote(ids.get(i)));
                }
            } else {
                sqlBuilder.append("accountsPolicyId");
                sqlBuilder.append(" = ");
                sqlBuilder.append(quote(ids.get(0)));
            }
            return sqlBuilder.toString();
        }else {
            return "0";
        }
    }

    // restricts to the given city package (or none) unless ignored, always ordered by package id
    private String buildCityPackageOrderClause(String cityPackageId, boolean ignoreCityPackage){
        // Example: package c9, not ignored, gives and (cityPackageId = 'c9' or cityPackageId is
        // NULL) order by cityPackageId DESC. When the package is ignored or empty, only order by
        // cityPackageId DESC is returned, so rows of every package come back.
        StringBuilder sqlBuilder = new StringBuilder();
        if(ignoreCityPackage || TextUtils.isEmpty(cityPackageId)){
            sqlBuilder.append("order by ");
            sqlBuilder.append("cityPackageId");
            sqlBuilder.append(" DESC");
        }else {
            sqlBuilder.append("and ");
            sqlBuilder.append("(");
            sqlBuilder.append("cityPackageId");
            sqlBuilder.append(" = ");
            sqlBuilder.append(quote(cityPackageId));
            sqlBuilder.append(" or ");
            sqlBuilder.append("cityPackageId");
            // Sorting DESC puts the package's own rows ahead of the rows with no package, because
            // SQLite orders NULL below any other value.
            sqlBuilder.append(" is NULL)");
            sqlBuilder.append(" order by ");
            sqlBuilder.append("cityPackageId");
            sqlBuilder.append(" DESC");
        }
        return sqlBuilder.toString();
    }

    // allowance types match 18 and the whole 1800-1899 range
    private String buildAccountsTypeCondition(int accountsType){
        // isAllowance decides the branch. Example: an allowance type yields (accountsType = 18 or
        // (accountsType >= 1800 and accountsType < 1900)), while type 5 yields (accountsType = 5).
        StringBuilder sqlBuilder = new StringBuilder();
        if(AccountUtils.INSTANCE.isAllowance(accountsType)){
            sqlBuilder.append("(");
            sqlBuilder.append("accountsType");
            sqlBuilder.append(" = ");
            sqlBuilder.append("18 or (");
            sqlBuilder.append("accountsType");
            sqlBuilder.append(" >= ");
            sqlBuilder.append(1800);
            sqlBuilder.append(" and ");
            sqlBuilder.append("accountsType");
            sqlBuilder.append(" < ");
            sqlBuilder.append(1900);
            sqlBuilder.append(")");
        }else{
            sqlBuilder.append("(");
            sqlBuilder.append("accountsType");
            sqlBuilder.append(" = ");
            sqlBuilder.append(accountsType);
        }
        // This parenthesis closes the group opened in either branch, which is why neither branch
        // closes its own outer parenthesis.
        sqlBuilder.append(")");
        return sqlBuilder.toString();
    }

    /**
     * Wraps the expanded paths in an or-group, so 1,2 becomes (depthPath = '1,2' or depthPath =
     * '1,*' or depthPath = '1'). splitDepthPaths always returns at least one entry, so the group
     * is never empty.
     */
    private String buildDepthPathCondition(String depthPaths){
        StringBuilder sqlBuilder = new StringBuilder();
        ArrayList<String> depthPathList = splitDepthPaths(depthPaths);
        sqlBuilder.append("(");
        if(!CommonUtils.INSTANCE.isListEmpty(depthPathList)){
            for(int i = 0 ;i < depthPathList.size();i++) {
                String depthPath = depthPathList.get(i);
                sqlBuilder.append(i == 0 ? "" : " or ");
                sqlBuilder.append("depthPath");
                sqlBuilder.append(" = ");
                sqlBuilder.append(quote(depthPath));
            }
        }
        sqlBuilder.append(")");
        return sqlBuilder.toString();
    }

    /**
     * Returns an and-clause to append after another condition. With ignoreNull set and an empty
     * value it tests for NULL; otherwise it compares against the quoted value. The callers here
     * reject an empty companyId beforehand, so they always get the equality form.
     */
    private String buildEqualsCondition(String column, String value,boolean ignoreNull){
        StringBuilder builder = new StringBuilder();
        if (ignoreNull && TextUtils.isEmpty(value)) {
            builder.append(" and ");
            builder.append(column);
            builder.append(" is NULL");
        }else{
            builder.append(" and ");
            builder.append(column);
            builder.append(" = ");
            builder.append(quote(value));
        }
        return builder.toString();
    }

    // expands a comma separated path into itself, its "*" wildcard sibling and all its parent paths
    private ArrayList<String> splitDepthPaths(String depthPaths){
        ArrayList<String> results = new ArrayList<>();
        // Example: 1,2,3 expands to 1,2,3 and 1,2,*, then recursively to 1,2 and 1,*, and finally
        // to 1, giving five paths from most to least specific. A path with no comma comes back
        // alone.
        int index = depthPaths.lastIndexOf(",");
        if(index != -1){
            // The check looks at the whole string, so a path holding * anywhere gets no wildcard
            // sibling at this level; 1,* expands only to 1,* and 1.
            if(depthPaths.contains("*")){
                results.add(depthPaths);
            } else {
                results.add(depthPaths);
                results.add(depthPaths.substring(0, index+1)+"*");
            }
            // Each recursive call drops the last segment and the recursion stops once no comma is
            // left, so there is one call per comma.
            ArrayList<String> others = splitDepthPaths(depthPaths.substring(0,index));
            results.addAll(others);
        }else{
            results.add(depthPaths);
        }
        return results;
    }

    /**
     * Returns every cached airport city, one row per cityName. For a city with several airports
     * SQLite takes the other columns from one of its rows, so which airport's fields come back is
     * not fixed by the query.
     */
    public List<AirportCity> getAllAirports(){
        List<AirportCity> list = new ArrayList<>();
        SQLiteDatabase read = getReadableDatabase();
        read.beginTransaction();
        String sql = String.format("select * from %1$s where 1 = 1 group by cityName","AirPort");
        Cursor cursor = read.rawQuery(sql,null);
        while (cursor.moveToNext()){
            AirportCity item = new AirportCity();
            item.setCityName(cursor.getString(cursor.getColumnIndex("cityName")));
            item.setCityCode(cursor.getString(cursor.getColumnIndex("cityCode")));
            item.setEname(cursor.getString(cursor.getColumnIndex("ename")));
            item.setAirport(cursor.getString(cursor.getColumnIndex("airport")));
            item.setAirportName(cursor.getString(cursor.getColumnIndex("airportName")));
            item.setAirportEname(cursor.getString(cursor.getColumnIndex("airportEname")));
            item.setAirportCh(cursor.getString(cursor.getColumnIndex("airportCh")));
            item.setProvince(cursor.getString(cursor.getColumnIndex("province")));
            item.setInland(cursor.getString(cursor.getColumnIndex("inland")));
            item.setCountry(cursor.getString(cursor.getColumnIndex("country")));
            list.add(item);
        }
        read.setTransactionSuccessful();
        read.endTransaction();
        cursor.close();
        return list;
    }

    /**
     * Returns up to 200 cities of one kind, one per cityName, sorted by name. page is bound as the
     * row offset in limit ?,200: passing 0 returns the first 200 rows and passing 200 returns the
     * next 200.
     */
    public List<AirportCity> getAirportsPage(boolean isInland,int page){
        List<AirportCity> list = new ArrayList<>();
        SQLiteDatabase read = getReadableDatabase();
        read.beginTransaction();
        // COLLATE LOCALIZED sorts by the database locale, so the locale is set to Chinese before
        // the query runs.
        read.setLocale(Locale.CHINESE);
        String sql = String.format("select * from %1$s where 1 = 1 and inland = ? group by cityName order by cityName COLLATE LOCALIZED asc limit ?,200","AirPort");
        // inland is a text column matched against the string 1 or 0, so only rows stored with
        // exactly that text are returned.
        Cursor cursor = read.rawQuery(sql,new String[]{String.valueOf(isInland?1:0),String.valueOf(page)});
        while (cursor.moveToNext()){
            AirportCity item = new AirportCity();
            item.setCityName(cursor.getString(cursor.getColumnIndex("cityName")));
            item.setCityCode(cursor.getString(cursor.getColumnIndex("cityCode")));
            item.setEname(cursor.getString(cursor.getColumnIndex("ename")));
            item.setAirport(cursor.getString(cursor.getColumnIndex("airport")));
            item.setAirportName(cursor.getString(cursor.getColumnIndex("airportName")));
            item.setAirportEname(cursor.getString(cursor.getColumnIndex("airportEname")));
            item.setAirportCh(cursor.getString(cursor.getColumnIndex("airportCh")));
            item.setProvince(cursor.getString(cursor.getColumnIndex("province")));
            item.setInland(cursor.getString(cursor.getColumnIndex("inland")));
            item.setCountry(cursor.getString(cursor.getColumnIndex("country")));
            list.add(item);
        }
        read.setTransactionSuccessful();
        read.endTransaction();
        cursor.close();
        return list;
    }

    /**
     * Returns every cached station, one row per trainName, with the other columns taken from one
     * row of each group. hot keeps the entity's default unless the stored flag is 1.
     */
    public List<TrainStation2> getAllTrainStations(){
        List<TrainStation2> list = new ArrayList<>();
        SQLiteDatabase read = getReadableDatabase();
        read.beginTransaction();
        String sql = String.format("select * from %1$s where 1 = 1 group by trainName","TrainStation");
        Cursor cursor = read.rawQuery(sql,null);
        while (cursor!=null&&cursor.moveToNext()){
            TrainStation2 item = new TrainStation2();
            item.setId(cursor.getString(cursor.getColumnIndex("id")));
            item.setCityName(cursor.getString(cursor.getColumnIndex("cityName")));
            item.setCityNameEn(cursor.getString(cursor.getColumnIndex("cityNameEn")));
            item.setCityFirstChar(cursor.getString(cursor.getColumnIndex("cityFirstChar")));
            item.setTrainName(cursor.getString(cursor.getColumnIndex("trainName")));
            item.setTrainNameEn(cursor.getString(cursor.getColumnIndex("trainNameEn")));
            item.setTrainThreeCode(cursor.getString(cursor.getColumnIndex("trainThreeCode")));
            item.setLongitude(cursor.getInt(cursor.getColumnIndex("longitude")));
            item.setLatitude(cursor.getInt(cursor.getColumnIndex("latitude")));
            if(cursor.getInt(cursor.getColumnIndex("hot")) == 1){
                item.setHot(true);
            }
            list.add(item);
        }
        read.setTransactionSuccessful();
        read.endTransaction();
        cursor.close();
        return list;
    }

    /**
     * Returns up to 200 stations, one per trainName, sorted by train name under the Chinese
     * collation; page is the row offset, as in getAirportsPage.
     */
    public List<TrainStation2> getTrainStationsPage(boolean isHot,int page){
        List<TrainStation2> list = new ArrayList<>();
        SQLiteDatabase read = getReadableDatabase();
        read.beginTransaction();
        read.setLocale(Locale.CHINESE);
        String sql = String.format("select * from %1$s where 1 = 1 group by trainName order by trainName COLLATE LOCALIZED asc limit ?,200","TrainStation");
        Cursor cursor = read.rawQuery(sql,new String[]{String.valueOf(page)});
        while (cursor.moveToNext()){
            TrainStation2 item = new TrainStation2();
            item.setId(cursor.getString(cursor.getColumnIndex("id")));
            item.setCityName(cursor.getString(cursor.getColumnIndex("cityName")));
            item.setCityNameEn(cursor.getString(cursor.getColumnIndex("cityNameEn")));
            item.setCityFirstChar(cursor.getString(cursor.getColumnIndex("cityFirstChar")));
            item.setTrainName(cursor.getString(cursor.getColumnIndex("trainName")));
            item.setTrainNameEn(cursor.getString(cursor.getColumnIndex("trainNameEn")));
            item.setTrainThreeCode(cursor.getString(cursor.getColumnIndex("trainThreeCode")));
            item.setLongitude(cursor.getInt(cursor.getColumnIndex("longitude")));
            item.setLatitude(cursor.getInt(cursor.getColumnIndex("latitude")));
            if(cursor.getInt(cursor.getColumnIndex("hot")) == 1){
                item.setHot(true);
            }
            list.add(item);
        }
        read.setTransactionSuccessful();
        read.endTransaction();
        cursor.close();
        return list;
    }
}
