/*
 * Sets up the database master for a schema of two DAOs, HotelCityDao and TestDao, at schema
 * version 1. The constructor registers both DAO classes, which fills the inherited config map that
 * each session made here clones. SchemaOpenHelper creates both tables when a database file is
 * first created. The no-argument session methods use a session-wide identity scope.
 */
package com.nortavel.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class CityDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Tables are created in this order; with ifNotExists false the statement has no IF NOT
        // EXISTS, so SQLite fails if a table is already there.
        HotelCityDao.createTable(db, ifNotExists);
        TestDao.createTable(db, ifNotExists);
    }

    /** 首次创建数据库时建表 */
    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
        public SchemaOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False is enough here because onCreate only runs for a database that has just been
            // created and has no tables yet.
            createAllTables(db, false);
        }
    }


    public CityDaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's Database interface so both constructors
        // take one path.
        this(new StandardDatabase(db));
    }

    public CityDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration must happen before any session exists, because CitySession looks up both
        // classes in daoConfigMap.
        registerDaoClass(HotelCityDao.class);
        registerDaoClass(TestDao.class);
    }


    public CitySession newCitySession() {
        return new CitySession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public CitySession newCitySession(IdentityScopeType type) {
        return new CitySession(db, type, daoConfigMap);
    }

    @Override
    public AbstractDaoSession newSession() {
        // The generic overrides delegate here, so callers through AbstractDaoMaster also get a
        // CitySession.
        return newCitySession();
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return newCitySession(type);
    }

}
