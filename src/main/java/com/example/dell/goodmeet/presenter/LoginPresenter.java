/*
 * Drives sign-in to the meeting list server. signHDS validates the input, clears cached meetings,
 * resets the socket and stores the credentials in shared preferences. It then resolves the server
 * host and connects on a pooled thread. Once connected, one pooled task reads the stored
 * credentials back, packs them into fixed-size byte fields and sends an account or anonymous login
 * packet, while the shared TCPClient runs on another pooled thread as the receiver. Received bytes
 * and errors come back through hds_handler, which routes data into the inherited packet splitter
 * and errors into handleBusinessException. Meeting rooms gather in meetingList across response
 * packets until the end flag opens the meeting list screen.
 */
package com.example.dell.goodmeet.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.example.dell.goodmeet.activity.LoginActivity;
import com.example.dell.goodmeet.activity.MeetingListActivity;
import com.example.dell.goodmeet.base.BasePresenter;
import com.example.dell.goodmeet.base.BusinessException;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.models.core.MeetingRoom;
import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.models.request.AnonymousLoginHDSPacket;
import com.example.dell.goodmeet.models.request.LoginHDSPacket;
import com.example.dell.goodmeet.models.response.ResponseMeetingPacket;
import com.example.dell.goodmeet.tools.AvccBufferDividingSystem;
import com.example.dell.goodmeet.tools.TCPClient;
import com.example.dell.goodmeet.utils.BytesTransfer;
import com.example.dell.goodmeet.utils.EncryptUtil;
import com.example.dell.goodmeet.utils.ExceptionUtil;
import com.example.dell.goodmeet.utils.FMUtil;
import com.example.dell.goodmeet.utils.SharedPreferenceUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginPresenter extends BasePresenter{

    private static final String TAG = "LoginPresenter";

    //全局状态
    private TCPClient tcpClient;
    /**
     * Gets what=-1 messages that carry an error string, and any other what with a byte[] of
     * received data. It is installed on the shared TCPClient so the socket threads report back
     * through it.
     */
    private Handler hds_handler;
    /**
     * Cached pool that runs the connect task, the login sender and the TCPClient receive loop, so
     * the sender and the receiver run at the same time.
     */
    private ExecutorService exec;

    //登录注册会议相关
    private ArrayList meetingList;


    public LoginPresenter(Activity activity){
        super(activity);
        exec = Executors.newCachedThreadPool();
        tcpClient = TCPClient.getInstance();
        this.meetingList = new ArrayList(32);

        // The handler must be on the TCPClient before any sign-in, because the connect task
        // reports failures through tcpClient.getHandler().
        setupTcpResponseHandler();
    }

    //为socket操作器添加专用的方法处理器
    private void setupTcpResponseHandler(){
        this.hds_handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == -1){//错误信息
                    String error = (String) msg.obj;
                    handleBusinessException(error);
                }else{//收到的数据
                    byte[] data = (byte[]) msg.obj;
                    parseAvccTcpBuffers(data);
                }
            }
        };
        this.tcpClient.setHandler(this.hds_handler);
    }
    /**
     * Returns at once. Input errors are reported right away through handleBusinessException, while
     * connect and send failures arrive later as what=-1 handler messages.
     */
    public void signHDS(final String userName, final String password, final byte serverSelect) throws IOException {

        try {//用户输入验证
            prepareToSignInHDS(userName,password,serverSelect);
        }catch (BusinessException e){
            handleBusinessException(e);
            return;
        }

        // Empties meetings from an earlier attempt so a retry does not add to the old list.
        clearCachedData();
        this.tcpClient.freeInOutStreamAndSocket();//重置流和socket
        // Must run before the pooled tasks start, because prepareToStartSendAndReceiveTask reads
        // the user name, password and sign-in type back from these preferences rather than from
        // the arguments.
        saveUserInfoOnTime(userName,password,serverSelect);

        //TCP连接子线程阻塞建立
        exec.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Turns the cached or default host into a numeric address. An unknown host
                    // throws UnknownHostException, which is an IOException, so it is reported the
                    // same way as a failed connect.
                    Global.HDSIPADDRESS = InetAddress.getByName(fetchServerIPAddress()).getHostAddress();
                    if(Global.HDSIPADDRESS==null)
                        Global.HDSIPADDRESS="";

                    tcpClient.connect(Global.HDSIPADDRESS, Macros.FEISHIMEI_LOGIN_PORT);
                } catch (IOException e) {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = "服务器连接失败";
                    tcpClient.getHandler().sendMessage(msg);
                    return;
                }
                // Reached only after connect returns normally, so sending and receiving never
                // start on a failed connection.
                prepareToStartSendAndReceiveTask();
            }
        });
    }

    private void prepareToSignInHDS(String userName,String password,byte signType) throws BusinessException {
        // Only account login needs a password; anonymous login passes with an empty one.
        boolean hasPassword = signType==Macros.LOGINTYPE_ACCOUNT;

        if(TextUtils.isEmpty(userName))
            throw new BusinessException("用户名还没填哦");

        // Counts encoded bytes, not characters, since the name is later copied into a 64-byte
        // field. For example, 30 three-byte characters make 90 bytes and are rejected.
        boolean isUserNameTooLength = userName.getBytes().length>64;
        if(isUserNameTooLength)
            throw new BusinessException("用户名太长了哦");

        boolean is_null_password = TextUtils.isEmpty(password);
        if(hasPassword && is_null_password)
            throw new BusinessException("密码还没填哦");
    }
    private void clearCachedData(){
        this.meetingList.clear();
    }
    private void saveUserInfoOnTime(String userName,String password,int serverType){
        SharedPreferenceUtil.put(mContext,Macros.KEY_CACHED_USERNAME,userName);
        //只存加密后的密码: 记住密码时回填到输入框的就是它, 原样保留
        String cachedPassword = (String) SharedPreferenceUtil.get(mContext,Macros.KEY_CACHED_HDS_PASSWD,"");
        // A non-empty password equal to the stored value is taken as the digest that was filled
        // back into the input box, so it is stored unchanged instead of being hashed again. Any
        // other input, including an empty one, is stored as its MD5.
        boolean isCachedDigest = !password.isEmpty() && password.equals(cachedPassword);
        SharedPreferenceUtil.put(mContext,Macros.KEY_CACHED_HDS_PASSWD,isCachedDigest ? password : EncryptUtil.md5Encrypt(password));
        SharedPreferenceUtil.put(mContext,Macros.KEY_CACHED_SIGNIN_TYPE,serverType);
    }
    private void prepareToStartSendAndReceiveTask() {

        exec.execute(new Runnable() {
            @Override
            public void run() {
                String userName = (String) SharedPreferenceUtil.get(mContext,Macros.KEY_CACHED_USERNAME,"");
                String password = (String) SharedPreferenceUtil.get(mContext,Macros.KEY_CACHED_HDS_PASSWD,"");
                // A missing type defaults to 0, and any value other than LOGINTYPE_ACCOUNT takes
                // the anonymous branch below.
                int signType = (int) SharedPreferenceUtil.get(mContext,Macros.KEY_CACHED_SIGNIN_TYPE,0);

                //缓存的已是加密后的密码
                byte[] passwordBytes = password.getBytes();
                byte[] accountBytes = userName.getBytes();
                byte[] localIPAddressBytes = Global.HDSIPADDRESS.getBytes();
                // Fixed-size fields start zero-filled, and the copies below leave unused trailing
                // bytes as zeros.
                byte[] passwordOutBytes = new byte[33];
                byte[] accountOutBytes = new byte[64];
                byte[] localIPOutBytes = new byte[16];

                //填入byte[]
                System.arraycopy(passwordBytes,0,passwordOutBytes,0,passwordBytes.length);
                System.arraycopy(accountBytes,0,accountOutBytes,0,accountBytes.length);
                System.arraycopy(localIPAddressBytes,0,localIPOutBytes,0,localIPAddressBytes.length);

                //初始化头部
                boolean isRegisterHDS = signType==Macros.LOGINTYPE_ACCOUNT;
                int commandId = isRegisterHDS ? Macros.REQUEST_CONFERENCE_LIST_NEW_DS
                        : Macros.REQUEST_DEMO_CONFERENCE_LIST;
                // 113 is the sum of the account packet's three fixed fields: 64 + 33 + 16 bytes.
                int packetLoginContentLength = isRegisterHDS ? 113
                        : 20;
                PacketHeader header = new PacketHeader(Macros.FEISHIMEI_CMD_VERSION,
                        (short) commandId,
                        (short) 0x00,
                        (short) packetLoginContentLength);

                if(isRegisterHDS){//构造注册登录头的包
                    LoginHDSPacket loginPacket = new LoginHDSPacket(header,
                            accountOutBytes, passwordOutBytes, localIPOutBytes);
                    //阻塞发包给HDS
                    try {
                        tcpClient.send(loginPacket.toBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Send failures go through the same what=-1 path as connect failures, so
                        // the user sees the same message.
                        tcpClient.getHandler().obtainMessage(-1, "服务器连接失败").sendToTarget();
                    }
                }else{//游客登录头
                    AnonymousLoginHDSPacket anonymousLoginPacket = new AnonymousLoginHDSPacket(header,localIPOutBytes);
                    //阻塞发包给HDS
                    try {
                        tcpClient.send(anonymousLoginPacket.toBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                        tcpClient.getHandler().obtainMessage(-1, "服务器连接失败").sendToTarget();
                    }
                }
            }
        });

        //TCP接收线程阻塞异步开始
        exec.execute(this.tcpClient);
    }


    //直接处理出现的异常
    @Override
    public void handleAvccResponseException(AvccBufferDividingSystem.AvccException ex) {
        // Turns the splitter's error code into a user message and shows it like any other business
        // error.
        handleBusinessException(ExceptionUtil.errorMessageFrom(ex.getCode()));
    }
    //处理收到的完整数据包
    @Override
    public void handleAvccTcpResponse(byte[] all_packet) {
        // Gets each complete packet split out of the received stream.
        parseSingleHdsPacket(all_packet);
    }

    //按信令分发单个HDS数据包
    private void parseSingleHdsPacket(byte[] all_packet) {

        // The header is read starting at offset 2 of the packet.
        PacketHeader packet = new PacketHeader(all_packet,2);

        int command = BytesTransfer.getUnsignedShort(packet.wCmdID);
        switch (command){
            case Macros.RESPONSE_CONFERENCE_LIST_NEW_DS:
                // Only the meeting list response is acted on; other commands are just logged.
                fetchMeetingListInfoFromData(all_packet);
                break;
            default:
                Log.i(TAG,"未处理信令");
                break;
        }
    }
    private void fetchMeetingListInfoFromData(byte[] all_packet){
        ResponseMeetingPacket packet = new ResponseMeetingPacket(all_packet,2);

        int confCount = BytesTransfer.getUnsignedShort(packet.getwCurConfCount());
        int dataItemOffset = 17;//第一个会议室数据的偏移
        // Caps the count at the number of whole 141-byte records after the 17-byte prefix. For
        // example, a 349-byte packet holds (349 - 17) / 141 = 2 records, so a header claiming 5
        // yields only 2, and a packet shorter than 17 bytes yields 0.
        int availableCount = Math.max(0, (all_packet.length - dataItemOffset) / 141);
        confCount = Math.min(confCount, availableCount);

        for(int i=0;i<confCount;i++){
            MeetingRoom meetingRoom = new MeetingRoom(all_packet,
                    dataItemOffset+i*141);
            // Records build up across packets; meetingList is emptied only by clearCachedData at
            // the next sign-in.
            this.meetingList.add(meetingRoom);
        }
        // Only the packet flagged as the last one opens the list screen, carrying every room
        // gathered so far.
        if(packet.getbEnd()==1){//会议列表创建完毕
            //跳转至会议室列表
            Intent intent = new Intent(mContext,MeetingListActivity.class);
            intent.putExtra("meetingList",meetingList);
            mContext.startActivity(intent);
        }
    }


    //申请权限(摄像头/录音/读外部存储/写外部存储/调节音量)

    /**
     * 请求权限
     */
    public void requestPermissions(LoginActivity activity) {

        String permissions[] = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS
        };
        // Request code 0; the result goes to the activity's permission callback.
        ActivityCompat.requestPermissions(activity,permissions,0);
    }

   //活动处理

    public void destroyActivity(LoginActivity loginActivity) {
        try {
            // Closes the socket first, then drops queued handler messages so no error or data
            // message is handled after the screen is gone.
            tcpClient.freeInOutStreamAndSocket();
            hds_handler.removeCallbacksAndMessages(null);
        } catch (IOException e) {
            if(e.getMessage()!=null)
                Log.w(TAG,e.getMessage());
        }
    }

    //获取缓存的服务器地址，没有则使用默认域名
    public String fetchServerIPAddress(){
        String cachedIPAdress = (String)SharedPreferenceUtil.get(mContext,"HDSIPADDRESS","");
        // Falls back to the built-in host name when no address is cached or the cached one is
        // empty.
        String serverIPAddress = TextUtils.isEmpty(cachedIPAdress)
                ? "m.meetinghost.example"
                : cachedIPAdress;

        return serverIPAddress;
    }

    //检测网络状态
    public void checkNetworkStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Activity.CONNECTIVITY_SERVICE);
        if(connectivityManager==null)
            return;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Only warns with a toast and does not stop a sign-in; a missing ConnectivityManager is
        // ignored without any message.
        if(networkInfo==null || !networkInfo.isAvailable())
            FMUtil.makeToast(mContext,"网络似乎已断开连接。");
    }
}
