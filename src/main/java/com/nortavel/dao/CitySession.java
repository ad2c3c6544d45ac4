/*
 * Holds one session's DAOs. It clones the master's config for each DAO, gives each clone the
 * requested identity scope, and builds HotelCityDao and TestDao on them. It then registers both by
 * entity class, so generic session calls send City to HotelCityDao and StringHolder to TestDao.
 */
package com.nortavel.dao;

import com.nortavel.dao.entity.City;
import com.nortavel.dao.entity.StringHolder;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class CitySession extends AbstractDaoSession {
    private final DaoConfig hotelCityConfig;
    private final DaoConfig testConfig;

    private final HotelCityDao hotelCityDao;
    private final TestDao testDao;

    public CitySession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?,?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from other sessions that share the
        // master's map. A DAO class missing from that map would make get return null and throw
        // here.
        hotelCityConfig = daoConfigMap.get(HotelCityDao.class).clone();
        hotelCityConfig.initIdentityScope(type);

        testConfig = daoConfigMap.get(TestDao.class).clone();
        testConfig.initIdentityScope(type);

        hotelCityDao = new HotelCityDao(hotelCityConfig, this);
        testDao = new TestDao(testConfig, this);

        // 注册DAOs并允许查询通过实体类
        registerDao(City.class, hotelCityDao);
        registerDao(StringHolder.class, testDao);
    }

    public HotelCityDao getHotelCityDao() {
        return hotelCityDao;
    }

}
