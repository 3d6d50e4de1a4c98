/*
 * Connects the single EntitySecret table to greenDAO at schema version 1. The constructor
 * registers EntitySecretDao against a Database, and newSession hands the collected DAO configs to
 * a new SecretDaoSession. The static create and drop helpers act on that one DAO. The open helpers
 * call them when the database file is created or upgraded.
 */
package com.lanrolix.mini.secret;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class SecretDaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the superclass and to OpenHelper; raising it sends an existing database
     * through onUpgrade, which in DevOpenHelper erases every stored row.
     */
    public static final int SCHEMA_VERSION = 1;

    public SecretDaoMaster(final Database db) {
        super(db, SCHEMA_VERSION);
        // Must happen before newSession, because SecretDaoSession looks up this class's config in
        // daoConfigMap.
        registerDaoClass(EntitySecretDao.class);
    }

    public static void createAllTables(final Database db, final boolean ifNotExists) {
        EntitySecretDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(final Database db, final boolean ifExists) {
        EntitySecretDao.dropTable(db, ifExists);
    }

    @Override
    public SecretDaoSession newSession() {
        // Defaults to a session-scoped identity scope, so repeated loads of the same key in one
        // session return the same object.
        return new SecretDaoSession(this.db, IdentityScopeType.Session, this.daoConfigMap);
    }

    @Override
    public SecretDaoSession newSession(final IdentityScopeType type) {
        return new SecretDaoSession(this.db, type, this.daoConfigMap);
    }

    public abstract static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(final Context context, final java.lang.String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(final Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false means no IF NOT EXISTS clause, which holds because onCreate runs only for a
            // new database file.
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all tables on upgrade!
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(final Context context, final java.lang.String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(final Database db, final int oldVersion, final int newVersion) {
            Log.i("greenDAO",
                    "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps a missing table from failing the upgrade; the recreate that follows
            // starts empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
