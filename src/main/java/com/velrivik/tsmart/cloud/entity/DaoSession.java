/*
 * Builds the greenDAO session that owns one DAO per cached entity. For each DAO it clones the
 * DaoConfig taken from the map, gives the clone an identity scope of the requested type, builds
 * the DAO against that clone and this session, then registers it under its entity class. The
 * getters hand out these DAOs, which are fixed at construction.
 */
package com.velrivik.tsmart.cloud.entity;

import com.velrivik.tsmart.cloud.entity.cache.DeviceListCache;
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCacheDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** DAO session, in greenDAO's generated form. */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tBProductCategoryDaoConfig;
    private final DaoConfig deviceListCacheDaoConfig;

    private final TBProductCategoryDao tBProductCategoryDao;
    private final DeviceListCacheDao deviceListCacheDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning means the identity scope set up next belongs to this session alone, not to the
        // config held in the map. A missing map entry makes get return null, and clone then throws
        // a NullPointerException.
        tBProductCategoryDaoConfig = daoConfigMap.get(TBProductCategoryDao.class).clone();
        tBProductCategoryDaoConfig.initIdentityScope(type);

        deviceListCacheDaoConfig = daoConfigMap.get(DeviceListCacheDao.class).clone();
        deviceListCacheDaoConfig.initIdentityScope(type);

        tBProductCategoryDao = new TBProductCategoryDao(tBProductCategoryDaoConfig, this);
        deviceListCacheDao = new DeviceListCacheDao(deviceListCacheDaoConfig, this);

        // Registration maps each entity class to its DAO, so the session's generic insert, load
        // and query methods can find it.
        registerDao(TBProductCategory.class, tBProductCategoryDao);
        registerDao(DeviceListCache.class, deviceListCacheDao);
    }

    public TBProductCategoryDao getTBProductCategoryDao() {
        return tBProductCategoryDao;
    }

    public DeviceListCacheDao getDeviceListCacheDao() {
        return deviceListCacheDao;
    }
}
