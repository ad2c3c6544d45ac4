/*
 * Lazily opens one shared database for the process. init stores the application context and the
 * file name. The first getSession call builds a DbOpenHelper and a CityDaoMaster on its writable
 * database, and later calls reuse that master. Each getSession returns a new CitySession.
 */
package com.nortavel.dao.manager;

import android.content.Context;

import com.nortavel.dao.CityDaoMaster;
import com.nortavel.dao.CitySession;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 数据库管理类
 */
public class DbManager {
    private static Context context;
    private volatile static CityDaoMaster instance;
    private static String dbName;

    public static CitySession getSession() {
        return getDaoMaster().newCitySession();
    }

    /**
     * 使用默认数据库名字初始化
     *
     * @param context context
     */
    public static void init(Context context) {
        // Same as initWithName with the file name "nortavel.db".
        initWithName(context, "nortavel.db");
    }

    /**
     * 初始化数据库
     *
     * @param context context
     * @param dbName  数据库名字
     */
    public static void initWithName(Context context, String dbName) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }
        // The application context keeps the static field from holding the caller's activity or
        // service.
        DbManager.context = context.getApplicationContext();
        DbManager.dbName = dbName;
    }

    /**
     * 是否打印日志
     *
     * @param enabled 是否支持打印
     */
    public static void setLogEnabled(boolean enabled) {
        // Switches greenDAO's static logging of SQL and bound values for all query builders.
        QueryBuilder.LOG_SQL = enabled;
        QueryBuilder.LOG_VALUES = enabled;
    }

    private static CityDaoMaster getDaoMaster() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // master. The second check stops two threads that both passed the first from opening the
        // database twice. Once a master is set, later init calls no longer change which file is
        // used.
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    CityDaoMaster.SchemaOpenHelper openHelper = new DbOpenHelper(context, dbName);
                    instance = new CityDaoMaster(openHelper.getWritableDatabase());
                }
            }
        }
        return instance;
    }
}
