package com.example.dell.goodmeet.tools;

import android.content.Context;

import com.example.dell.goodmeet.models.gen.DaoMaster;
import com.example.dell.goodmeet.models.gen.DaoSession;

/**
 * The one database connection of the app, shared by UserDaoHelper and DeviceDaoHelper.
 */
public class GreenDaoManager {

    private static final String DB_NAME = "goodmeet.db";

    private static GreenDaoManager instance;

    private DaoMaster.DevOpenHelper helper;
    private DaoSession daoSession;

    private GreenDaoManager() {
    }

    public static synchronized GreenDaoManager getInstance() {
        if (instance == null) {
            instance = new GreenDaoManager();
        }
        return instance;
    }

    /**
     * Opens the database on the first call (and again after closeConnection); later calls do
     * nothing.
     */
    public synchronized void init(Context context) {
        if (daoSession != null) return;
        helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public synchronized DaoSession getDaoSession() {
        return daoSession;
    }

    public synchronized void closeConnection() {
        if (daoSession != null) {
            daoSession.clear();
            daoSession = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
