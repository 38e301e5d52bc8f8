/*
 * Maps UserModel objects to rows of USER_MODEL, the same way DeviceModelDao handles devices:
 * static table creation and removal for DaoMaster, statement binding for writes, and cursor
 * reading for loads, all keyed by the _id row id. The user name is kept twice, as TEXT in USERNAME
 * and as raw bytes in the SZ_USER_NAME BLOB, and the nine single-byte fields all travel as SQLite
 * integers. Columns must keep one order across Properties, the CREATE TABLE text, bindValues and
 * both readEntity methods.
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

import com.example.dell.goodmeet.models.core.UserModel;

// Written by hand in the form greenDAO 3.3 generates (its Gradle plugin does not run in this build).
/** 
 * DAO for table "USER_MODEL".
*/
public class UserModelDao extends AbstractDao<UserModel, Long> {

    public static final String TABLENAME = "USER_MODEL";

    /**
     * Properties of entity UserModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run from 0 to 13; bindValues uses ordinal plus one as its parameter index, and
         * the cursor readers use ordinal plus offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property WUserID = new Property(1, short.class, "wUserID", false, "W_USER_ID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        /**
         * Its byte[] type matches the BLOB column and the bindBlob and getBlob calls below.
         */
        public final static Property SzUserName = new Property(3, byte[].class, "szUserName", false, "SZ_USER_NAME");
        public final static Property BUserSpeek = new Property(4, byte.class, "bUserSpeek", false, "B_USER_SPEEK");
        public final static Property BLeadingStatus = new Property(5, byte.class, "bLeadingStatus", false, "B_LEADING_STATUS");
        public final static Property BVideoBroadcast = new Property(6, byte.class, "bVideoBroadcast", false, "B_VIDEO_BROADCAST");
        public final static Property BHasAudio = new Property(7, byte.class, "bHasAudio", false, "B_HAS_AUDIO");
        public final static Property BHasVideo = new Property(8, byte.class, "bHasVideo", false, "B_HAS_VIDEO");
        public final static Property BVideoDevicesCount = new Property(9, byte.class, "bVideoDevicesCount", false, "B_VIDEO_DEVICES_COUNT");
        public final static Property BVideoDeviceIndex = new Property(10, byte.class, "bVideoDeviceIndex", false, "B_VIDEO_DEVICE_INDEX");
        public final static Property BAudioDevicesCount = new Property(11, byte.class, "bAudioDevicesCount", false, "B_AUDIO_DEVICES_COUNT");
        public final static Property BAudioDeviceIndex = new Property(12, byte.class, "bAudioDeviceIndex", false, "B_AUDIO_DEVICE_INDEX");
        public final static Property DwMediaPassword = new Property(13, int.class, "dwMediaPassword", false, "DW_MEDIA_PASSWORD");
    }


    public UserModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // W_USER_ID is UNIQUE, so a user id can own at most one row; USERNAME and SZ_USER_NAME are
        // the only columns besides _id without NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"W_USER_ID\" INTEGER NOT NULL UNIQUE ," + // 1: wUserID
                "\"USERNAME\" TEXT," + // 2: username
                "\"SZ_USER_NAME\" BLOB," + // 3: szUserName
                "\"B_USER_SPEEK\" INTEGER NOT NULL ," + // 4: bUserSpeek
                "\"B_LEADING_STATUS\" INTEGER NOT NULL ," + // 5: bLeadingStatus
                "\"B_VIDEO_BROADCAST\" INTEGER NOT NULL ," + // 6: bVideoBroadcast
                "\"B_HAS_AUDIO\" INTEGER NOT NULL ," + // 7: bHasAudio
                "\"B_HAS_VIDEO\" INTEGER NOT NULL ," + // 8: bHasVideo
                "\"B_VIDEO_DEVICES_COUNT\" INTEGER NOT NULL ," + // 9: bVideoDevicesCount
                "\"B_VIDEO_DEVICE_INDEX\" INTEGER NOT NULL ," + // 10: bVideoDeviceIndex
                "\"B_AUDIO_DEVICES_COUNT\" INTEGER NOT NULL ," + // 11: bAudioDevicesCount
                "\"B_AUDIO_DEVICE_INDEX\" INTEGER NOT NULL ," + // 12: bAudioDeviceIndex
                "\"DW_MEDIA_PASSWORD\" INTEGER NOT NULL );"); // 13: dwMediaPassword
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserModel entity) {
        // Clearing first matters because the id, username and name bytes are bound only when
        // non-null; without it a reused statement would keep the last entity's values in those
        // slots.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // A short widened to long keeps its sign, so user id 0xFFFF is stored as -1 and getShort
        // restores it.
        stmt.bindLong(2, entity.getWUserID());
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        // A null array leaves the BLOB NULL, which readEntity turns back into null rather than an
        // empty array.
        byte[] szUserName = entity.getSzUserName();
        if (szUserName != null) {
            stmt.bindBlob(4, szUserName);
        }
        stmt.bindLong(5, entity.getBUserSpeek());
        stmt.bindLong(6, entity.getBLeadingStatus());
        stmt.bindLong(7, entity.getBVideoBroadcast());
        stmt.bindLong(8, entity.getBHasAudio());
        stmt.bindLong(9, entity.getBHasVideo());
        // Count and index bytes are signed in Java: a count of 200 is held as -56 and stored as
        // -56, and the (byte) cast after getShort gives the same bit pattern back.
        stmt.bindLong(10, entity.getBVideoDevicesCount());
        stmt.bindLong(11, entity.getBVideoDeviceIndex());
        stmt.bindLong(12, entity.getBAudioDevicesCount());
        stmt.bindLong(13, entity.getBAudioDeviceIndex());
        // The int widens to long unchanged and is read back with getInt.
        stmt.bindLong(14, entity.getDwMediaPassword());
    }

    /**
     * Delegates to the DatabaseStatement version, so both statement kinds bind the same fourteen
     * parameters.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserModel entity) {
        // The same bindings as above, through greenDAO's wrapper of a platform statement.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null, not 0, when the key column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserModel readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, in the constructor's argument order; any change
        // to the UserModel constructor's parameter order must be matched here.
        UserModel entity = new UserModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1), // wUserID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
            cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3), // szUserName
            (byte) cursor.getShort(offset + 4), // bUserSpeek
            (byte) cursor.getShort(offset + 5), // bLeadingStatus
            (byte) cursor.getShort(offset + 6), // bVideoBroadcast
            (byte) cursor.getShort(offset + 7), // bHasAudio
            (byte) cursor.getShort(offset + 8), // bHasVideo
            (byte) cursor.getShort(offset + 9), // bVideoDevicesCount
            (byte) cursor.getShort(offset + 10), // bVideoDeviceIndex
            (byte) cursor.getShort(offset + 11), // bAudioDevicesCount
            (byte) cursor.getShort(offset + 12), // bAudioDeviceIndex
            cursor.getInt(offset + 13) // dwMediaPassword
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserModel entity, int offset) {
        // Overwrites every field of an existing object, including setting null when a name column
        // is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWUserID(cursor.getShort(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSzUserName(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
        entity.setBUserSpeek((byte) cursor.getShort(offset + 4));
        entity.setBLeadingStatus((byte) cursor.getShort(offset + 5));
        entity.setBVideoBroadcast((byte) cursor.getShort(offset + 6));
        entity.setBHasAudio((byte) cursor.getShort(offset + 7));
        entity.setBHasVideo((byte) cursor.getShort(offset + 8));
        entity.setBVideoDevicesCount((byte) cursor.getShort(offset + 9));
        entity.setBVideoDeviceIndex((byte) cursor.getShort(offset + 10));
        entity.setBAudioDevicesCount((byte) cursor.getShort(offset + 11));
        entity.setBAudioDeviceIndex((byte) cursor.getShort(offset + 12));
        entity.setDwMediaPassword(cursor.getInt(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserModel entity, long rowId) {
        // Copies SQLite's new row id into the object so later updates and deletes address that
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserModel entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserModel entity) {
        // Unlike getKey, this dereferences entity, so it expects a non-null argument.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO refresh existing objects with the in-place readEntity.
        return true;
    }
    
}
