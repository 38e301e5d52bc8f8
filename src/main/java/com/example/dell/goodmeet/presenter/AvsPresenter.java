/*
 * Runs the client side of the media-server (AVS) TCP session for a meeting. It connects and logs
 * in, asks for or gives up another user's audio and video streams, logs out, and keeps the link
 * alive with a periodic heartbeat. Each request is a command header plus a packet body, sent from
 * the inherited executor. A handler bound to the presenter's creating thread receives what the TCP
 * client posts: error strings under what -1, raw response bytes otherwise. The login paths need a
 * MeetingListActivity as context, and closeHandlerAndTCPConnect tears everything down.
 */
package com.example.dell.goodmeet.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.example.dell.goodmeet.activity.MeetingListActivity;
import com.example.dell.goodmeet.base.BasePresenter;
import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.event.AvsEvent;
import com.example.dell.goodmeet.models.core.FMAudioContext;
import com.example.dell.goodmeet.models.core.MediaChangeVideoSize;
import com.example.dell.goodmeet.models.header.CmdHeader;
import com.example.dell.goodmeet.models.request.LoginAVSPacket;
import com.example.dell.goodmeet.models.request.RequestStopVideoPacket;
import com.example.dell.goodmeet.models.request.RequestVideoPacket;
import com.example.dell.goodmeet.models.response.ResponseConferenceInfo;
import com.example.dell.goodmeet.tools.AvccBufferDividingSystem;
import com.example.dell.goodmeet.tools.TCPClient;
import com.example.dell.goodmeet.utils.BytesTransfer;
import com.example.dell.goodmeet.utils.ExceptionUtil;

import java.io.IOException;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * AVS服务器连接的相关业务
 */

public class AvsPresenter extends BasePresenter {

    private final static String TAG = "AvsPresenter";
    /**
     * Heartbeat timer: set only between prepareToSendHeartPacket and stopTimer, and replaced each
     * time the heartbeat is started again.
     */
    private Timer timer;
    /**
     * One client for the whole session; its handler is set in the constructor.
     */
    private TCPClient avsClient = new TCPClient();

    public AvsPresenter(Activity activity){
        super(activity);
        // avs_handler is declared below, but as a field initializer it is assigned before this
        // constructor body runs, so the client never receives null here.
        avsClient.setHandler(avs_handler);
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the presenter and messages are handled there, not on the socket threads.
     */
    private Handler avs_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with what -1 carry a String and all others a byte array; any other obj type
            // would fail the cast.
            if(msg.what==-1){
                String error_msg = (String)msg.obj;
                handleBusinessException(error_msg);
                return;
            }else {
                byte [] data = (byte[])msg.obj;
                parseAvccTcpBuffers(data);
            }
        }
    };

    @Override
    public void handleAvccResponseException(AvccBufferDividingSystem.AvccException exception){
        // The sign-in tag is cleared before the lookup, so the user can retry even when no text
        // exists for the code and the method returns without a toast.
        resetSignInTag();
        String exceptionMsg = ExceptionUtil.errorMessageFrom(exception.getCode());
        if(TextUtils.isEmpty(exceptionMsg)) return;
        Toast.makeText(mContext,exceptionMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleAvccTcpResponse(byte[] data){
        // The command header starts two bytes into the buffer; its id is read unsigned so that
        // large ids still compare correctly with the switch cases.
        CmdHeader header = new CmdHeader(data,2);
        int cmdId = BytesTransfer.getUnsignedShort(header.wCmdID);
        switch (cmdId){
            // Login accepted: the list activity, which must be the context here, opens the meeting
            // room.
            case Macros.RESPONSE_MD_LOGIN_MEDIA_SERVER:
                ((MeetingListActivity)mContext).prepareToIntentMeetingRoomActivity();
                break;
            case Macros.RESPONSE_MD_START_RECV_VIDEO:
                //观看其他人,说话者
                EventBus.getDefault().post(new AvsEvent(Events.RESPONSE_RECV_VIDEO,null));
                break;
            case Macros.RESPONSE_MD_START_SEND_VIDEO:
                //观看自己,自己开启了摄像头视频采集,开启发送线程
                FMAudioContext.whetherSendVideo = true;
                break;
            case Macros.RESPONSE_MD_START_RECV_AUDIO:
                //呼叫逻辑关闭,退出会议
                EventBus.getDefault().post(new AvsEvent(Events.RESPONSE_RECV_AUDIO,null));
                break;
            // Other command ids are ignored.
            default:
                break;
        }
    }

    /**
     * Requires mContext to be a MeetingListActivity; any other Activity throws ClassCastException.
     */
    private void resetSignInTag() {
        ((MeetingListActivity)mContext).resetSignInTag();
    }
    //连接AVS服务器
    public void startToSignAVS(ResponseConferenceInfo info) {
        // Connecting blocks, so it runs on the executor. On failure the error string goes through
        // avs_handler to the handler thread, the sign-in tag is cleared, and no login packet is
        // queued.
        exec.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    avsClient.connect(Global.AVSIPADDRESS,Global.AVSIPPORT);
                } catch (IOException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = "连接服务器失败,请稍后再试";
                    avs_handler.sendMessage(msg);
                    resetSignInTag();
                    return;
                }
                //发送登录AVS报文
                prepareToSendSignAvsPacket();
            }
        });
    }

    /**
     * Queues two tasks in order: first the login packet send, then the client itself as a Runnable
     * on the same executor.
     */
    private void prepareToSendSignAvsPacket(){
        exec.execute(new Runnable() {
            @Override
            public void run() {
                // The fourth header argument is the module id, as the stop request's comment names
                // it; login uses 6.
                CmdHeader header = new CmdHeader(Macros.REQUEST_MD_LOGIN_MEDIA_SERVER,
                        Macros.FEISHIMEI_CMD_VERSION, (short) 0,
                        (short) 6);
                LoginAVSPacket packet = new LoginAVSPacket(header,Global.myselfId,Global.AVSPASSWORD);
                try {
                    avsClient.send(packet.toBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                    resetSignInTag();
                }
            }
        });
        exec.execute(avsClient);
    }

    // BSS向AVS申请播放视频/音频流
    public void requestAudioOrVideo(short userId,int mediaPassword,boolean isAudio){
        Log.w("AVS", "请求音视频" + userId);
        // The matching stop commands, REQUEST_MD_STOP_RECV_*, are these values plus one.
        int cmdId = isAudio ? Macros.REQUEST_MD_START_RECV_AUDIO : Macros.REQUEST_MD_START_RECV_VIDEO;
        CmdHeader header = new CmdHeader((short) cmdId,
                Macros.FEISHIMEI_CMD_VERSION, (short) 0,
                (short) 6);
        RequestVideoPacket p = new RequestVideoPacket(header, userId, mediaPassword);
        sendTcpPacket(p.toBytes());
    }
    // BSS向AVS申请中止播放视频/音频流
    public void requestGiveupAudioOrVideo(short userId,boolean isAudio){
        int cmdId = isAudio ? Macros.REQUEST_MD_STOP_RECV_AUDIO : Macros.REQUEST_MD_STOP_RECV_VIDEO;
        CmdHeader header = new CmdHeader((short) cmdId,
                Macros.FEISHIMEI_CMD_VERSION, (short) 0,
                (short) 0x0002); //wModuleID=0x0002: BSS向AVS申请停止播放视频/音频
        RequestStopVideoPacket packet = new RequestStopVideoPacket(header,userId);
        sendTcpPacket(packet.toBytes());
    }
    // BSS向AVS请求登出（即，退出登录）
    public void requestSignOutAVS(short logoutUserId) {
        CmdHeader header = new CmdHeader(Macros.REQUEST_MD_LOGOUT_MEDIA_SERVER,
                Macros.FEISHIMEI_CMD_VERSION, (short) 0,
                (short) 6);
        // Logout reuses the login packet layout, with the given user id in place of the local one
        // and the same password.
        LoginAVSPacket p = new LoginAVSPacket(header, logoutUserId,Global.AVSPASSWORD);
        sendTcpPacket(p.toBytes());
    }
    //改变视频窗口窗口大小
    public void prepareToChangeVideoSizeOn(short userID,int windowIndex) {
        CmdHeader header = new CmdHeader(Macros.REQUEST_MD_CHANGE_VIDEO_SIZE,
                Macros.FEISHIMEI_CMD_VERSION, (short) 0,
                (short) 6);
        MediaChangeVideoSize p = new MediaChangeVideoSize(header,userID,(short)0,(short)1);
        sendTcpPacket(p.toBytes());
    }
    /**
     * The send runs asynchronously and any IOException is discarded, so unlike the heartbeat, a
     * failure here posts no dropped-off notice.
     */
    private void sendTcpPacket(final byte [] packet){
        exec.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    avsClient.send(packet);
                } catch (IOException e) {
                }
            }
        });
    }

    @Override
    public void prepareToSendHeartPacket(){
        // Built once and resent on every tick; the heartbeat carries a header and no body.
        final CmdHeader header = new CmdHeader(Macros.REQUEST_MD_ACTIVE_PACK,
                Macros.FEISHIMEI_CMD_VERSION, (short) 0,
                (short) 0);
        // Cancelling any earlier timer first keeps at most one heartbeat running when this is
        // called again.
        stopTimer();
        timer = new Timer();
        // The first tick runs at once (delay 0), and later ticks repeat every AVTIVEDELAYTIME
        // milliseconds on the timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    avsClient.send(header.getAddedPrefixOffsetBytes());
                } catch (IOException e) {
                    // A broken pipe (Android's "sendto failed: EPIPE") or a reset connection is a
                    // SocketException and posts the dropped-off notice. Other send
                    // errors are ignored, and the next tick tries again.
                    if(e instanceof SocketException){
                        Message msg = new Message();
                        msg.what = -1;
                        msg.obj = "您当前已掉线,请重新登录";
                        // This is avs_handler, set in the constructor, so the notice reaches
                        // handleBusinessException on the handler thread.
                        avsClient.getHandler().sendMessage(msg);
                    }
                }
            }
        },0,Macros.AVTIVEDELAYTIME);
    }

    public void stopTimer(){
        if(timer!=null){
            // cancel stops future ticks. Nulling the field lets the next start create a fresh
            // Timer, because a cancelled Timer cannot schedule again.
            timer.cancel();
            timer = null;
        }
    }

    public void closeHandlerAndTCPConnect(){
        try {
            // A null token removes every pending message, so queued data or errors are not handled
            // after teardown. The heartbeat stops before the socket closes, so no new tick starts
            // sending, and a close failure is ignored.
            avs_handler.removeCallbacksAndMessages(null);
            stopTimer();
            avsClient.freeInOutStreamAndSocket();
        } catch (IOException e) {}
    }
}
