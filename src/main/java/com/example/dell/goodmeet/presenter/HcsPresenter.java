/*
 * Runs a conference session against the business server over one TCP connection: it connects and
 * logs in, decodes the server's binary replies and sends control requests back. Raw bytes arrive
 * on hcs_handler and go to the base presenter's parseAvccTcpBuffers. The overridden hooks
 * handleAvccTcpResponse and handleAvccResponseException take parsed packets and errors, and either
 * update Global fields or post EventBus events. Login state is shared across calls:
 * prepareToSignHCS clears it, then the conference-info reply and the roster packets each fill part
 * of it, and prepareToSignAVS hands over to the list activity only once both are present. Requests
 * go out on the base executor, while heartbeats run on their own Timer.
 */
package com.example.dell.goodmeet.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.example.dell.goodmeet.activity.MeetingListActivity;
import com.example.dell.goodmeet.base.BasePresenter;
import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.event.AvsEvent;
import com.example.dell.goodmeet.event.BusinessEvent;
import com.example.dell.goodmeet.event.HcsEvent;
import com.example.dell.goodmeet.models.core.DeviceModel;
import com.example.dell.goodmeet.models.core.LayoutContext;
import com.example.dell.goodmeet.models.core.MeetingRoom;
import com.example.dell.goodmeet.models.core.UserModel;
import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.models.request.ActivePacket;
import com.example.dell.goodmeet.models.request.AwardBroadcastPacket;
import com.example.dell.goodmeet.models.request.AwardSpeakingPacket;
import com.example.dell.goodmeet.models.request.LoginHCSPacket;
import com.example.dell.goodmeet.models.request.RequestLayoutPacket;
import com.example.dell.goodmeet.models.request.RequestSetConfPrivateData;
import com.example.dell.goodmeet.models.request.TransmitDataPacket;
import com.example.dell.goodmeet.models.request.UpdateDevicePacket;
import com.example.dell.goodmeet.models.response.NotifyBroadcastPacket;
import com.example.dell.goodmeet.models.response.NotifyLayoutPacket;
import com.example.dell.goodmeet.models.response.NotifyLeaderStatusPacket;
import com.example.dell.goodmeet.models.response.NotifySpeekStatusPacket;
import com.example.dell.goodmeet.models.response.NotifyUpdateConfModePacket;
import com.example.dell.goodmeet.models.response.NotifyUserLogoutPacket;
import com.example.dell.goodmeet.models.response.ResponseConferenceInfo;
import com.example.dell.goodmeet.models.response.ResponseKickUser;
import com.example.dell.goodmeet.models.response.ResponseUsersPacket;
import com.example.dell.goodmeet.tools.AvccBufferDividingSystem;
import com.example.dell.goodmeet.tools.DeviceDaoHelper;
import com.example.dell.goodmeet.tools.TCPClient;
import com.example.dell.goodmeet.tools.UserDaoHelper;
import com.example.dell.goodmeet.utils.BytesTransfer;
import com.example.dell.goodmeet.utils.ExceptionUtil;
import com.example.dell.goodmeet.utils.SharedPreferenceUtil;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 与业务服务器相关的逻辑
 */

public class HcsPresenter extends BasePresenter {

    private static final String TAG = "HcsPresenter";

    /**
     * Body size used to derive the length fields of the three conference private-data requests:
     * the header's extra length is 15 + 1 - 10 = 6 and the outer prefix is 15 + 2 + 1 = 18.
     */
    static int sizeOfRequestConfPrivate = 15;

    private TCPClient hcsClient = new TCPClient();

    private Timer timer;

    /**
     * Kept as a field so the send task queued in sendSignHCSPacket reads the packet built just
     * before it.
     */
    private LoginHCSPacket hcsPacket;

    /**
     * Roster collected from one or more NOTIFY_NEW_USER_LOGIN_DEPT packets during login. It keeps
     * growing until cleanHCSBackList clears it; 32 is only the initial capacity.
     */
    private ArrayList<UserModel> userList = new ArrayList<>(32);

    /**
     * Set when the last roster packet has been read; together with conferenceInfo it gates the
     * hand-over to AVS sign-in.
     */
    private boolean whetherReceiveEnd = false;

    /**
     * User count of the most recent roster packet, not a running total across packets.
     */
    private int currentPeople = 0;

    private ByteBuffer extraBuffer = ByteBuffer.allocate(1024 * 4);

    private int buffer_delta_len = 0;

    /**
     * Null until the conference-info reply arrives. It is reset by cleanHCSBackList, and
     * requestSetConfPrivateInfo does nothing while it is null.
     */
    private ResponseConferenceInfo conferenceInfo;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the presenter, so
     * construction must happen on a thread with a Looper, normally the main thread.
     */
    private Handler hcs_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            /* 异常报文 */
            if (msg.what == -1) {
                String info = (String) msg.obj;
                handleBusinessException(info);
            } else {
                /* 正常的响应报文 */
                byte[] package_to_deal = (byte[]) msg.obj;
                parseAvccTcpBuffers(package_to_deal);
            }
        }
    };

    public HcsPresenter(Activity mContext) {
        super(mContext);
        // Registers the handler so the client's received data and errors are delivered on the
        // handler's thread.
        hcsClient.setHandler(hcs_handler);
    }

    @Override
    public void handleAvccTcpResponse(byte[] response) {

        // Offset 2 skips the 2-byte length prefix that starts every packet. The id is read as
        // unsigned so command values above 0x7FFF still match their cases.
        PacketHeader header = new PacketHeader(response, 2);
        int commandId = BytesTransfer.getUnsignedShort(header.wCmdID);

        // Commands without a case are dropped silently.
        switch (commandId) {
            case Macros.RESPONSE_CONFERENCE_INFO:
                /* 返回会议属性 */
                fetchConferenceInfoFrom(response, 0);
                break;
            case Macros.NOTIFY_NEW_USER_LOGIN_DEPT:
                /* 返回所有用户的列表信息 */
                fetchAllUsersInMeetingRoom(response, 0);
                break;
            case Macros.NOTIFY_USER_LOGOUT:
                handleOldUserLogout(response);
                break;
            case Macros.RESPONSE_KICK_USER:
                handleUserHasBeenKicked(response);
                break;
            case Macros.NOTIFY_TRANSMIT_DATA:
                handleTransmitDataNotify(response);
                break;
            case Macros.NOTIFY_LEADING_STATUS:
                handleLeaderStatusChanged(response);
                break;
            case Macros.NOTIFY_SPEEK_STATUS:
                handleUserSpeekStatusChanged(response);
                break;
            case Macros.NOTIFY_BROADCAST_VIDEO:
                handleBroadcastVideos(response);
                break;
            case Macros.NOTIFY_UPDATECONFMODE:
                handleConferenceModeChanged(response);
                break;
            case Macros.NOTIFY_UPDATE_DEVICE_INFO:
                handleUserDeviceUpdated(response);
                break;
        }

    }

    @Override
    public void handleAvccResponseException(AvccBufferDividingSystem.AvccException exception) {
        // With this flag set, later roster packets take the single-new-user path in
        // fetchAllUsersInMeetingRoom instead of the full-roster path.
        Global.isLogintAVS = true;
        handleBusinessException(ExceptionUtil.errorMessageFrom(exception.getCode()));
        resetSignInTag();
    }

    private void resetSignInTag() {
        // Casts without a check, so the presenter must be created with a MeetingListActivity. This
        // is also reached from executor threads when connecting or sending fails.
        MeetingListActivity listActivity = (MeetingListActivity) this.mContext;
        listActivity.resetSignInTag();
    }

    /**
     * 踢出会议
     *
     * @param response 原始报文
     */
    private void handleUserHasBeenKicked(byte[] response) {
        ResponseKickUser kickUserPacket = new ResponseKickUser(response, 2);
        int userId = kickUserPacket.getwUserID();
        // Kicks aimed at other users are ignored here; only the local user's own kick raises an
        // event.
        if (userId == Global.myselfId) {
            /* 本人被踢出会议 */
            EventBus.getDefault().post(new BusinessEvent(Events.HAS_BEEN_KICKED_IN_CONFERENCE, null));
        }
    }

    /**
     * 主席状态改变
     *
     * @param response 原始报文
     */
    private void handleLeaderStatusChanged(byte[] response) {
        NotifyLeaderStatusPacket leaderStatusPacket = new NotifyLeaderStatusPacket(response, 2);
        EventBus.getDefault().post(new HcsEvent(Events.NOTIFY_LEADING_STATUS_UPDATED, leaderStatusPacket));
    }

    /**
     * 刷新授权设备
     *
     * @param response 原始报文
     */
    private void handleUserDeviceUpdated(byte[] response) {
        UpdateDevicePacket packet = new UpdateDevicePacket(response, 2);
        EventBus.getDefault().post(new HcsEvent(Events.NOTIFY_USER_DEVICE_UPDATED, packet));
    }

    /**
     * 处理AVS会议模式改变 的信息
     *
     * @param response 原始报文
     */
    private void handleConferenceModeChanged(byte[] response) {
        NotifyUpdateConfModePacket ntyModePacket = new NotifyUpdateConfModePacket(response, 2);
        // Only the global mode is updated; no event is posted, so views see the change only when
        // they next read Global.conferenceMode.
        Global.conferenceMode = ntyModePacket.getbConfMode();
    }

    private void handleBroadcastVideos(byte[] response) {
        NotifyBroadcastPacket broadcastPacket = new NotifyBroadcastPacket(response, 2);
        EventBus.getDefault().post(new AvsEvent(Events.NOTIFY_VIDEO_BROADCAST, broadcastPacket));
    }

    private void handleUserSpeekStatusChanged(byte[] response) {
        NotifySpeekStatusPacket speekStatusPacket = new NotifySpeekStatusPacket(response, 2);
        EventBus.getDefault().post(new AvsEvent(Events.OTHER_SPEEKSTATUS_CHANGED, speekStatusPacket));
    }

    private void handleOldUserLogout(byte[] response) {
        NotifyUserLogoutPacket packet = new NotifyUserLogoutPacket(response, 2);
        // The user id is posted as a boxed Short, which subscribers must cast back.
        short userId = packet.getwUserID();

        Logger.w(Global.TAG, "User <" + userId + "> Log out");
        EventBus.getDefault().post(new HcsEvent(Events.EVENT_USER_LOGOUT, userId));
    }

    private void handleTransmitDataNotify(byte[] response) {
        // The sub-command sits at byte 16 of the packet. Only 0x0102 (layout sync) and 0x0101
        // (chat) are handled; other sub-commands are ignored.
        short subCommandId = BytesTransfer.bytesToShortH(response, 16);
        int unsignedSubCommandId = BytesTransfer.getUnsignedShort(subCommandId);
        // 0x0102 is the same sub-type that requestTransmitLayout writes, so layouts sent by one
        // client are applied by the others.
        if (unsignedSubCommandId == 0x0102) {
            handleSyncVideoLayout(response);
        } else if (subCommandId == 0x0101) {
            handleReceiveChatMessage(response);
        }
    }

    private void handleReceiveChatMessage(byte[] response) {
        EventBus.getDefault().post(new HcsEvent(Events.TRANSMIT_CHATTING_MESSAGE, response));
    }

    private void handleSyncVideoLayout(byte[] response) {
        /* 获取布局单页上最大能显示的画面个数 */
        byte maxScreenNum = response[20];

        EventBus.getDefault().post(new HcsEvent(Events.NOTIFY_TRANSMIT_LAYOUT, maxScreenNum));

        /* 获取同步之后的视窗信息 */
        NotifyLayoutPacket layoutPacket = new NotifyLayoutPacket(response, 20);

        /* 获取广播列表中符合条件的用户的用户列表 */
        final ArrayList<Short> validBroadcastUserList = new ArrayList<>(32);
        short[] allBroadcastUserList = layoutPacket.getwVideoUserID();

        // Zero ids mark empty slots, as in the zero-filled 37-slot array built by
        // requestTransmitLayout. For example, {5, 0, 9, 0, ...} yields [5, 9].
        for (short itemUserId : allBroadcastUserList) {
            if (itemUserId != 0) {
                /* 把有效的用户添加进去 */
                validBroadcastUserList.add(itemUserId);
            }
        }

        /* 开启线程延时发送数据 */
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                /* 通知AVS发起渲染画面 */
                EventBus.getDefault().post(new AvsEvent(Events.NOTIFY_VIDEO_SYNC, validBroadcastUserList));
            }
        }).start();


        /* 获取主窗口显示模式 */
        byte onlyDisplayPage = layoutPacket.getbOnlyPageInMainDisplay();
        EventBus.getDefault().post(new HcsEvent(Events.NOTIFY_MAINDISPLAY_SYNC, onlyDisplayPage));

        // The same list object that the delayed thread posts is stored in the shared meeting
        // context, so both refer to one list.
        MeetingListActivity.meetingContext.setBroadcastArray(validBroadcastUserList);
        MeetingListActivity.meetingContext.setbMainDisplay(onlyDisplayPage);
        MeetingListActivity.meetingContext.setbScreenType(maxScreenNum);
    }

    /* ------------------------- 以下方法用于发送请求到AVS服务器--------------------------------------------------- */
    public void requestAwardSpeaking(short userId, byte flag) {
        /* 组装授权发言包头 */
        PacketHeader header = new PacketHeader(Macros.FEISHIMEI_CMD_VERSION, Macros.REQUEST_AWARD_SPEEK,
                (short) 0, (short) 3);

        /* 组装授权请求 */
        AwardSpeakingPacket speakingPacket = new AwardSpeakingPacket(header, userId, flag);

        /* 封装为二进制数据流发送 */
        sendTcpPacket(speakingPacket.toBytes());
    }

    public void requestBecomeLeader(boolean isBecomeLeader) {
        int requestType = isBecomeLeader ? Macros.REQUEST_OBTAIN_LEADING : Macros.REQUEST_ABANDON_LEADING;
        // Obtaining and abandoning leadership carry no payload, so the header's extra length is 0
        // and only the 12-byte length prefix is added in front.
        PacketHeader header = new PacketHeader(Macros.FEISHIMEI_CMD_VERSION, (short) requestType,
                (short) 0, (short) 0);
        byte[] target = header.toBytes();
        byte[] head = BytesTransfer.shortToBytes((short) 12);
        target = BytesTransfer.byteMerger(head, target);
        sendTcpPacket(target);
    }

    /**
     * 申请发言权限
     *
     * @param isBecomeSpeeker true 申请； false 取消申请
     */
    public void requestBecomeSpeaker(boolean isBecomeSpeeker) {
        // Same layout as requestBecomeLeader, differing only in the command id picked by the flag.
        int requestType = isBecomeSpeeker ? Macros.REQUEST_OBTAIN_SPEEK : Macros.REQUEST_ABANDON_SPEEK;
        PacketHeader header = new PacketHeader(Macros.FEISHIMEI_CMD_VERSION, (short) requestType,
                (short) 0, (short) 0);
        byte[] target = header.toBytes();
        byte[] head = BytesTransfer.shortToBytes((short) 12);
        target = BytesTransfer.byteMerger(head, target);
        sendTcpPacket(target);
    }

    /**
     * 向某用户授权视频广播
     *
     * @param userId          目标用户的ID
     * @param whetherGranted  是否授权视频广播
     */
    public void requestBroadcastVideo(short userId, boolean whetherGranted) {
        PacketHeader header = new PacketHeader(Macros.FEISHIMEI_CMD_VERSION, Macros.REQUEST_AWARD_BROADCAST_VIDEO,
                (short) 0, (short) 3);
        // Grant and revoke use the same packet, with the flag byte set to 1 or 0.
        AwardBroadcastPacket broadcastPacket = new AwardBroadcastPacket(header, userId, (whetherGranted ? (byte) 1 : (byte) 0));
        sendTcpPacket(broadcastPacket.toBytes());
    }

    /**
     * 上报设备使用情况
     *
     * @param model  设备模型
     */
    public void requestUpdateDeviceInfo(UserModel model) {
        PacketHeader header = new PacketHeader(Macros.FEISHIMEI_CMD_VERSION, Macros.REQUEST_UPDATE_DEVICE_INFO,
                (short) 0, (short) 8);
        // Reports the user's current audio and video availability and the selected device indices
        // and counts, taken from the model as it stands.
        UpdateDevicePacket deviceResponsePacket = new UpdateDevicePacket(header, model.getWUserID(),
                model.getBHasAudio(), model.getBHasVideo(), model.getBVideoDevicesCount(),
                model.getBVideoDeviceIndex(), model.getBAudioDevicesCount(),
                model.getBAudioDeviceIndex());
        sendTcpPacket(deviceResponsePacket.toBytes());
    }

    /**
     * 同步布局至其他人
     *
     * @param layoutContext 布局信息
     */
    public void requestTransmitLayout(LayoutContext layoutContext) {
        /* 发送数据包头的附加数据长度 */
        int effectiveSize = 100 + 4;

        /* 最外层包头 */
        PacketHeader commonHeader = new PacketHeader(Macros.FEISHIMEI_CMD_VERSION, Macros.REQUEST_TRANSMIT_DATA,
                (short) 0, (short) effectiveSize);

        /* 携带数据包信息的包头 */
        TransmitDataPacket userDataResponsePacket = new TransmitDataPacket(commonHeader,
                (short) 0, layoutContext.getwUserSourceId(), (short) 0x0102,
                (short) 0x0060);

        // Fixed at 37 slots, so the layout may hold at most 37 broadcast ids; a longer list would
        // throw ArrayIndexOutOfBoundsException. Unused slots stay 0, which receivers drop.
        short[] broadcastArr = new short[37];
        int index = 0;
        for (short i : layoutContext.getBroadcastArray()) {
            broadcastArr[index++] = i;
        }

        /* 视窗信息请求报文，其中数据区携带了布局信息 */
        RequestLayoutPacket layoutPacket = new RequestLayoutPacket(layoutContext.getWinMode(),
                layoutContext.getbMainDisplay(), (byte) 0, 0,
                layoutContext.getbIsFullMode(), (byte) 0,
                (byte) 0, (short) 0, (short) 0, broadcastArr,
                (short) 0, (short) 1280, (short) 720,
                (short) 0);

        byte[] msgHeaderBuf = BytesTransfer.shortToBytes((short) 116);
        byte[] layoutPacketBuf = layoutPacket.toBytes();
        byte[] headBuf2 = userDataResponsePacket.toBytes();

        // Order on the wire: length prefix, then transmit header, then layout body.
        byte[] target = BytesTransfer.byteMerger(headBuf2, layoutPacketBuf);
        byte[] target2 = BytesTransfer.byteMerger(msgHeaderBuf, target);
        sendTcpPacket(target2);
    }

    public void sendMessageInMeeting(short srcId, short destId, String msgHeader, String msgContent) throws UnsupportedEncodingException {
        String msg = new StringBuilder(msgHeader).append(msgContent).toString();
        // Text is sent as UTF-16LE, two bytes per BMP character.
        byte[] realMsg = msg.getBytes(StandardCharsets.UTF_16LE);
        // An empty header plus empty content gives zero bytes, and nothing is sent.
        if (realMsg.length < 1) {
            return;
        }
        // For a 4-character text (8 bytes): the header's extra length is 22, the sub-header's data
        // length is 14 and the outer prefix is 34.
        int effectiveSize = 10 + 4 + realMsg.length;

        int length = realMsg.length;
        /* 最外层包头 */
        PacketHeader commonHeader = new PacketHeader(Macros.FEISHIMEI_CMD_VERSION, Macros.REQUEST_TRANSMIT_DATA,
                (short) 0, (short) (effectiveSize));

        /* 携带数据包信息的包头 */
        TransmitDataPacket userDataResponsePacket = new TransmitDataPacket(commonHeader,
                destId,
                srcId,
                (short) 0x0101,/* 消息类型小类 */
                (short) (length + 6));

        // Four zero bytes placed between the transmit header and the text; the 6 in length + 6
        // counts these four plus the two trailing zero bytes.
        byte[] prefix = new byte[]{0x00, 0x00, 0x00, 0x00};

        // Two zero bytes end the UTF-16 text.
        byte[] subAppendix = new byte[]{0x00, 0x00};

        byte[] target1 = BytesTransfer.byteMerger(userDataResponsePacket.toBytes(), prefix);
        target1 = BytesTransfer.byteMerger(target1, realMsg);
        byte[] target2 = BytesTransfer.byteMerger(target1, subAppendix);
        // Prefixed last, so the length covers everything assembled above.
        byte[] target3 = BytesTransfer.byteMerger(BytesTransfer.shortToBytes((short) (length + 24 + 2)), target2);
        sendTcpPacket(target3);
    }

    /**
     * 重要报文，会议策略
     */
    public void requestSetConfPrivateInfo() {
        // Does nothing until the conference-info reply has arrived, because the server session is
        // not yet known.
        if (conferenceInfo == null) {
            return;
        }
        /* 一、设置录像权限（默认授权） */
        setupConfRecordPermission(true);
        /* 二、聊天权限 (默认授权) */
        setupConfChattingPrivatedPermission(true);
        /* 三、NAL数据 */
        setupConfNALPermission(false);
    }

    /**
     * 录像权限
     *
     * @param flag 授权标志
     */
    private void setupConfRecordPermission(boolean flag) {
        PacketHeader header = new PacketHeader(Macros.FEISHIMEI_CMD_VERSION, Macros.REQUEST_SET_CONF_PRIVATEDATA,
                (short) 0, (short) ((sizeOfRequestConfPrivate + 1) - 10));
        // Each of the three setters sends one data byte under its own key; only the key and the
        // flag differ between them.
        RequestSetConfPrivateData data = new RequestSetConfPrivateData(header, (short) 0x010e, (short) 1,
                (byte) 1);
        byte[] dataBuf = new byte[1];
        dataBuf[0] = flag ? (byte) 1 : (byte) 0;
        // 15 + 2 + 1 = 18: base size, two more bytes, then the single data byte.
        byte[] headBuf = BytesTransfer.shortToBytes((short) (sizeOfRequestConfPrivate + 2 + dataBuf.length));
        byte[] headBuf2 = data.toBytes();
        byte[] dataBufList = BytesTransfer.byteMerger(headBuf, headBuf2);
        dataBufList = BytesTransfer.byteMerger(dataBufList, dataBuf);
        sendTcpPacket(dataBufList);
    }

    /**
     * 会议聊天权限
     *
     * @param flag 授权标志
     */
    private void setupConfChattingPrivatedPermission(boolean flag) {
        PacketHeader header = new PacketHeader(Macros.FEISHIMEI_CMD_VERSION, Macros.REQUEST_SET_CONF_PRIVATEDATA,
                (short) 0, (short) ((sizeOfRequestConfPrivate + 1) - 10));
        RequestSetConfPrivateData data = new RequestSetConfPrivateData(header, (short) 0x010f, (short) 1,
                (byte) 1);
        byte[] dataBuf = new byte[1];
        dataBuf[0] = flag ? (byte) 1 : (byte) 0;
        byte[] headBuf = BytesTransfer.shortToBytes((short) (sizeOfRequestConfPrivate + 2 + dataBuf.length));
        byte[] headBuf2 = data.toBytes();
        byte[] dataBufList = BytesTransfer.byteMerger(headBuf, headBuf2);
        dataBufList = BytesTransfer.byteMerger(dataBufList, dataBuf);
        sendTcpPacket(dataBufList);
    }

    /**
     * NAL 授权
     *
     * @param flag 授权标志
     */
    private void setupConfNALPermission(boolean flag) {
        PacketHeader header = new PacketHeader(Macros.FEISHIMEI_CMD_VERSION, Macros.REQUEST_SET_CONF_PRIVATEDATA,
                (short) 0, (short) ((sizeOfRequestConfPrivate + 1) - 10));
        RequestSetConfPrivateData data = new RequestSetConfPrivateData(header, (short) 0x0510, (short) 1,
                (byte) 1);
        byte[] dataBuf = new byte[1];
        dataBuf[0] = flag ? (byte) 1 : (byte) 0;
        byte[] headBuf = BytesTransfer.shortToBytes((short) (sizeOfRequestConfPrivate + 2 + dataBuf.length));
        byte[] headBuf2 = data.toBytes();
        byte[] dataBufList = BytesTransfer.byteMerger(headBuf, headBuf2);
        dataBufList = BytesTransfer.byteMerger(dataBufList, dataBuf);
        sendTcpPacket(dataBufList);
    }


    /**
     * 包装线程任务向TCP长连接多路复用服务器发送报文
     *
     * @param pt byte数组
     */
    private void sendTcpPacket(final byte[] pt) {
        // Network writes run on the executor so callers, including the UI thread, never block on
        // the socket.
        exec.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    hcsClient.send(pt);
                } catch (IOException e) {
                    /* 发送失败时忽略 */
                }
            }
        });
    }

    /* -----------------------以下方法用于处理业务请求返回的数据，或者由事件通知程序直接调用--------------------------------*/
    private void fetchConferenceInfoFrom(byte[] response, int startIndex) {
        // startIndex + 2 skips the length prefix. The fields below fill the Global addresses,
        // ports and passwords that the later AVS, WBS and FTP connections read.
        conferenceInfo = new ResponseConferenceInfo(response, startIndex + 2);
        Global.myselfId = conferenceInfo.wUserID;
        Global.conferenceId = conferenceInfo.dwConfID;
        Global.conferenceMode = conferenceInfo.bConfMode;
        Global.AVSIPADDRESS = conferenceInfo.szAVSIPAddress;
        // Ports are stored as unsigned, so a port above 32767 is not read as negative.
        Global.AVSIPPORT = BytesTransfer.getUnsignedShort(conferenceInfo.wAVSPort);
        Global.AVSPASSWORD = conferenceInfo.dwAVSPassword;
        Global.WBSIPADDRESS = conferenceInfo.szWBSIPAddress;
        Global.WBSIPPORT = BytesTransfer.getUnsignedShort(conferenceInfo.wWBSPort);
        Global.WBSPASSWORD = conferenceInfo.dwWBSPassword;
        Global.FTPIPADDRESS = conferenceInfo.szFTPIPAddress;
        Global.FTPIPPORT = BytesTransfer.getUnsignedShort(conferenceInfo.wFTPPort);

        // The conference info and the roster end can arrive in either order; whichever comes
        // second triggers the AVS hand-over.
        if (whetherReceiveCompleted()) {
            prepareToSignAVS();
        }
    }

    private void fetchAllUsersInMeetingRoom(byte[] response, int startIndex) {

        int response_buffer_len = response.length;
        // The first two bytes give the full packet size. When the received chunk is shorter, the
        // shortfall is recorded in buffer_delta_len.
        int package_size = BytesTransfer.getUnsignedShort(
                BytesTransfer.bytesToShortH(response, 0));
        if (package_size > response_buffer_len) {
            buffer_delta_len = package_size - response_buffer_len;
        }

        ResponseUsersPacket users = new ResponseUsersPacket(response, startIndex + 2);

        currentPeople = BytesTransfer.getUnsignedShort(users.getwUserCount());
        /* 获取返回的包是否结束 */
        byte bEnd = users.getbEnd();

        // After AVS login, each packet of this command announces a single newcomer whose record
        // starts at offset 15, and the roster list is left untouched.
        if (Global.isLogintAVS) {
            // A record needs 125 bytes; a shorter chunk is skipped without an event.
            if (response_buffer_len - (startIndex + 15) < 125) {
                return;
            }
            UserModel model = new UserModel(response, startIndex + 15);
            Logger.w(Global.TAG, "New User <" + model.getwUserID() + "> Come");
            EventBus.getDefault().post(new HcsEvent(Events.NOTIFY_NEW_USER_SIGNIN, model));
        } else {
            /* 数据包后面的UserInfo数据 */
            for (int i = 0; i < currentPeople; ++i) {
                // Records are 125 bytes each after a 15-byte lead-in: user 0 starts at 15, user 1
                // at 140 and user 2 at 265. A 390-byte packet therefore holds three whole users.
                int user_start_index = 13 + startIndex + 2 + i * 125;
                if (response_buffer_len - user_start_index >= 125) {
                    /* 从缓冲区中一个个读取 */
                    UserModel user = new UserModel(response, user_start_index);
                    // Records with id 0 are treated as empty and skipped.
                    if (user.getwUserID() != 0) {
                        userList.add(user);
                    }
                } else {
                    int remaining_len = response_buffer_len - user_start_index;
                    if (buffer_delta_len > 0 && remaining_len > 0
                            && remaining_len <= extraBuffer.remaining()) {
                        extraBuffer.put(response,
                                user_start_index,
                                remaining_len);
                    }
                    // Stops at the first incomplete record; the users that follow it in this
                    // packet are not read.
                    break;
                }
            }
            // The roster is complete only when the packet is flagged as last and enough users have
            // been collected. Because currentPeople holds the last packet's count, the list size
            // is compared against that count.
            if (bEnd == 0x01) {
                if (userList.size() >= currentPeople) {
                    setWhetherReceiveEnd(true);
                }
            }
        }
    }

    /**
     * 准备好了登录HCS服务器
     */
    public void prepareToSignHCS(final MeetingRoom meetingRoom) {
        /* 清空HCS回调里面会议列表等信息 */
        cleanHCSBackList();
        // The port is read as unsigned before it is stored or used to connect.
        final String ipAddr = meetingRoom.getHcsIPAddress();
        final int ipPort = BytesTransfer.getUnsignedShort(meetingRoom.getwServerPort());

        /* 设置IP和端口到全局变量 */
        Global.HCSIPADDRESS = ipAddr;
        Global.HCSIPPORT = ipPort;
        Global.wMaxUser = meetingRoom.getwMaxUser();

        /* 开启新的子线程进行连接操作 */
        exec.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Connecting runs off the calling thread. On failure the sign-in flag is reset
                    // and no login packet is sent.
                    hcsClient.connect(ipAddr, ipPort);
                } catch (IOException e) {
                    Logger.w(Global.TAG, "HCS服务器连接失败。");
                    resetSignInTag();
                    return;
                }
                sendSignHCSPacket(meetingRoom);
            }
        });
    }

    private void sendSignHCSPacket(MeetingRoom room) {
        PacketHeader header = new PacketHeader(Macros.FEISHIMEI_CMD_VERSION, Macros.REQUEST_LOGIN_DEPT_PRODUCT,
                (short) 0, (short) 119);
        // An empty string is used when no user name is cached.
        String cachedUserName = (String) SharedPreferenceUtil.get(mContext, Macros.KEY_CACHED_USERNAME, "");
        final String hcsIPAddress = room.getHcsIPAddress();
        byte signType = fetchCachedSignType();
        String cachedPassword = "";
        // Conference-password login types send the cached conference password; every other type
        // sends the stored account digest.
        if (signType == Macros.LOGINTYPE_CONFPWD || signType == Macros.LOGINTYPE_ACCOUNT_CONFPWD) {
            cachedPassword = (String) SharedPreferenceUtil.get(mContext, Macros.KEY_CACHED_CONF_PASSWD, "");
        } else {
            // already the MD5 digest: LoginPresenter stores no plain password
            cachedPassword = (String) SharedPreferenceUtil.get(mContext, Macros.KEY_CACHED_HDS_PASSWD, "");
        }

        // Fixed field widths: name 64 bytes, password 33, IP 16. Unused tail bytes stay zero, and
        // a longer value makes arraycopy throw IndexOutOfBoundsException.
        byte[] userNameBytes = new byte[64];
        byte[] cachedPasswordBytes = new byte[33];
        byte[] IPAddrBytes = new byte[16];

        try {
            // The user name is encoded as GBK, while the password and IP below use the platform
            // default charset.
            System.arraycopy(cachedUserName.getBytes("gbk"), 0, userNameBytes, 0, cachedUserName.getBytes("gbk").length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.arraycopy(cachedPassword.getBytes(), 0, cachedPasswordBytes, 0, cachedPassword.getBytes().length);

        System.arraycopy(hcsIPAddress.getBytes(), 0, IPAddrBytes, 0, hcsIPAddress.getBytes().length);

        hcsPacket = new LoginHCSPacket(header,
                signType,
                room.getDwConfID(),
                (byte) 3,
                userNameBytes,
                cachedPasswordBytes,
                IPAddrBytes);


        /* 发送登录会议请求到服务器 */
        exec.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    hcsClient.send(hcsPacket.toBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                    resetSignInTag();
                }
            }
        });
        /* 开启线程连接 */
        exec.execute(hcsClient);
    }

    /**
     * 获取本地缓存的登录类型
     *
     * @return 登录类型
     */
    private byte fetchCachedSignType() {
        byte signType;
        // A missing entry reads as 0. It falls into whichever login-type case equals 0, or else
        // reaches the account default.
        int cachedSignType = (int) SharedPreferenceUtil.get(mContext, Macros.KEY_CACHED_SIGNIN_TYPE, 0);
        boolean confHasPasswd = (boolean) SharedPreferenceUtil.get(mContext, Macros.KEY_HAS_CONF_PASSWD, false);
        switch (cachedSignType) {
            case Macros.LOGINTYPE_ANONYMOUS:
                // An anonymous login is upgraded to the conference-password type when the room is
                // marked as password-protected.
                if (confHasPasswd) {
                    signType = Macros.LOGINTYPE_CONFPWD;
                } else {
                    signType = Macros.LOGINTYPE_ANONYMOUS;
                }
                break;
            case Macros.LOGINTYPE_CONFPWD:
                signType = Macros.LOGINTYPE_CONFPWD;
                break;
            case Macros.LOGINTYPE_ACCOUNT_NOPWD:
                signType = Macros.LOGINTYPE_ACCOUNT_NOPWD;
                break;
            case Macros.LOGINTYPE_ACCOUNT_CONFPWD:
                signType = Macros.LOGINTYPE_ACCOUNT_CONFPWD;
                break;
            case Macros.LOGINTYPE_ACCOUNT:
            // Any unrecognised stored value is treated as an account login.
            default:
                signType = Macros.LOGINTYPE_ACCOUNT;
                break;
        }
        return signType;
    }

    /**
     * 清空HCS回调列表
     */
    private void cleanHCSBackList() {
        // Resets every piece of per-login state, so a new sign-in does not mix users, sizes or
        // leader ids from an earlier session.
        extraBuffer.clear();
        currentPeople = 0;
        buffer_delta_len = 0;
        whetherReceiveEnd = false;
        userList.clear();
        conferenceInfo = null;
        Global.isLogintAVS = false;
        Global.sessionLeaderId = 0;
    }

    public void prepareToSignAVS() {
        // Clearing the flag means a later conference-info packet on its own cannot trigger the
        // hand-over again.
        whetherReceiveEnd = false;
        buffer_delta_len = 0;
        extraBuffer.clear();
        MeetingListActivity listActivity = (MeetingListActivity) mContext;
        // The conference info is passed as it stands; it is non-null on every path here that
        // checks whetherReceiveCompleted first.
        listActivity.startToSignAVS(conferenceInfo);
    }

    public void setWhetherReceiveEnd(boolean whetherReceiveEnd) {
        this.whetherReceiveEnd = whetherReceiveEnd;
        if (whetherReceiveCompleted()) {
            prepareToSignAVS();
        }
    }

    private boolean whetherReceiveCompleted() {
        return whetherReceiveEnd && conferenceInfo != null;
    }

    /**
     * 发送心跳包
     */
    @Override
    public void prepareToSendHeartPacket() {
        final ActivePacket activePacket = new ActivePacket(Macros.FEISHIMEI_CMD_VERSION, Macros.REQUEST_ACTIVE_PACK, (short) 0, (short) 0);
        /* 每隔20秒发送一次心跳包 */
        stopTimer();/* 停止原有的定时发送 */
        timer = new Timer();
        // The first heartbeat is sent at once (delay 0), then one every Macros.AVTIVEDELAYTIME
        // milliseconds, directly on the Timer's thread rather than through the executor.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    hcsClient.send(activePacket.toBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, 0, Macros.AVTIVEDELAYTIME);
    }

    public void quitHDS() {
        mContext.finish();
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void closeHandlerAndTCPConnect() {
        try {
            stopTimer();
            // Drops queued messages so no chunks that have already arrived are parsed after the
            // connection is closed.
            hcs_handler.removeCallbacksAndMessages(null);
            hcsClient.freeInOutStreamAndSocket();
        } catch (IOException e) {
            /* 关闭失败时忽略 */
        }
    }

    /**
     * 把userList新增到数据库中, 耗时操作
     */
    public void saveUserListToDatabase() {

        UserDaoHelper userDaoHelper = new UserDaoHelper(mContext);
        DeviceDaoHelper daoHelper = new DeviceDaoHelper(mContext);

        // 3 ms per user: for 40 users the completion event waits 120 ms after the inserts.
        final int delay = (userList.size() * 3);
        /* 加入或覆盖原有的数据 */
        for (UserModel user : userList) {
            // If several records are marked active, the last one in list order becomes the stored
            // leader.
            if (user.getbLeadingStatus() == Macros.LEADINGTYPE_ACTIVE) {
                Global.sessionLeaderId = user.getwUserID();
            }
            // The local user's own record is forced to one audio and one video device, and only
            // device index 0 is stored for it. Other users get devices derived from their record.
            if (user.getwUserID() == Global.myselfId) {
                user.setBVideoDevicesCount((byte) 1);
                user.setBAudioDevicesCount((byte) 1);
                user.setBHasVideo((byte) 1);
                user.setBHasAudio((byte) 1);
                userDaoHelper.insertUser(user);
                daoHelper.insertDevice(DeviceModel.buildFromUser(user, 0));
            } else {
                // Existing rows for a user id are added or overwritten, as the note above the loop
                // says.
                userDaoHelper.insertUser(user);
                daoHelper.insertDevicesFromUser(user);
            }
        }

        /* 延时传递事件 */
        exec.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                HcsEvent event = new HcsEvent(Events.DATA_INSERT_SUCCEES, "数据准备完毕");
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * 新增测试数据
     */

    public void addTestUserInfoToDatabase() {
        int testNumber = (int) 300;
        UserDaoHelper userDaoHelper = new UserDaoHelper(mContext);
        DeviceDaoHelper daoHelper = new DeviceDaoHelper(mContext);
        for (int i = 0; i < testNumber; i++) {
            UserModel user = new UserModel();
            // Ids run 2019, 2024, … up to 2019 + 299 × 5 = 3514.
            user.setWUserID((short) (2019 + i * 5));
            byte szUserName[] = new byte[64];
            user.setSzUserName(szUserName);
            user.setbUserSpeek((byte) 0);
            user.setbLeadingStatus((byte) 0);
            user.setbVideoBroadcast((byte) 0);
            user.setbHasAudio((byte) 1);
            user.setbHasVideo((byte) 1);
            user.setbVideoDeviceIndex((byte) 0);
            user.setbVideoDevicesCount((byte) 2);
            user.setbAudioDeviceIndex((byte) 0);
            user.setbAudioDevicesCount((byte) 1);
            user.setDwMediaPassword(1234);
            user.setUsername("示例测试单位" + i);
            userDaoHelper.insertUser(user);
            DeviceModel defaultDevice = DeviceModel.buildFromUser(user, 0);
            defaultDevice.setbHasMultiVideo(false);
            // Even i stores two devices. Odd multiples of 3 store three, so i = 3 gives three, i =
            // 4 gives two and i = 5 gives one. Every other index stores only the default device.
            if (i % 2 == 0) {
                DeviceModel secondaryDevice = DeviceModel.buildFromUser(user, 1);
                defaultDevice.setbHasMultiVideo(true);
                daoHelper.insertDevice(defaultDevice);
                daoHelper.insertDevice(secondaryDevice);
            } else if (i % 3 == 0) {
                defaultDevice.setbHasMultiVideo(true);
                daoHelper.insertDevice(defaultDevice);
                DeviceModel secondaryDevice = DeviceModel.buildFromUser(user, 1);
                DeviceModel thirdDevice = DeviceModel.buildFromUser(user, 2);
                daoHelper.insertDevice(secondaryDevice);
                daoHelper.insertDevice(thirdDevice);
            } else {
                daoHelper.insertDevice(defaultDevice);
            }
        }
    }
}
