/*
 * Holds the app's single DaoSession in a singleton. init must run before getDaoSession, which
 * returns null until then.
 */
package com.velrivik.tsmart.cloud.db;

import android.content.Context;

import com.velrivik.tsmart.cloud.entity.DaoMaster;
import com.velrivik.tsmart.cloud.entity.DaoSession;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** Opens the app's greenDAO database ("tsmart.db"); TSmartApi.init(Context) calls init. */
public class DaoManager {
    private static final DaoManager INSTANCE = new DaoManager();
    private DaoSession daoSession;

    public static DaoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // The application context keeps the helper from holding on to an Activity. getWritableDb
        // opens or creates the file, running DevOpenHelper's onCreate or its drop-and-recreate
        // upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), "tsmart.db");
        // No identity scope: every read gives fresh objects, so callers may change what they read.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession(IdentityScopeType.None);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
