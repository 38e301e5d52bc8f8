/*
 * Wraps the DaoSession of the GreenDaoManager singleton to store, update, delete and query
 * DeviceModel rows. The catching write methods report any exception only as a false result.
 * insertDevice's result comes from the returned row id, and the query methods let exceptions
 * through. insertDevicesFromUser turns one UserModel into one row per video device, and the
 * user-id and media-id lookups are built on selectDeviceByNativeSql.
 */
package com.example.dell.goodmeet.tools;

import android.content.Context;

import com.example.dell.goodmeet.models.core.DeviceModel;
import com.example.dell.goodmeet.models.core.UserModel;

import java.util.List;

@SuppressWarnings("all")
public class DeviceDaoHelper {
    private static final String TAG = DeviceDaoHelper.class.getSimpleName();

    private GreenDaoManager mManager;

    public DeviceDaoHelper(Context context) {
        mManager = GreenDaoManager.getInstance();
        mManager.init(context);
    }

    /**
     * 插入单个Device
     * @param deviceModel
     * @return
     */
    public boolean insertDevice(final DeviceModel deviceModel){
        // insertOrReplace overwrites a row with the same key; only a returned row id of -1 counts
        // as failure, and exceptions propagate to the caller.
        long insertOrReplaceId = mManager.getDaoSession().getDeviceModelDao().insertOrReplace(deviceModel);
        return insertOrReplaceId!= -1;
    }

    /**
     * 插入多个Device
     * @param deviceList
     * @return
     */
    public boolean insertDeviceArray(final List<DeviceModel> deviceList){
        boolean flag = false;
        try {
            // All rows are written inside one runInTx call, and an exception from it is caught and
            // reported as false; an empty list writes nothing and returns true.
            mManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (DeviceModel deviceModel : deviceList) {
                        mManager.getDaoSession().insertOrReplace(deviceModel);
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
     * 通过UserModel插入DeviceInfo
     * @param userModel
     */
    public void insertDevicesFromUser(UserModel userModel){
        byte videoCount = userModel.getbVideoDevicesCount();

        //如果没有携带视频流
        if (videoCount == 0){
            // A user without video still gets one row, built with device index 0.
            insertDevice(DeviceModel.buildFromUser(userModel, 0));
        } else {
            //如果携带了视频流，那么统一插入到数据库中Device表中
            for (int i = 0;i < videoCount; i++){
                // Indexes run from 0 to videoCount-1; because videoCount is a signed byte, a
                // stored value above 127 is negative and no row is inserted.
                DeviceModel deviceModel = DeviceModel.buildFromUser(userModel, i);
                // Only the first row is flagged, and only when the user has two or more video
                // devices.
                if (i == 0 && videoCount > 1){
                    //第一个设备，且视频数量大于1个
                    deviceModel.setBHasMultiVideo(true);
                }
                //insertOrReplace会覆盖已有记录，不用再单独update
                insertDevice(deviceModel);
            }
        }
    }

    /**
     * 更新单个设备
     * @param deviceModel
     * @return
     */
    public boolean updateDevice(final DeviceModel deviceModel){
        boolean flag = false;
        try {
            // update matches the row by the entity's key, and the flag is true whenever no
            // exception is thrown.
            mManager.getDaoSession().update(deviceModel);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除单个设备
     * @param deviceModel
     * @return
     */
    public boolean deleteDevice(final DeviceModel deviceModel){
        boolean flag = false;
        try {
            mManager.getDaoSession().delete(deviceModel);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除所有设备
     * @return
     */
    public boolean deleteAllDevices(){
        boolean flag = false;
        try {
            mManager.getDaoSession().deleteAll(DeviceModel.class);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 查询所有设备
     * @return
     */
    public List<DeviceModel> selectAllDevices(){
        return mManager.getDaoSession().loadAll(DeviceModel.class);
    }

    /**
     * 查询单个设备
     * @param wMediaId
     * @return
     */
    public DeviceModel selectDeviceById(short wMediaId){
        // The short is passed as its signed decimal text; when several rows match only the first
        // is returned, and no match gives null.
        List<DeviceModel> result = selectDeviceByNativeSql(
                "where W_MEDIA_ID == ?", new String[]{wMediaId + ""});
        if (result.size() > 0){
            return result.get(0);
        }
        return null;
    }

    /**
     * 通过用户的id查找设备
     * @param userId
     * @return
     */
    public List<DeviceModel> selectDeviceByUserId(short userId){
        return selectDeviceByNativeSql("where W_USER_ID == ?", new String[]{""+userId});
    }

    /**
     * 通过用户id删除设备
     * @param userId
     */
    public void deleteDevicesById(short userId){
        // Each row is deleted on its own, outside a transaction, and the results of deleteDevice
        // are ignored.
        List<DeviceModel> devices = selectDeviceByUserId(userId);
        for (DeviceModel device : devices)
            deleteDevice(device);
    }

    /**
     * 自定义查询语句
     * @param sql
     * @param conditions
     * @return
     */
    public List<DeviceModel> selectDeviceByNativeSql(String sql, String[] conditions){
        // sql is appended after the entity's SELECT, so it must start with a clause such as WHERE,
        // and each ? is bound in order from conditions.
        return mManager.getDaoSession().queryRaw(DeviceModel.class, sql, conditions);
    }


}
