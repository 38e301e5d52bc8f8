/*
 * Maps DeviceModel objects to rows of the DEVICE_MODEL table for greenDAO. DaoMaster calls
 * createTable and dropTable. On writes greenDAO calls bindValues to fill a statement's parameters,
 * and on reads readKey and readEntity pull columns from a cursor. Column order is shared by the
 * Properties ordinals, the CREATE TABLE text, the 1-based bind indexes and the 0-based cursor
 * offsets, so a new column must take the same position in all four. The row id SQLite assigns on
 * insert becomes the entity's id.
 */
package com.example.dell.goodmeet.models.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

import com.example.dell.goodmeet.models.core.DeviceModel;

// Written by hand in the form greenDAO 3.3 generates (its Gradle plugin does not run in this build).
/** 
 * DAO for table "DEVICE_MODEL".
*/
public class DeviceModelDao extends AbstractDao<DeviceModel, Long> {

    public static final String TABLENAME = "DEVICE_MODEL";

    /**
     * Properties of entity DeviceModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key; each ordinal plus one is the parameter index bindValues
         * uses for that column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property WMediaID = new Property(1, short.class, "wMediaID", false, "W_MEDIA_ID");
        public final static Property WUserID = new Property(2, short.class, "wUserID", false, "W_USER_ID");
        public final static Property SzMediaName = new Property(3, String.class, "szMediaName", false, "SZ_MEDIA_NAME");
        public final static Property DwMediaPasswd = new Property(4, int.class, "dwMediaPasswd", false, "DW_MEDIA_PASSWD");
        public final static Property BHasVideo = new Property(5, byte.class, "bHasVideo", false, "B_HAS_VIDEO");
        public final static Property BHasMultiVideo = new Property(6, boolean.class, "bHasMultiVideo", false, "B_HAS_MULTI_VIDEO");
        public final static Property IsAssignAudio = new Property(7, boolean.class, "isAssignAudio", false, "IS_ASSIGN_AUDIO");
        public final static Property IsOpenVideo = new Property(8, boolean.class, "isOpenVideo", false, "IS_OPEN_VIDEO");
        public final static Property IsBeenBroadcast = new Property(9, boolean.class, "isBeenBroadcast", false, "IS_BEEN_BROADCAST");
    }


    public DeviceModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // W_MEDIA_ID is UNIQUE, so a plain insert of a second device with an existing media id
        // fails with a constraint error; booleans are stored as INTEGER 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"W_MEDIA_ID\" INTEGER NOT NULL UNIQUE ," + // 1: wMediaID
                "\"W_USER_ID\" INTEGER NOT NULL ," + // 2: wUserID
                "\"SZ_MEDIA_NAME\" TEXT," + // 3: szMediaName
                "\"DW_MEDIA_PASSWD\" INTEGER NOT NULL ," + // 4: dwMediaPasswd
                "\"B_HAS_VIDEO\" INTEGER NOT NULL ," + // 5: bHasVideo
                "\"B_HAS_MULTI_VIDEO\" INTEGER NOT NULL ," + // 6: bHasMultiVideo
                "\"IS_ASSIGN_AUDIO\" INTEGER NOT NULL ," + // 7: isAssignAudio
                "\"IS_OPEN_VIDEO\" INTEGER NOT NULL ," + // 8: isOpenVideo
                "\"IS_BEEN_BROADCAST\" INTEGER NOT NULL );"); // 9: isBeenBroadcast
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceModel entity) {
        // Clearing first keeps a reused statement from carrying the previous entity's values into
        // a parameter left unbound below.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With no id, parameter 1 stays NULL and SQLite picks the row id for the INTEGER PRIMARY
        // KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getWMediaID());
        stmt.bindLong(3, entity.getWUserID());
 
        String szMediaName = entity.getSzMediaName();
        if (szMediaName != null) {
            stmt.bindString(4, szMediaName);
        }
        stmt.bindLong(5, entity.getDwMediaPasswd());
        // The byte widens with its sign, so 0xFF is stored as -1, and the cast in readEntity turns
        // -1 back into 0xFF.
        stmt.bindLong(6, entity.getBHasVideo());
        stmt.bindLong(7, entity.getBHasMultiVideo() ? 1L: 0L);
        stmt.bindLong(8, entity.getIsAssignAudio() ? 1L: 0L);
        stmt.bindLong(9, entity.getIsOpenVideo() ? 1L: 0L);
        stmt.bindLong(10, entity.getIsBeenBroadcast() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceModel entity) {
        // The same bindings as above, through greenDAO's wrapper of a platform statement.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DeviceModel readEntity(Cursor cursor, int offset) {
        // offset is added to each column index, so the same reader works when this entity's
        // columns do not start at 0 in the cursor.
        DeviceModel entity = new DeviceModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1), // wMediaID
            cursor.getShort(offset + 2), // wUserID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // szMediaName
            cursor.getInt(offset + 4), // dwMediaPasswd
            (byte) cursor.getShort(offset + 5), // bHasVideo
            cursor.getShort(offset + 6) != 0, // bHasMultiVideo
            cursor.getShort(offset + 7) != 0, // isAssignAudio
            cursor.getShort(offset + 8) != 0, // isOpenVideo
            cursor.getShort(offset + 9) != 0 // isBeenBroadcast
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeviceModel entity, int offset) {
        // Refreshes an existing object in place with the same column mapping as the constructor
        // call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWMediaID(cursor.getShort(offset + 1));
        entity.setWUserID(cursor.getShort(offset + 2));
        entity.setSzMediaName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDwMediaPasswd(cursor.getInt(offset + 4));
        entity.setBHasVideo((byte) cursor.getShort(offset + 5));
        // Any nonzero stored value reads back as true, mirroring the 1 or 0 written in bindValues.
        entity.setBHasMultiVideo(cursor.getShort(offset + 6) != 0);
        entity.setIsAssignAudio(cursor.getShort(offset + 7) != 0);
        entity.setIsOpenVideo(cursor.getShort(offset + 8) != 0);
        entity.setIsBeenBroadcast(cursor.getShort(offset + 9) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DeviceModel entity, long rowId) {
        // Stores the new row id so later update or delete calls on this object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DeviceModel entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceModel entity) {
        // True once an id is set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO to write loaded rows back into existing objects, as the in-place
        // readEntity does.
        return true;
    }
    
}
