/*
 * Gives one greenDAO session over the two tables. The constructor copies the master's DAO configs,
 * gives each its own identity scope of the requested type, then builds one DAO per entity and
 * registers it. clear() empties those scopes.
 */
package com.example.dell.goodmeet.models.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.example.dell.goodmeet.models.core.DeviceModel;
import com.example.dell.goodmeet.models.core.UserModel;

// Written by hand in the form greenDAO 3.3 generates (its Gradle plugin does not run in this build).

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig deviceModelDaoConfig;
    private final DaoConfig userModelDaoConfig;

    private final DeviceModelDao deviceModelDao;
    private final UserModelDao userModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from the master's and other sessions'
        // configs; a DAO class DaoMaster did not register gives null here, and the clone call then
        // throws.
        deviceModelDaoConfig = daoConfigMap.get(DeviceModelDao.class).clone();
        deviceModelDaoConfig.initIdentityScope(type);

        userModelDaoConfig = daoConfigMap.get(UserModelDao.class).clone();
        userModelDaoConfig.initIdentityScope(type);

        deviceModelDao = new DeviceModelDao(deviceModelDaoConfig, this);
        userModelDao = new UserModelDao(userModelDaoConfig, this);

        // Registration lets the generic session methods find the DAO from an entity's class.
        registerDao(DeviceModel.class, deviceModelDao);
        registerDao(UserModel.class, userModelDao);
    }
    
    /**
     * After this, loads build fresh entity objects from the database instead of returning cached
     * ones.
     */
    public void clear() {
        deviceModelDaoConfig.clearIdentityScope();
        userModelDaoConfig.clearIdentityScope();
    }

    public DeviceModelDao getDeviceModelDao() {
        return deviceModelDao;
    }

    public UserModelDao getUserModelDao() {
        return userModelDao;
    }

}
