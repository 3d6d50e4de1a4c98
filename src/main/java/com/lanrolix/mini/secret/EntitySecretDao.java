/*
 * Maps EntitySecret objects to rows of the ENTITY_SECRET table and back for greenDAO. Properties
 * fixes each field's column position and column name. bindValues writes an entity into an insert
 * or update statement in that order, with statement index = column position + 1. readEntity reads
 * a row back from offset + column position. The Long _id key is assigned by SQLite on insert and
 * copied into the entity by updateKeyAfterInsert.
 */
package com.lanrolix.mini.secret;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ENTITY_SECRET", in the form greenDAO's generator gives.
 */
public class EntitySecretDao extends AbstractDao<EntitySecret, Long> {

    public static final String TABLENAME = "ENTITY_SECRET";

    /**
     * Properties of entity EntitySecret.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first number is the column's position, which bindValues and readEntity both rely on;
         * true marks _id as the primary key. Column names differ from field names (rotation is in
         * RATIO), so queries must take them from here, and createTable must change with them.
         */
        public final static Property EntityId = new Property(0, Long.class, "entityId", true, "_id");
        public final static Property StartTime = new Property(1, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(2, long.class, "endTime", false, "END_TIME");
        public final static Property Rotation = new Property(3, float.class, "rotation", false, "RATIO");
        public final static Property FileName = new Property(4, String.class, "fileName", false, "NAME_A");
        public final static Property MimeType = new Property(5, String.class, "mimeType", false, "NAME_B");
        public final static Property Extension = new Property(6, String.class, "extension", false, "NAME_C");
        public final static Property ThumbnailPath = new Property(7, String.class, "thumbnailPath", false, "NAME_D");
        public final static Property FilePath = new Property(8, String.class, "filePath", false, "NAME_E");
        public final static Property NameF = new Property(9, String.class, "nameF", false, "NAME_F");
    }

    public EntitySecretDao(DaoConfig config, SecretDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing. The two times and RATIO are NOT NULL to match their primitive fields; the text
        // columns accept null.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ENTITY_SECRET\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: entityId
                "\"START_TIME\" INTEGER NOT NULL ," + // 1: startTime
                "\"END_TIME\" INTEGER NOT NULL ," + // 2: endTime
                "\"RATIO\" REAL NOT NULL ," + // 3: rotation
                "\"NAME_A\" TEXT," + // 4: fileName
                "\"NAME_B\" TEXT," + // 5: mimeType
                "\"NAME_C\" TEXT," + // 6: extension
                "\"NAME_D\" TEXT," + // 7: thumbnailPath
                "\"NAME_E\" TEXT," + // 8: filePath
                "\"NAME_F\" TEXT);"); // 9: nameF
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ENTITY_SECRET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EntitySecret entity) {
        // Bindings left from the statement's last use are cleared first, so any parameter skipped
        // below is bound as SQL NULL.
        stmt.clearBindings();
        Long entityId = entity.getEntityId();
        // A null id leaves parameter 1 NULL, so on insert SQLite picks the next AUTOINCREMENT
        // value.
        if (entityId != null) {
            stmt.bindLong(1, entityId);
        }
        stmt.bindLong(2, entity.getStartTime());
        stmt.bindLong(3, entity.getEndTime());
        // The float rotation is widened to double for the REAL column.
        stmt.bindDouble(4, entity.getRotation());
        bindString(stmt, 5, entity.getFileName());
        bindString(stmt, 6, entity.getMimeType());
        bindString(stmt, 7, entity.getExtension());
        bindString(stmt, 8, entity.getThumbnailPath());
        bindString(stmt, 9, entity.getFilePath());
        bindString(stmt, 10, entity.getNameF());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EntitySecret entity) {
        // The platform statement is wrapped so both bindValues forms share one body.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * A null string is skipped, leaving that parameter NULL after clearBindings.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts every column index, so the same code reads the entity wherever its columns
        // start in the row; at offset 0, _id is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EntitySecret readEntity(Cursor cursor, int offset) {
        EntitySecret entity = new EntitySecret();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EntitySecret entity, int offset) {
        // Nullable columns are tested with isNull so SQL NULL becomes Java null; the NOT NULL time
        // and RATIO columns are read directly.
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartTime(cursor.getLong(offset + 1));
        entity.setEndTime(cursor.getLong(offset + 2));
        entity.setRotation(cursor.getFloat(offset + 3));
        entity.setFileName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMimeType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExtension(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setThumbnailPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFilePath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNameF(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(EntitySecret entity, long rowId) {
        // The row id SQLite returned becomes the entity's key, so later updates and deletes find
        // its row.
        entity.setEntityId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EntitySecret entity) {
        // A null entity gives a null key, while hasKey below would throw on one.
        return entity != null ? entity.getEntityId() : null;
    }

    @Override
    public boolean hasKey(EntitySecret entity) {
        return entity.getEntityId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO the entity's fields may be written back, as readEntity and
        // updateKeyAfterInsert do.
        return true;
    }
}
