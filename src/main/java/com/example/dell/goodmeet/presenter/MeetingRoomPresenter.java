/*
 * Turns meeting-room server notifications into local state and screen updates. It reads and writes
 * user and device rows through the DAO helpers, sets the shared Global leader fields, and posts
 * HcsEvent messages on the default EventBus for other parts of the room to act on. The leader,
 * layout and chat paths cast mContext to MeetingRoomActivity and reach into its fragments, audio
 * presenter and chat dialog, so the context must be that activity. Incoming chat packets are
 * filtered by recipient, decoded from UTF-16, handed to the chat dialog and counted in
 * messageCount, which drives the unread badge.
 */
package com.example.dell.goodmeet.presenter;

import android.app.Activity;

import com.example.dell.goodmeet.activity.MeetingRoomActivity;
import com.example.dell.goodmeet.base.BasePresenter;
import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.event.HcsEvent;
import com.example.dell.goodmeet.models.core.ChattingModel;
import com.example.dell.goodmeet.models.core.LayoutContext;
import com.example.dell.goodmeet.models.core.UserModel;
import com.example.dell.goodmeet.models.request.TransmitDataPacket;
import com.example.dell.goodmeet.models.request.UpdateDevicePacket;
import com.example.dell.goodmeet.models.response.NotifyLeaderStatusPacket;
import com.example.dell.goodmeet.tools.DeviceDaoHelper;
import com.example.dell.goodmeet.tools.UserDaoHelper;
import com.example.dell.goodmeet.utils.BytesTransfer;
import com.example.dell.goodmeet.utils.FMUtil;
import com.example.dell.goodmeet.views.MeetingRoomNavBar;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MeetingRoomPresenter extends BasePresenter {

    /**
     * Running total of accepted chat messages. It only grows, and it is shown on the menu badge
     * while the chat dialog is closed.
     */
    public int messageCount = 0;

    public MeetingRoomPresenter(Activity context) {
        super(context);
    }

    /**
     * Counts every user stored in the user table and shows the result as online/max. wMaxUser is
     * read as unsigned, so a limit above 32767 does not appear negative.
     */
    public void udpateConferencePeopleOn(MeetingRoomNavBar navBar) {
        int wMaxUser = BytesTransfer.getUnsignedShort(Global.wMaxUser);
        UserDaoHelper userDaoHelper = new UserDaoHelper(mContext);
        List<UserModel> onlineUsers = userDaoHelper.selectAllUsers();
        navBar.updatePeopleText("在线人数" + onlineUsers.size() + "/" + wMaxUser + "人");
    }


    /**
     * Copies the packet's audio and video fields onto the stored user, then rebuilds that user's
     * device rows from the updated model. Packets for users who are not in the database are
     * ignored.
     */
    public void updateOtherUserDeviceInfo(UpdateDevicePacket updateDevicePacket) {
        short wUserID = updateDevicePacket.wUserID;
        UserDaoHelper userDaoHelper = new UserDaoHelper(mContext);
        DeviceDaoHelper deviceDaoHelper = new DeviceDaoHelper(mContext);
        UserModel userModel = userDaoHelper.selectUserById(wUserID);
        if (userModel == null)return;

        userModel.setbHasAudio(updateDevicePacket.bHasAudio);
        userModel.setbHasVideo(updateDevicePacket.bHasVideo);
        userModel.setbVideoDevicesCount(updateDevicePacket.bVideoDevicesCount);
        userModel.setbVideoDeviceIndex(updateDevicePacket.bVideoDeviceIndex);
        userModel.setbAudioDeviceIndex(updateDevicePacket.bAudioDeviceIndex);
        userModel.setbAudioDevicesCount(updateDevicePacket.bAudioDevicesCount);
        userDaoHelper.updateUser(userModel);
        // Deleting first means the reinsert leaves only the devices derived from the new counts,
        // with no stale rows mixed in.
        deviceDaoHelper.deleteDevicesById(wUserID);
        deviceDaoHelper.insertDevicesFromUser(userModel);

    }

    /**
     * For another user, only the shared leader id changes: it becomes that user when they are
     * active, otherwise 0, and isLeader is cleared. For this client, the stored status is updated
     * and the new and old status values decide the toasts, Global flags and broadcasts.
     */
    public void handleLeaderStatusChanged(NotifyLeaderStatusPacket leaderStatusPacket){
        short wUserID = leaderStatusPacket.wUserID;
        if(wUserID != Global.myselfId){//别人变化
            short leaderId = 0;
            if(leaderStatusPacket.bLeadingStatus == Macros.LEADINGTYPE_ACTIVE)//现在是主讲
                leaderId = wUserID;
            // Any change reported for another user clears this client's leader flag, even when
            // that user has just stopped leading.
            Global.isLeader = false;
            Global.sessionLeaderId = leaderId;
            EventBus.getDefault().post(new HcsEvent(Events.JOIN_SPEAKING_STATUS_UPDATED, null));
            return;
        }

        byte bLeadingStatus = leaderStatusPacket.bLeadingStatus;
        byte bOldLeadingStatus = leaderStatusPacket.bOldLeadingStatus;
        //更新数据库值
        UserDaoHelper userDaoHelper = new UserDaoHelper(mContext);
        UserModel userModel = userDaoHelper.selectUserById(wUserID);
        if(userModel!=null) {
            userModel.setbLeadingStatus(bLeadingStatus);
            userDaoHelper.updateUser(userModel);
        }

        // The globals are set before the broadcasts, so the layout and whiteboard are sent with
        // isLeader already true.
        if (bLeadingStatus == Macros.LEADINGTYPE_ACTIVE) {//你成为主讲人
            Global.isLeader = true;
            Global.sessionLeaderId = wUserID;
            MeetingRoomActivity act = (MeetingRoomActivity)mContext;
            prepareToSendMineLayoutToOthers();//你作为主讲后 广播你自己的布局给别人
            prepareToTransmitWhiteBoardInfo();//你作为主讲后 广播你自己的白板布局给别人
            FMUtil.makeToast(act,"您已成为主讲");

            EventBus.getDefault().post(new HcsEvent(Events.JOIN_SPEAKING_STATUS_UPDATED, null));

        } else if (bLeadingStatus == Macros.LEADINGTYPE_WAIT) {
            Global.isLeader = false;
            FMUtil.makeToast(mContext,"您正在申请主讲");
        } else if (bLeadingStatus != Macros.LEADINGTYPE_ACTIVE && bOldLeadingStatus == Macros.LEADINGTYPE_ACTIVE) {//你从主讲变回来
            Global.isLeader = false;
            Global.sessionLeaderId = 0;
            FMUtil.makeToast(mContext,"您已失去主讲");

            EventBus.getDefault().post(new HcsEvent(Events.JOIN_SPEAKING_STATUS_UPDATED, null));

        }
    }

    private void prepareToTransmitWhiteBoardInfo(){
        MeetingRoomActivity roomActivity = (MeetingRoomActivity) mContext;
        roomActivity.whiteBoardFragment.transmitWhiteBoardLayout();
    }

    /**
     * Builds a LayoutContext from the video fragment's layout and full-screen flag and the audio
     * presenter's sorted list of shown user ids. It then posts it as TRANSMIT_SYNC_VIDEO for the
     * sending side to deliver.
     */
    public void prepareToSendMineLayoutToOthers(){
        // 发送 LayoutContext 视频布局
        MeetingRoomActivity act = (MeetingRoomActivity) mContext;
        byte curLayoutStyle = act.videoFragment.currentScreenLayout;
        int is_full_screen = act.videoFragment.isFullScreen? 1 : 0;
        ArrayList<Short> showingMap = act.audioPresenter.getNewSortedShowingMap();
        int count = showingMap.size();
        short[] showingUsers = new short[count];
        // The list is unboxed into a primitive array because LayoutContext takes short[].
        for (int i = 0;i < count; i++) showingUsers[i] = showingMap.get(i);

        // The window type is 2 while the video window is active and 4 otherwise.
        byte curWinType = (MeetingRoomActivity.isVideoWindow)? (byte) 2: (byte) 4;
        LayoutContext myLayoutContext = new LayoutContext(Global.myselfId,curLayoutStyle,
                curWinType,(byte) is_full_screen,showingUsers);
        EventBus.getDefault().post(new HcsEvent(Events.TRANSMIT_SYNC_VIDEO,myLayoutContext));
    }

    /**
     * Accepts the packet when it is addressed to this client, to 0, or to 1 or 3 while this client
     * is leader. Anything else is dropped before decoding.
     */
    public void hasReceivedNewMessage(byte[] bytes){
        //判断是否是给自己的消息,如果是则显示
        TransmitDataPacket transmitDataPacket = new TransmitDataPacket(bytes,2);
        int wSubCmdLen = BytesTransfer.getUnsignedShort(transmitDataPacket.wSubCmdLen);
        // iDataLen is the message text length in bytes. For example, wSubCmdLen 46 gives 20 bytes,
        // which is 10 UTF-16 characters.
        int iDataLen = wSubCmdLen - 26;

        short wUserID = transmitDataPacket.wUserID;
        boolean isForMe = wUserID==Global.myselfId;
        boolean isForAll = wUserID==0;
        boolean isForLeaderOrM = Global.isLeader && (wUserID==1||wUserID==3);
        if(!(isForMe||isForAll||isForLeaderOrM))return;

        // Drops any packet that is too short to hold the header, the name and at least one text
        // byte.
        if(bytes.length<45)
            return;

        // message text starts after the 24-byte header and is followed by a 20-byte sender name,
        // both UTF-16LE, so a BOM is prepended before decoding
        ByteBuffer wMessageBytes = ByteBuffer.allocate(1024);
        ByteBuffer wUsernameBytes = ByteBuffer.allocate(64);
        wMessageBytes.put((byte) 0xFF);
        wMessageBytes.put((byte) 0xFE);
        wUsernameBytes.put((byte) 0xFF);
        wUsernameBytes.put((byte) 0xFE);
        // Rejects a length that is negative, exceeds the 1022 bytes left after the BOM, or would
        // push the name read past the end of bytes.
        if (iDataLen < 0 || iDataLen > wMessageBytes.remaining() || bytes.length - 24 - 20 < iDataLen)
            return;
        wMessageBytes.put(bytes, 24, iDataLen);
        wUsernameBytes.put(bytes,24+iDataLen,20);

        String srcUserName = getNameByUserId(transmitDataPacket.wUserSourceID);
        String desUserName = getNameByUserId(wUserID);

        try {
            // The whole zero-filled arrays are decoded, so unused bytes become NUL characters. The
            // substrings keep only iDataLen/2 message characters and the 10 name characters.
            String message = new String(wMessageBytes.array(), "utf-16");
            String username = new String(wUsernameBytes.array(),"utf-16");
            message = message.substring(0,iDataLen/2);
            username =  username.substring(0,10);

            ChattingModel chattingModel = new ChattingModel(srcUserName,desUserName,message,username);

            MeetingRoomActivity act = (MeetingRoomActivity) mContext;
            act.chat_dialog.whenNewMessageCome(chattingModel);
            // The counter rises even while the dialog is open; in that case the badge call hides
            // the badge.
            messageCount++;
            updateMessageCountAtMenu(messageCount);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows count on the menu only while the chat dialog is hidden. While it is open, the badge is
     * reset to 0 and hidden.
     */
    private void updateMessageCountAtMenu(int count){
        MeetingRoomActivity act = (MeetingRoomActivity) mContext;
        if(!act.chat_dialog.isShowing()){
            act.updateMessageCountAtMenu(count,true);
        }else {
            act.updateMessageCountAtMenu(0,false);
        }
    }

    /**
     * Ids 0 and 1 map to fixed labels without a lookup. Other ids, including 3, use the stored
     * username, or an empty string when the user is unknown.
     */
    private String getNameByUserId(short wUserId){
        if(wUserId==0)return "所有人";
        else if(wUserId==1)return "主席和主讲";
        else {
            UserDaoHelper userDaoHelper = new UserDaoHelper(mContext);
            UserModel user = userDaoHelper.selectUserById(wUserId);
            if(user==null)return "";
            else return user.getUsername();
        }
    }

}
