/*
 * Reads and writes UserModel rows through the greenDAO session that GreenDaoManager provides, and
 * the constructor initialises that manager with the given context. Most write methods catch any
 * exception, print it and return false, or return true on success. insertUser instead judges
 * success by the returned row id and lets exceptions propagate. Lookups use loadAll, LIKE and
 * ordered query builders, or raw WHERE clauses. selectUserById and deleteUserById are built on the
 * raw query, so a missing user gives null or no change.
 */
package com.example.dell.goodmeet.tools;

import android.content.Context;

import com.example.dell.goodmeet.models.core.UserModel;
import com.example.dell.goodmeet.models.gen.UserModelDao;

import java.util.List;

/**
 *
 * описание : {User、Device}Dao 辅助类：
 * -------------------------（插入、更新、删除、查询）用户信息到（从） 数据库
 * -----------------------------------------------------------------
 */
public class UserDaoHelper {

    /**
     * Shared manager from getInstance; every method asks it for the session at call time.
     */
    private GreenDaoManager mManager;
    private static final String TAG = UserDaoHelper.class.getSimpleName();

    public UserDaoHelper(Context context) {
        this.mManager = GreenDaoManager.getInstance();
        // init runs with this context for every helper created, for example each time
        // VideoAssistant builds one while handling a sign-in.
        mManager.init(context);
    }

    /**
     * ---------------------------------------------------
     * 描述 : 插入用户信息（如果表里面已经存在UserId 则会覆盖）
     * -----------------------------------------------------
     */
    public boolean insertUser(UserModel user) {
        boolean flag = false;
        long id;
        // insertOrReplace replaces a row with the same primary key instead of failing. The
        // returned value is the row id, and -1 counts as failure.
        id = mManager.getDaoSession().getUserModelDao().insertOrReplace(user);
        flag = id != -1;
        return flag;
    }

    /**
     * ---------------------------------------------------
     * 描述 : 插入用户组 [事务]
     * -----------------------------------------------------
     */

    public boolean insertUserArray(final List<UserModel> userList) {
        boolean flag = false;
        try {
            // runInTx commits only if the Runnable finishes. An exception inside leaves none of
            // the list written and is rethrown into the catch below. An empty list still commits
            // and returns true.
            mManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (UserModel user : userList) {
                        mManager.getDaoSession().insertOrReplace(user);
                    }
                }
            });
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * ---------------------------------------------------
     * 描述 : 更新用户信息
     * -----------------------------------------------------
     */

    public boolean updateUser(UserModel user) {
        boolean flag = false;
        try {
            // The session picks the DAO from the object's class, and update matches the row by its
            // primary key.
            mManager.getDaoSession().update(user);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * ---------------------------------------------------
     * 描述 : 删除用户
     * -----------------------------------------------------
     */
    public boolean deleteUser(UserModel user) {
        boolean flag = false;
        try {
            mManager.getDaoSession().delete(user);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }


    /**
     * ---------------------------------------------------
     * 描述 : 删除全部用户
     * -----------------------------------------------------
     */

    public boolean deleteAllUsers() {
        boolean flag = false;
        try {
            // Clears the whole user table; true means the call completed, not that any rows
            // existed.
            mManager.getDaoSession().deleteAll(UserModel.class);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * ---------------------------------------------------
     * 描述 : 查询全部用户信息
     * -----------------------------------------------------
     */
    public List<UserModel> selectAllUsers() {
        // Returns every row; an empty table gives an empty list.
        return mManager.getDaoSession().loadAll(UserModel.class);
    }


    /**
     * ---------------------------------------------------
     * 描述 : 根据userId 查询该用户
     * -----------------------------------------------------
     */
    public UserModel selectUserById(short userId) {
        UserModel rtn = null;
        // Example: userId 12 binds "12" to the placeholder. If several rows match, the first one
        // returned is used.
        List<UserModel> rs = selectUserByNativeSql("where W_USER_ID == ?", new String[]{userId + ""});
        if (rs.size() > 0) {
            rtn = rs.get(0);
        }
        return rtn;
    }

    /**
     * ---------------------------------------------------
     * 描述 : 模糊查询用户  ->用户名
     * -----------------------------------------------------
     */

    public List<UserModel> selectUserSetBy(String username) {
        // Wraps the text for a substring match, so "li" becomes "%li%"; an empty name matches
        // every row with a non-null username.
        String keyword = "%" + username + "%";
        return mManager.getDaoSession().queryBuilder(UserModel.class)
                .where(UserModelDao.Properties.Username.like(keyword))
                .list();
    }

    /**
     * ---------------------------------------------------
     * 描述 : 排序查询(按用户名升序排序)
     * -----------------------------------------------------
     */
    public List<UserModel> selectAllUsersByOrderAesc() {
        // Sorted ascending by the Username column only.
        return mManager.getDaoSession().queryBuilder(UserModel.class)
                .orderAsc(UserModelDao.Properties.Username)
                .list();
    }

    /**
     * ---------------------------------------------------
     * 描述 : 直接使用本地sql 查询
     * -----------------------------------------------------
     */
    public List<UserModel> selectUserByNativeSql(String sql, String[] strs) {
        // sql is WHERE-clause text that greenDAO appends after its own select of all columns, so
        // it must start with a keyword such as "where". strs fills the ? placeholders in order.
        return mManager.getDaoSession().queryRaw(UserModel.class, sql, strs);
    }

    /**
     * ---------------------------------------------------
     * 描述 : 根据 userId 删除该用户
     * -----------------------------------------------------
     */
    public void deleteUserById(short userId) {
        // The lookup runs first, so an unknown id deletes nothing; the boolean returned by
        // deleteUser is dropped.
        UserModel user = selectUserById(userId);
        if (user != null) {
            deleteUser(user);
        }

    }
}
