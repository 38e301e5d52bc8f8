/*
 * Keeps the meeting room's three video windows in step with which users should show video. Two
 * maps in the shared FMAudioContext drive it: videoToShowMap records whether each user's video is
 * wanted, and whereToShowMap records the window number (1 to 3) each shown user occupies, set to 0
 * while a swap is in progress. Server lists, broadcast notices and sign-outs first update device
 * rows and videoToShowMap, then call updateVideoWindowsToShow. That method assigns unlocked
 * windows, binds or unbinds streams and posts events on EventBus. setAudioPresenter and then
 * initAudioAndVideoContext must run first, since the latter sets audioContext and builds the
 * window list and per-window packets the other methods read.
 */
package com.example.dell.goodmeet.tools;

import android.util.Log;

import com.example.dell.goodmeet.activity.MeetingRoomActivity;
import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.event.AvsEvent;
import com.example.dell.goodmeet.event.BusinessEvent;
import com.example.dell.goodmeet.event.HcsEvent;
import com.example.dell.goodmeet.models.core.DeviceModel;
import com.example.dell.goodmeet.models.core.FMAudioContext;
import com.example.dell.goodmeet.models.core.UserModel;
import com.example.dell.goodmeet.models.core.VideoPacket;
import com.example.dell.goodmeet.models.response.NotifyBroadcastPacket;
import com.example.dell.goodmeet.presenter.AudioPresenter;
import com.example.dell.goodmeet.utils.FMUtil;
import com.example.dell.goodmeet.views.FMVideoView;
import com.example.dell.goodmeet.views.VideoWindowFragment;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * 描述 : 视频切换助手 => 依赖AudioPresenter实例
 * -----------------------------------------------------------------
 */
public class VideoAssistant {
    /**
     * Number of video windows. It is also the cap on users taken from a server list and on users
     * wanted at once.
     */
    private static final int VIDEO_SHOWING_MAX_COUNT = 3;
    private static final String TAG = "VideoAssistant";
    /**
     * Supplies the activity context and the audio context; it must be set before
     * initAudioAndVideoContext.
     */
    private AudioPresenter audioPresenter;
    private FMAudioContext audioContext;

    /**
     * ---------------------------------------------------
     * 描述 : 初始化音视频上下文与视频窗口
     * -----------------------------------------------------
     */
    public void initAudioAndVideoContext() {
        // audioContext is first assigned here, so every other method depends on this running
        // first. mContext must be a MeetingRoomActivity because of the cast below.
        setAudioContext(audioPresenter.audioContext);
        ArrayList<FMVideoView> videoWindows = new ArrayList<>(VIDEO_SHOWING_MAX_COUNT);
        VideoWindowFragment videoFragment = ((MeetingRoomActivity) audioPresenter.mContext).videoFragment;

        FMVideoView mVideoViewA = videoFragment.getVideoViewA();
        // Windows are numbered from 1 and whereToShowMap stores these numbers, which leaves 0 free
        // to mean no window; getWindowBy subtracts one.
        mVideoViewA.setWindowIndex(1);
        videoWindows.add(mVideoViewA);
        FMVideoView mVideoViewB = videoFragment.getVideoViewB();
        mVideoViewB.setWindowIndex(2);
        videoWindows.add(mVideoViewB);
        FMVideoView mVideoViewC = videoFragment.getVideoViewC();
        mVideoViewC.setWindowIndex(3);
        videoWindows.add(mVideoViewC);

        audioContext.videoWindows = videoWindows;
        bindVideoPacketsWithVideoWindows(videoWindows);
    }
    /**
     * ---------------------------------------------------
     * 描述 : 预绑定视频窗口packet
     * -----------------------------------------------------
     */
    private void bindVideoPacketsWithVideoWindows(ArrayList<FMVideoView> videoWindows) {
        // One packet per window, keyed by window number, so refreshWindowVideoBufferAt finds one
        // for numbers 1 to 3.
        for (FMVideoView item : videoWindows) {
            VideoPacket packet = new VideoPacket();
            audioContext.videoPacketsMap.put(item.getWindowIndex(), packet);
        }
    }

    /**
     * ---------------------------------------------------
     * 描述 : 是否调换(预览窗与服务器发送本地大屏)窗口
     * -----------------------------------------------------
     */
    public void whetherExchangeWindows() {
        // The swap happens only in the picture-in-picture layout and only when the local user's
        // own video sits in window 2; it is then swapped with whatever occupies window 1.
        boolean isPipLayout = ((MeetingRoomActivity) audioPresenter.mContext).videoFragment.currentScreenLayout == Macros.PIPSCRENNTYPE;
        Integer index = audioContext.whereToShowMap.get(Global.myselfId);
        if (isPipLayout && index != null && index == 2) {
            swapWindowBetween(1, 2);
        }
    }
    public ArrayList<Short> getNewSortedShowingMap(){
        // Starts with three zero slots; zero marks an empty window.
        ArrayList<Short> newSortedShowingMap = new ArrayList<>(VIDEO_SHOWING_MAX_COUNT);
        for (int i=0;i<VIDEO_SHOWING_MAX_COUNT;i++) {
            newSortedShowingMap.add((short)0);
        }
        Set<Map.Entry<Short, Integer>> set=audioContext.whereToShowMap.entrySet();
        /**
         * 按照显示位置对用户Id 重新排序
         */
        for (Map.Entry<Short, Integer> entry : set) {
            Integer windowIndex = entry.getValue();//位置
            Short userId = entry.getKey();
            // The slot is the window number minus one, so {9→1, 7→3} gives [9, 0, 7]. Every value
            // must lie between 1 and 3 here, because 0 or a larger number makes set throw.
            newSortedShowingMap.set(windowIndex - 1, userId);
        }
        return newSortedShowingMap;
    }

    /**
     * ---------------------------------------------------
     * 描述 : 窗口调换
     * -----------------------------------------------------
     */
    public void swapWindowBetween(int srcIndex, int desIndex) {
        // Swapping a window with itself returns at once.
        if (srcIndex == desIndex) {
            return;
        }
        /**
         * 获取该位置 -> View
         */
        FMVideoView curWindow = null;
        FMVideoView desWindow = null;
        curWindow = getWindowBy(srcIndex);
        desWindow = getWindowBy(desIndex);
        /**
         * 对用户Id 重新排序/显示/绑定流(重要)
         */
        ArrayList<Short> newSortedShowingMap = getNewSortedShowingMap();
        // The user ids are read before prepareToSwapVideoWindow, because stopping sets their
        // entries to 0 and getNewSortedShowingMap could then no longer place them.
        Short srcUserId = newSortedShowingMap.get(srcIndex - 1);
        Short desUserId = newSortedShowingMap.get(desIndex - 1);
        /**
         * 准备重连视频流：调换X窗口 到Y窗口
         */
        prepareToSwapVideoWindow(srcUserId, desUserId, curWindow, desWindow);
        /**
         * 在此调换时视频大小也会一起调换,更新/刷新数据源: whereToShowMap
         */
        if (srcUserId != 0)
            audioContext.whereToShowMap.put(srcUserId, desIndex);
        // These puts overwrite the 0s left by the stop step. Example: with 9 in window 1 and 7 in
        // window 2, swapWindowBetween(1, 2) ends with 9→2 and 7→1; an empty side (0) gets no
        // entry.
        if (desUserId != 0)
            audioContext.whereToShowMap.put(desUserId, srcIndex);
        /**
         *  刷新视频流观看缓冲区
         */
        refreshWindowVideoBufferAt(srcIndex);
        refreshWindowVideoBufferAt(desIndex);
    }

    /**
     * ---------------------------------------------------
     * 描述 : 准备调换窗口
     * -----------------------------------------------------
     */
    private void prepareToSwapVideoWindow(Short srcUserId, Short desUserId, FMVideoView curWindow, FMVideoView desWindow) {
        /**
         * 准备调换窗口 --> X  <===> Y
         */
        showUserNameAtWindow(desUserId, curWindow);//显示用户名
        showUserNameAtWindow(srcUserId, desWindow);

        // Both windows are unbound before either is rebound, so each stop acts on the stream its
        // window held before the swap.
        prepareToStopVideoShowing(srcUserId, curWindow);
        prepareToStopVideoShowing(desUserId, desWindow);

        // Between the stops and swapWindowBetween's puts, both users' entries are 0.
        prepareToResumeVideoShowing(desUserId, curWindow);
        prepareToResumeVideoShowing(srcUserId, desWindow);
    }

    /**
     * ---------------------------------------------------
     * 描述 : 准备继续视频显示
     * -----------------------------------------------------
     */
    private void prepareToResumeVideoShowing(Short userId, FMVideoView destWindow) {
        // An empty slot clears the window: it is unlocked, the background image is switched on and
        // the name is blanked.
        if (userId == null || userId == 0) {
            destWindow.setLock(false);
            destWindow.setBackImageSwitch(true);
            destWindow.setUsername("");
            return;
        }
        showUserNameAtWindow(userId, destWindow);//显示用户名
        // The user's own id goes through the preview path instead of a remote stream.
        if (userId == Global.myselfId) {
            prepareToShowMineStreamAt(destWindow);
            return;
        }
        /**
         * 正式播放视频[交由视频模块]
         */
        destWindow.bindStreamToDisplay();
    }

    /**
     * ---------------------------------------------------
     * 描述 : 准备停止视频显示
     * -----------------------------------------------------
     */
    private void prepareToStopVideoShowing(Short userId, FMVideoView desWindow) {
        // The window is unlocked even for an empty slot, so updateVideoWindowsToShow can assign it
        // later.
        desWindow.setLock(false);
        if (userId == null || userId == 0) {
            return;
        }
        /**
         * 更新 whereToShowMap <user, windowIndex>：位置置0
         */
        audioContext.whereToShowMap.put(userId, 0);
        // The entry is kept at 0 rather than removed, so it still counts in whereToShowMap.size()
        // until swapWindowBetween overwrites it.
        if (userId == Global.myselfId) {
            prepareToCloseMineStreamAt(desWindow);
            return;
        }
        desWindow.unbindStream();//解绑流
    }


    /**
     * ---------------------------------------------------
     * 描述 : 准备打开视频
     * -----------------------------------------------------
     */

    private void prepareToShowVideoBy(short userId) {
        //-----------------------------------------------------
        boolean hasOpen;
        // A user counts as shown only with a window number above 0; entries at 0 and absent users
        // both return without change.
        Integer index = audioContext.whereToShowMap.get(userId);
        hasOpen = index != null && index > 0;
        //-----------------------------------------------------
        if (!hasOpen) return;
        int windowIndex = audioContext.whereToShowMap.get(userId);
        // null for a number outside the window list.
        FMVideoView destWindow = getWindowBy(windowIndex);//绑定视频窗口
        if (destWindow == null)
            return;
        showUserNameAtWindow(userId, destWindow);//显示用户名
        if (userId == Global.myselfId) {
            prepareToShowMineStreamAt(destWindow);
            // Own video returns before the refresh below, because prepareToShowMineStreamAt has
            // already refreshed its window.
            whetherExchangeWindows();
            return;
        }
        destWindow.bindStreamToDisplay();
        // Runs after binding, so a picture-in-picture swap moves streams that are already bound.
        whetherExchangeWindows();

        refreshWindowVideoBufferAt(windowIndex);
    }

    /**
     * ---------------------------------------------------
     * 描述 :关闭视频
     * -----------------------------------------------------
     */
    private void prepareToCloseVideoBy(short userId) {
        //-----------------------------------------------------
        boolean hasOpen;
        Integer index = audioContext.whereToShowMap.get(userId);
        hasOpen = index != null && index > 0;
        //-----------------------------------------------------
        if (!hasOpen) return;
        /**
         * 更新 whereToShowMap <user, windowIndex>
         */
        audioContext.whereToShowMap.remove(userId);
        // The entry was removed rather than set to 0, so it drops out of the count posted by
        // prepareToAILayoutScreen; index still holds the old window number.
        int windowIndex = index;
        FMVideoView destWindow = getWindowBy(windowIndex);
        if (destWindow == null) return;
        // Own video is released without a buffer refresh.
        if (userId == Global.myselfId) {
            prepareToCloseMineStreamAt(destWindow);
            return;
        }
        destWindow.unbindStream();//解绑流
        refreshWindowVideoBufferAt(windowIndex);
    }

    /**
     * ---------------------------------------------------
     * 描述 : 按显示中的视频数量重新计算布局
     * -----------------------------------------------------
     */
    private void prepareToAILayoutScreen() {
        // Acts only in free conference mode. The posted number is the count of whereToShowMap
        // entries, including any at 0; two shown users give 2.
        if (Global.conferenceMode == Macros.CONFMODE_FREE) {
            EventBus.getDefault().post(new BusinessEvent(Events.AI_SCREEN_LAYOUT, audioContext.whereToShowMap.size()));
        }
    }

    /**
     * ---------------------------------------------------
     * 描述 : 准备关闭自己视频
     * -----------------------------------------------------
     */
    private void prepareToCloseMineStreamAt(FMVideoView destWindow) {
        destWindow.unbindMyselfStream();
    }

    /**
     * ---------------------------------------------------
     * 描述 : 准备打开自己视频
     * -----------------------------------------------------
     */
    private void prepareToShowMineStreamAt(FMVideoView destWindow) {
        // Binding the preview, refreshing its packet and passing the preview surface's holder to
        // the presenter's assistant together point the local preview at this window.
        destWindow.bindStreamToPreview();
        refreshWindowVideoBufferAt(destWindow.getWindowIndex());
        audioPresenter.getAssistant().updatePreviewDisplaySurface(
                destWindow.getPreviewSurface().getHolder());
    }

    /**
     * ---------------------------------------------------
     * 描述 : 刷新视频窗口缓冲区
     * -----------------------------------------------------
     */
    private void refreshWindowVideoBufferAt(int windowIndex) {
        // Window numbers without a packet, such as 0, are ignored.
        VideoPacket packet = audioContext.videoPacketsMap.get(windowIndex);
        if (packet != null)
            packet.refreshVideoBuffer();
    }

    /**
     * ---------------------------------------------------
     * 描述 : 显示用户名
     * -----------------------------------------------------
     */
    private void showUserNameAtWindow(short userId, FMVideoView destWindow) {
        // A new DeviceDaoHelper is made on each call, and the device is looked up by the same id.
        // An unknown id shows a fixed prefix followed by the id.
        DeviceDaoHelper helper = new DeviceDaoHelper(audioPresenter.mContext);
        DeviceModel device = helper.selectDeviceById(userId);
        if (device != null) {
            destWindow.setUsername(device.getSzMediaName());
        } else {
            destWindow.setUsername("未知用户:" + userId);
        }
    }

    /**
     * ---------------------------------------------------
     * 描述 : 分析 videoToShowMap(你想显示视频) <=>whereToShowMap(实际视频位置) 的区别
     * -----------------------------------------------------
     */
    public void updateVideoWindowsToShow() {
        // Only users in videoToShowMap are visited; whereToShowMap entries with no wanted entry
        // are left alone.
        ArrayList<FMVideoView> videoWindows = audioContext.videoWindows;
        for (Map.Entry<Short, Boolean> entry : audioContext.videoToShowMap.entrySet()) {
            final short userId = entry.getKey();
            final boolean wantToShow = entry.getValue();// you want to open video
            /**
             * is showing
             */
            Integer index = audioContext.whereToShowMap.get(userId);
            boolean hasOpen = index != null && index > 0;//is showing video
            if (wantToShow) {
                // An already shown user keeps its window.
                if (hasOpen) continue;
                //准备打开视频[先检测哪个窗口空闲]
                for (int i = 1; i <= videoWindows.size(); i++) {
                    // The scan from window 1 takes the first window that is not locked. When every
                    // window is locked no entry is written, and prepareToShowVideoBy then returns
                    // without change.
                    FMVideoView item = getWindowBy(i);
                    if (item.isLock()) continue;
                    audioContext.whereToShowMap.put(userId, i);
                    // Taking window 1 also posts REQUEST_RECEIVE_BIG_WINDOW with the user id.
                    if (i == 1)
                        EventBus.getDefault().post(new AvsEvent(Events.REQUEST_RECEIVE_BIG_WINDOW, userId));
                    break;
                }
                prepareToShowVideoBy(userId);
            } else {
                // An unwanted user's window is closed if it is shown; otherwise nothing happens.
                prepareToCloseVideoBy(userId);
            }
        }
        // The layout event goes out once, after all entries are handled.
        prepareToAILayoutScreen();
    }

    /**
     * ---------------------------------------------------
     * 描述 : 同步视频流显示窗口
     * -----------------------------------------------------
     */
    public void handleToSyncVideos(ArrayList<Short> serverList) {
        ArrayList<Short> lastList = serverList;
        int size = lastList.size();
        DeviceDaoHelper helper = new DeviceDaoHelper(audioPresenter.mContext);
        /**
         * 1、只取 list 前面的用户显示(最多显示3个)
         */
        ArrayList<Short> newList = new ArrayList<>(VIDEO_SHOWING_MAX_COUNT);
        // Step 1 keeps only the first three server entries, so [5, 7, 9, 11] becomes [5, 7, 9].
        if (size > VIDEO_SHOWING_MAX_COUNT) {
            for (int i = 0; i < VIDEO_SHOWING_MAX_COUNT; i++) {
                newList.add(lastList.get(i));
            }
            lastList = newList;
        }
        // Snapshot of the local slots before any swap. Positions are looked up again inside the
        // loop because earlier swaps move users.
        ArrayList<Short> newSortedShowingMap =getNewSortedShowingMap();
        /**
         * 2、检测之前打开视频的用户在服务器里是否还在
         */
        for (int i = 0; i < newSortedShowingMap.size(); i++) {
            Short userId = newSortedShowingMap.get(i);
            if (userId == 0) continue;
            if (lastList.contains(userId))  //在服务器list 还在, 按服务器顺序调整窗口
            {
                // Example: local [9, 7, 0] and server [7, 9]. User 9 is in window 1 at server
                // position 2, so windows 1 and 2 swap, giving [7, 9, 0]; user 7 then already sits
                // in window 1 and that swap returns at once.
                swapWindowBetween(getNewSortedShowingMap().indexOf(userId)+1, lastList.indexOf(userId) + 1);
                continue;
            }
            /**
             * 服务器已不再显示该设备的视频
             */
            EventBus.getDefault().post(new AvsEvent(Events.GIVEUP_OTHER_VIDEO, userId));
            // A user missing from the server list gets GIVEUP_OTHER_VIDEO. When a device row
            // exists, it is marked closed and the user is set unwanted, so
            // updateVideoWindowsToShow closes the window and removes the entry.
            DeviceModel device = helper.selectDeviceById(userId);
            if (device == null) continue;
            device.setIsOpenVideo(false);
            helper.updateDevice(device);
            audioContext.videoToShowMap.put(userId, false);
            updateVideoWindowsToShow();

        }

        /**
         * 3、找出本地之前没有打开视频的,但是远端正在传视频的用户,打开他们.
         */
        newSortedShowingMap =getNewSortedShowingMap();
        // Recomputed because step 2 moved and removed users; every server user not yet in a window
        // is then opened.
        for (int i = 0; i < lastList.size(); i++) {
            Short userId = lastList.get(i);
            if (newSortedShowingMap.contains(userId)) continue;
            audioContext.videoToShowMap.put(userId, true);
            DeviceModel device = helper.selectDeviceById(userId);
            // With no device row, the wanted flag is set back to false so this user does not count
            // toward whetherBeyondVideoMaxCountToShow.
            if (device == null) {//设备不存在，同步设值为false
                Log.w(TAG, ">>> Sorry,发现异常用户:" + userId);
                audioContext.videoToShowMap.put(userId, false);
                continue;
            }
            device.setIsOpenVideo(true);
            helper.updateDevice(device);
            // Users are opened one at a time, so each takes the first unlocked window in server
            // order.
            updateVideoWindowsToShow();
            // REQUEST_OTHER_VIDEO is never posted for the user's own id.
            if (userId != Global.myselfId)
                EventBus.getDefault().post(new AvsEvent(Events.REQUEST_OTHER_VIDEO, device));
        }

        // A final picture-in-picture check after all moves, followed by a speaking-status event.
        whetherExchangeWindows();
        EventBus.getDefault().post(new HcsEvent(Events.JOIN_SPEAKING_STATUS_UPDATED, null));
    }


    /**
     * ---------------------------------------------------
     * 描述 : 设备签出
     * -----------------------------------------------------
     */
    public void handleDeviceSignOut(short userId) {
        // Setting the user unwanted first lets updateVideoWindowsToShow release the window. The
        // remove afterwards also drops an entry left at 0, which prepareToCloseVideoBy skips.
        audioContext.videoToShowMap.put(userId, false);
        updateVideoWindowsToShow();
        audioContext.whereToShowMap.remove(userId);
    }


    /**
     * ---------------------------------------------------
     * 描述 : 新用户签入：保存用户及其设备
     * -----------------------------------------------------
     */

    public void handleNewUserSignIN(UserModel user) {
        UserDaoHelper userDaoHelper = new UserDaoHelper(audioPresenter.mContext);
        DeviceDaoHelper deviceDaoHelper = new DeviceDaoHelper(audioPresenter.mContext);
        // The user row is written, replacing any row with the same key, before its device rows.
        userDaoHelper.insertUser(user);
        // With no video devices, one device row is still stored, built with index 0; otherwise one
        // row is stored per index from 0 to count - 1.
        byte count = user.getbVideoDevicesCount();
        //当没有设备时,保存一个空设备到 数据库
        if (count == 0) {
            //新建一个设备-> ID:0
            DeviceModel newDevice = DeviceModel.buildFromUser(user, 0);
            deviceDaoHelper.insertDevice(newDevice);
            return;
        }
        for (int i = 0; i < count; i++) {
            DeviceModel newDevice = DeviceModel.buildFromUser(user, i);
            // Example: count 3 stores devices 0, 1 and 2, and only device 0 is flagged as having
            // multiple videos.
            if (i == 0 && count > 1) newDevice.setBHasMultiVideo(true);//多路视频
            deviceDaoHelper.insertDevice(newDevice);
        }
    }

    /**
     * ---------------------------------------------------
     * 描述 : 处理视频广播通知
     * -----------------------------------------------------
     */
    public void handleBroadcastVideo(NotifyBroadcastPacket packet) {
        short userId = packet.getwUserID();
        boolean isBroadcast, isShowing;
        // Only a mismatch between the two changes anything.
        isBroadcast = packet.getbBroadcast() == 1;
        //-----------------------------------------------------
        boolean hasOpen;
        // Same shown test as prepareToShowVideoBy: a window number above 0.
        Integer index = audioContext.whereToShowMap.get(userId);
        hasOpen = index != null && index > 0;
        isShowing = (hasOpen);
        //-----------------------------------------------------
        if (isBroadcast & isShowing) {
            //已经打开了视频,不处理
            return;
        }
        if (!isBroadcast & !isShowing) {
            //视频已经关闭,不处理
            return;
        }
        // Broadcast stopped while shown: the stream is given up, the device is marked closed and
        // not broadcast, and the user is set unwanted so updateVideoWindowsToShow closes the
        // window.
        if (!isBroadcast & isShowing) {
            //视频需要关闭
            EventBus.getDefault().post(new AvsEvent(Events.GIVEUP_OTHER_VIDEO, userId));
            DeviceDaoHelper helper = new DeviceDaoHelper(audioPresenter.mContext);
            DeviceModel device = helper.selectDeviceById(userId);
            device.setIsOpenVideo(false);
            device.setIsBeenBroadcast(false);//标记
            helper.updateDevice(device);
            audioContext.videoToShowMap.put(userId, false);
            updateVideoWindowsToShow();
            EventBus.getDefault().post(new HcsEvent(Events.JOIN_SPEAKING_STATUS_UPDATED, null));
            return;
        }
        // Opening is refused, before any database change, once three users are already wanted; a
        // missing device row also stops it.
        if (isBroadcast & !isShowing) {
            //视频需要打开
            if (whetherBeyondVideoMaxCountToShow()) return;
            DeviceDaoHelper helper = new DeviceDaoHelper(audioPresenter.mContext);
            DeviceModel device = helper.selectDeviceById(userId);
            if (device == null) return;
            device.setIsOpenVideo(true);
            device.setIsBeenBroadcast(true);
            helper.updateDevice(device);
            audioContext.videoToShowMap.put(userId, true);
            updateVideoWindowsToShow();
            EventBus.getDefault().post(new AvsEvent(Events.REQUEST_OTHER_VIDEO, device));
            EventBus.getDefault().post(new HcsEvent(Events.JOIN_SPEAKING_STATUS_UPDATED, null));
        }
    }
    /**
     * ---------------------------------------------------
     * 描述 : 是否超过视频显示上限
     * -----------------------------------------------------
     */
    public boolean whetherBeyondVideoMaxCountToShow() {
        // Counts wanted users, not shown ones, and skips false and null values. Example: {1: true,
        // 2: false, 3: true, 4: true} gives 3, which reaches the limit and returns true.
        Set<Map.Entry<Short, Boolean>> entrySet = audioContext.videoToShowMap.entrySet();
        int count = 0;
        for (Map.Entry<Short, Boolean> entry : entrySet) {
            Boolean whetherOpen = entry.getValue();
            if (whetherOpen != null && whetherOpen) {
                count++;
            }
        }
        return count >= VIDEO_SHOWING_MAX_COUNT;
    }

    /**
     * ---------------------------------------------------
     * 描述 : 根据窗口序号获取窗口实例
     * -----------------------------------------------------
     */
    public FMVideoView getWindowBy(int windowIndex) {
        ArrayList<FMVideoView> videoWindows = audioContext.videoWindows;
        // Window numbers start at 1, so position windowIndex - 1 is checked, and null is returned
        // when FMUtil.checkSafetyForArray rejects it.
        if (!FMUtil.checkSafetyForArray(videoWindows, windowIndex - 1)) return null;
        return audioContext.videoWindows.get(windowIndex - 1);
    }


    public void setAudioContext(FMAudioContext audioContext) {
        this.audioContext = audioContext;
    }

    public void setAudioPresenter(AudioPresenter audioPresenter) {
        this.audioPresenter = audioPresenter;
    }

}
