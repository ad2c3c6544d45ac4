/*
 * Maps StringHolder objects to the TEST table through greenDAO; VALUE, a nullable text column, is
 * its only column. The key type is Void, so every key method answers null or false and the entity
 * carries no key of its own. Reading and writing go only through the single value at column 0 or
 * bind index 1.
 */
package com.nortavel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.nortavel.dao.entity.StringHolder;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TEST": single string values, without a primary key.
 */
public class TestDao extends AbstractDao<StringHolder, Void> {

    public static final String TABLENAME = "TEST";

    /**
     * Properties of entity StringHolder. Can be used for QueryBuilder and for referencing column
     * names.
     */
    public static class Properties {
        public final static Property Value = new Property(0, String.class, "value", false, "VALUE");
    }

    public TestDao(DaoConfig config, CitySession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // VALUE has no PRIMARY KEY or NOT NULL constraint, so the table accepts both duplicate
        // values and null values.
        db.execSQL("CREATE TABLE " + constraint + "\"TEST\" (" +
                "\"VALUE\" TEXT);"); // 0: value
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StringHolder entity) {
        // Clearing first leaves parameter 1 NULL when getValue returns null, rather than keeping
        // the value bound for the previous entity.
        stmt.clearBindings();
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(1, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StringHolder entity) {
        stmt.clearBindings();
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(1, value);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, whatever the offset.
        return null;
    }

    @Override
    public StringHolder readEntity(Cursor cursor, int offset) {
        // The column at offset + 0 holds VALUE; a NULL column gives a holder whose value is null.
        return new StringHolder(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
    }

    @Override
    public void readEntity(Cursor cursor, StringHolder entity, int offset) {
        entity.setValue(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
    }

    @Override
    protected final Void updateKeyAfterInsert(StringHolder entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(StringHolder entity) {
        return null;
    }

    @Override
    public boolean hasKey(StringHolder entity) {
        // Always false, since the table has no key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
