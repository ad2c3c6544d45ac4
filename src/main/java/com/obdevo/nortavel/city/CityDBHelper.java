/*
 * A singleton built on the application context keeps one database for the process. Each put call
 * replaces one table's whole content inside a transaction, and every reader goes through a single
 * query helper. page returns 200 rows at a time, split into domestic or international by the
 * depthPath prefix, in _id (insertion) order. findDepthPath and the category lookup return the
 * first matching row's single column. needFix and hasAnyData check that the file exists before
 * opening it, so a check alone never creates an empty database.
 */
package com.obdevo.nortavel.city;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdevo.nortavel.utils.Constant;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * SQLite store "cities_data.db" of the place tree that InitService imports: all zones, the cities
 * that have airports, the airports, the train stations and the prefecture-level cities. Each table
 * keeps the order it was given in and is read in pages of 200 rows.
 */
public class CityDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "cities_data.db";
    private static final int DB_VERSION = 1;
    /**
     * offset counts rows to skip among the matching rows, not pages; offset 400 returns matching
     * rows 401 to 600.
     */
    private static final int PAGE_SIZE = 200;

    private static final String TABLE_CITY = "City";
    private static final String TABLE_AIRPORT_CITY = "AirportCity";
    private static final String TABLE_AIRPORT = "Airport";
    private static final String TABLE_TRAIN = "TrainStation";
    private static final String TABLE_CITY_MUNICIPAL = "CityMunicipal";
    /**
     * Every table has the same columns; onCreate, onUpgrade and needFix all loop over this array,
     * so a new table must be added here.
     */
    private static final String[] TABLES = {TABLE_CITY, TABLE_AIRPORT_CITY, TABLE_AIRPORT, TABLE_TRAIN, TABLE_CITY_MUNICIPAL};

    /**
     * Places under China have the depth path "0" or one starting with "0,".
     */
    private static final String DOMESTIC = "(depthPath = '0' or depthPath like '0,%')";

    private static CityDBHelper instance;

    private final Context context;

    private CityDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static synchronized CityDBHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the shared helper never holds on to an Activity.
            instance = new CityDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // _id autoincrement records insertion order, and page and findDepthPath sort by it;
            // level is the only integer column.
            db.execSQL("create table " + table + "(_id integer primary key autoincrement,id varchar(127),parentId varchar(127),"
                    + "code varchar(31),name varchar(127),shortName varchar(63),allName varchar(255),enName varchar(127),"
                    + "category varchar(31),depth varchar(15),depthPath varchar(127),depthName varchar(255),level integer)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            // An upgrade drops all data, so every table has to be imported again afterwards.
            db.execSQL("drop table if exists " + table);
        }
        onCreate(db);
    }

    public void putCities(ArrayList<StateZone> zones) {
        // Each put method replaces its whole table with the given list.
        put(TABLE_CITY, zones);
    }

    public void putAirportCities(ArrayList<StateZone> zones) {
        put(TABLE_AIRPORT_CITY, zones);
    }

    public void putAirport(ArrayList<StateZone> zones) {
        put(TABLE_AIRPORT, zones);
    }

    public void putTrain(ArrayList<StateZone> zones) {
        put(TABLE_TRAIN, zones);
    }

    public void putCityMunicipal(ArrayList<StateZone> zones) {
        put(TABLE_CITY_MUNICIPAL, zones);
    }

    /**
     * One page of all zones, domestic or international.
     */
    public <T extends Serializable> ArrayList<T> getCities(boolean domestic, int offset) {
        // T is only cast; the rows are StateZone objects.
        return page(TABLE_CITY, domestic, offset);
    }

    /**
     * One page of the cities that have an airport.
     */
    public <T extends Serializable> ArrayList<T> getAirportCities(boolean domestic, int offset) {
        return page(TABLE_AIRPORT_CITY, domestic, offset);
    }

    public <T extends Serializable> ArrayList<T> getTrainStation(boolean domestic, int offset) {
        return page(TABLE_TRAIN, domestic, offset);
    }

    public <T extends Serializable> ArrayList<T> getCityMunicipal(boolean domestic, int offset) {
        return page(TABLE_CITY_MUNICIPAL, domestic, offset);
    }

    /**
     * The depth path of a place named in an account: an airport for plane tickets (10), a station
     * for train tickets (11), else a city, also tried without its 市 or 县. Null when none matches.
     */
    public String getCityDepthPath(int accountsType, String name) {
        if (name == null) {
            return null;
        }
        String depthPath = null;
        // An airport or station match takes priority, and the city table is tried only when it
        // finds nothing.
        if (accountsType == Constant.AccountType.PLANE) {
            // For example, name "X" matches a row named "X" or "X机场".
            depthPath = findDepthPath(TABLE_AIRPORT, name, name + "机场");
        } else if (accountsType == Constant.AccountType.TRAIN) {
            depthPath = findDepthPath(TABLE_TRAIN, name, name + "站");
        }
        if (depthPath == null) {
            // replaceAll removes every 市 and 县 in the name, not only a trailing one; "苏州市" is
            // looked up as "苏州市" or "苏州".
            depthPath = findDepthPath(TABLE_CITY, name, name.replaceAll("市", "").replaceAll("县", ""));
        }
        return depthPath;
    }

    /**
     * The default city package (the place's category) of the place with this depth path, or null.
     */
    public String getCategoryCityPackageIdByDepthPath(String depthPath) {
        String category = null;
        // Only the City table is searched. String.valueOf turns a null depthPath into the text
        // "null".
        Cursor cursor = getReadableDatabase().rawQuery("select category from " + TABLE_CITY
                + " where depthPath = ? and category is not null limit 1", new String[]{String.valueOf(depthPath)});
        // There is no order by, so when several rows match, SQLite decides which category is
        // returned.
        if (cursor.moveToFirst()) {
            category = cursor.getString(0);
        }
        cursor.close();
        return category;
    }

    /**
     * True when the database file exists but an import left a table empty.
     */
    public boolean needFix() {
        // The file is checked first, because getReadableDatabase would create an empty database
        // through onCreate.
        if (!context.getDatabasePath(DB_NAME).exists()) {
            return false;
        }
        SQLiteDatabase read = getReadableDatabase();
        for (String table : TABLES) {
            // Any single empty table triggers a fix, including one whose import list was itself
            // empty.
            if (DatabaseUtils.queryNumEntries(read, table) == 0) {
                return true;
            }
        }
        return false;
    }

    public boolean hasAnyData() {
        // Only the City table is counted; && skips opening the database when the file is missing.
        return context.getDatabasePath(DB_NAME).exists()
                && DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_CITY) > 0;
    }

    private void put(String table, ArrayList<StateZone> zones) {
        SQLiteDatabase write = getWritableDatabase();
        // The delete and the inserts commit together. If anything throws before
        // setTransactionSuccessful, endTransaction rolls back and the old rows stay.
        write.beginTransaction();
        try {
            write.delete(table, null, null);
            // A null list still commits the delete and leaves the table empty.
            if (zones != null) {
                for (StateZone zone : zones) {
                    ContentValues values = new ContentValues();
                    values.put("id", zone.getId());
                    values.put("parentId", zone.getParentId());
                    values.put("code", zone.getCode());
                    values.put("name", zone.getName());
                    values.put("shortName", zone.getShortName());
                    values.put("allName", zone.getAllName());
                    values.put("enName", zone.getEnName());
                    values.put("category", zone.getCategory());
                    values.put("depth", zone.getDepth());
                    values.put("depthPath", zone.getDepthPath());
                    values.put("depthName", zone.getDepthName());
                    values.put("level", zone.getLevel());
                    // insert reports a failed row by returning -1 rather than throwing, so that
                    // row is skipped while the rest still commit.
                    write.insert(table, null, values);
                }
            }
            write.setTransactionSuccessful();
        } finally {
            write.endTransaction();
        }
    }

    /**
     * The rows are StateZone objects; a caller that binds T to another type fails with
     * ClassCastException when it reads an element.
     */
    @SuppressWarnings("unchecked")
    private <T extends Serializable> ArrayList<T> page(String table, boolean domestic, int offset) {
        ArrayList<T> zones = new ArrayList<>();
        // "0" and "0,12" are domestic, while "10,3" is not, since it lacks the "0," prefix. A row
        // with a null depthPath makes both conditions evaluate to null, so it appears in neither
        // list.
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + table + " where "
                + (domestic ? DOMESTIC : "not " + DOMESTIC) + " order by _id limit ? offset ?",
                new String[]{String.valueOf(PAGE_SIZE), String.valueOf(offset)});
        while (cursor.moveToNext()) {
            zones.add((T) readZone(cursor));
        }
        cursor.close();
        return zones;
    }

    /**
     * Returns the earliest inserted row whose name equals either form, skipping rows without a
     * depth path.
     */
    private String findDepthPath(String table, String name, String otherName) {
        String depthPath = null;
        Cursor cursor = getReadableDatabase().rawQuery("select depthPath from " + table
                + " where (name = ? or name = ?) and depthPath is not null order by _id limit 1", new String[]{name, otherName});
        if (cursor.moveToFirst()) {
            depthPath = cursor.getString(0);
        }
        cursor.close();
        return depthPath;
    }

    /**
     * Column indexes are looked up by name on each row, so the column order in onCreate does not
     * matter here.
     */
    private StateZone readZone(Cursor cursor) {
        StateZone zone = new StateZone();
        zone.setId(cursor.getString(cursor.getColumnIndex("id")));
        zone.setParentId(cursor.getString(cursor.getColumnIndex("parentId")));
        zone.setCode(cursor.getString(cursor.getColumnIndex("code")));
        zone.setName(cursor.getString(cursor.getColumnIndex("name")));
        zone.setShortName(cursor.getString(cursor.getColumnIndex("shortName")));
        zone.setAllName(cursor.getString(cursor.getColumnIndex("allName")));
        zone.setEnName(cursor.getString(cursor.getColumnIndex("enName")));
        zone.setCategory(cursor.getString(cursor.getColumnIndex("category")));
        zone.setDepth(cursor.getString(cursor.getColumnIndex("depth")));
        zone.setDepthPath(cursor.getString(cursor.getColumnIndex("depthPath")));
        zone.setDepthName(cursor.getString(cursor.getColumnIndex("depthName")));
        zone.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
        return zone;
    }
}
