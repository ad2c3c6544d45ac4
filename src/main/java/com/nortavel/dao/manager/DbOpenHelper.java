/*
 * Opens the database file for DbManager and creates the tables through the inherited onCreate.
 * onUpgrade does nothing, so a higher schema version leaves existing tables as they are.
 */
package com.nortavel.dao.manager;

import android.content.Context;

import com.nortavel.dao.CityDaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * 数据库开启帮助类
 */
public class DbOpenHelper extends CityDaoMaster.SchemaOpenHelper {
    private Context context;

    public DbOpenHelper(Context context, String name) {
        super(context, name);
        this.context = context;
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
    }
}
