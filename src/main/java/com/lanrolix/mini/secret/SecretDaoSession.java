/*
 * Per-session holder for the one EntitySecretDao, built from the config map that a SecretDaoMaster
 * supplies.
 */
package com.lanrolix.mini.secret;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class SecretDaoSession extends AbstractDaoSession {

    private final DaoConfig entitySecretDaoConfig;

    private final EntitySecretDao entitySecretDao;

    public SecretDaoSession(final Database db, final IdentityScopeType type, final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloned so each session gets its own identity scope. get returns null, and this line
        // throws, if the master never registered EntitySecretDao.
        entitySecretDaoConfig = daoConfigMap.get(EntitySecretDao.class).clone();
        entitySecretDaoConfig.initIdentityScope(type);

        entitySecretDao = new EntitySecretDao(entitySecretDaoConfig, this);

        // Lets generic session calls that are given an EntitySecret resolve to this DAO.
        registerDao(EntitySecret.class, entitySecretDao);
    }

    public EntitySecretDao getEntitySecretDao() {
        return entitySecretDao;
    }
}
