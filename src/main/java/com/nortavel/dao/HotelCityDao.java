/*
 * Maps City objects to rows of the HOTEL_CITY table through greenDAO, with the text id as primary
 * key. The Property ordinals, the column order in createTable, the 1-based bind indexes in both
 * bindValues methods and the cursor offsets in readKey and readEntity all describe the same six
 * columns, so a column that is added or moved has to change in every one of them together.
 * Booleans are written as the integers 1 or 0, and on reading any non-zero value counts as true.
 */
package com.nortavel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.nortavel.dao.entity.City;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HOTEL_CITY": the cities offered for hotel booking, keyed by their id.
 */
public class HotelCityDao extends AbstractDao<City, String> {

    public static final String TABLENAME = "HOTEL_CITY";

    /**
     * Properties of entity City. Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, which equals the column position and the cursor
         * offset; the fourth argument marks Id as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property CityName = new Property(1, String.class, "cityName", false, "CITY_NAME");
        public final static Property CityCode = new Property(2, String.class, "cityCode", false, "CITY_CODE");
        public final static Property PinyinName = new Property(3, String.class, "pinyinName", false, "PINYIN_NAME");
        public final static Property Hot = new Property(4, boolean.class, "hot", false, "HOT");
        public final static Property Histroy = new Property(5, boolean.class, "histroy", false, "HISTROY");
    }

    public HotelCityDao(DaoConfig config, CitySession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "HOTEL_CITY" (...)
        // and does nothing when the table already exists; with false, SQLite fails on an existing
        // table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"HOTEL_CITY\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"CITY_NAME\" TEXT," + // 1: cityName
                "\"CITY_CODE\" TEXT," + // 2: cityCode
                "\"PINYIN_NAME\" TEXT," + // 3: pinyinName
                "\"HOT\" INTEGER NOT NULL ," + // 4: hot
                "\"HISTROY\" INTEGER NOT NULL );"); // 5: histroy
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, City entity) {
        // A null string below is simply left unbound, so clearing first makes that parameter NULL
        // instead of leaving the value from the previously bound entity.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            // Each bind index is the ordinal plus one, because SQLite parameters count from 1. A
            // null id stays unbound, and the NOT NULL primary key then makes the insert fail.
            stmt.bindString(1, id);
        }
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(2, cityName);
        }
        String cityCode = entity.getCityCode();
        if (cityCode != null) {
            stmt.bindString(3, cityCode);
        }
        String pinyinName = entity.getPinyinName();
        if (pinyinName != null) {
            stmt.bindString(4, pinyinName);
        }
        // HOT and HISTROY are NOT NULL columns, so they are always bound: true as 1 and false as
        // 0.
        stmt.bindLong(5, entity.getHot() ? 1L : 0L);
        stmt.bindLong(6, entity.getHistroy() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, City entity) {
        // Binds the same values as the DatabaseStatement variant above, here for Android's
        // SQLiteStatement; the two must stay in step.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(2, cityName);
        }
        String cityCode = entity.getCityCode();
        if (cityCode != null) {
            stmt.bindString(3, cityCode);
        }
        String pinyinName = entity.getPinyinName();
        if (pinyinName != null) {
            stmt.bindString(4, pinyinName);
        }
        stmt.bindLong(5, entity.getHot() ? 1L : 0L);
        stmt.bindLong(6, entity.getHistroy() ? 1L : 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the id sits at offset
        // + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public City readEntity(Cursor cursor, int offset) {
        // The arguments follow column order. A NULL text column becomes null, and the integer
        // columns are read with getShort, so a stored 1 gives true.
        return new City(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cityName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cityCode
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pinyinName
                cursor.getShort(offset + 4) != 0, // hot
                cursor.getShort(offset + 5) != 0 // histroy
        );
    }

    @Override
    public void readEntity(Cursor cursor, City entity, int offset) {
        // Refills an existing City in place, using the same column mapping as the constructing
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCityName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCityCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPinyinName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHot(cursor.getShort(offset + 4) != 0);
        entity.setHistroy(cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(City entity, long rowId) {
        // The key is the entity's own id and not the SQLite rowid, so rowId is ignored and the id
        // comes back unchanged.
        return entity.getId();
    }

    @Override
    public String getKey(City entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(City entity) {
        // Unlike getKey, this reads the entity without a null check, so it must be given a
        // non-null City.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
