/*
 * Lists the meeting rooms passed in the intent in a four-column grid and signs the user into the
 * chosen room through HcsPresenter and AvsPresenter. A room click is ignored while mSigningTag is
 * set, and it resets the shared meetingContext. For a non-public room, when the cached sign-in
 * type is anonymous, it first asks for a room password and caches its MD5 digest. The presenters
 * call back into startToSignAVS, prepareToIntentMeetingRoomActivity and resetSignInTag, and an
 * insert-success event opens MeetingRoomActivity. While registered on EventBus, the activity
 * relays in-meeting requests posted as events to presenter calls, most of them on background
 * threads.
 */
package com.example.dell.goodmeet.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.adapter.MeetingListAdapter;
import com.example.dell.goodmeet.base.BaseActivity;
import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.event.AvsEvent;
import com.example.dell.goodmeet.event.BusinessEvent;
import com.example.dell.goodmeet.event.HcsEvent;
import com.example.dell.goodmeet.models.core.ChattingModel;
import com.example.dell.goodmeet.models.core.DeviceModel;
import com.example.dell.goodmeet.models.core.LayoutContext;
import com.example.dell.goodmeet.models.core.MeetingContext;
import com.example.dell.goodmeet.models.core.MeetingRoom;
import com.example.dell.goodmeet.models.core.UserDTO;
import com.example.dell.goodmeet.models.core.UserModel;
import com.example.dell.goodmeet.models.response.ResponseConferenceInfo;
import com.example.dell.goodmeet.presenter.AvsPresenter;
import com.example.dell.goodmeet.presenter.HcsPresenter;
import com.example.dell.goodmeet.tools.DeviceDaoHelper;
import com.example.dell.goodmeet.tools.GreenDaoManager;
import com.example.dell.goodmeet.tools.UserDaoHelper;
import com.example.dell.goodmeet.utils.EncryptUtil;
import com.example.dell.goodmeet.utils.FMUtil;
import com.example.dell.goodmeet.utils.SharedPreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeetingListActivity extends BaseActivity {

    /**
     * Static and created once in the static block, so every instance shares it; each room click
     * resets it, and it is passed to MeetingRoomActivity as an extra.
     */
    public static MeetingContext meetingContext;  //会议内容

    @BindView(R.id.rv_meeting)
    RecyclerView recyclerView;                    //绘制界面

    @BindView(R.id.back_meeting)
    ImageView backMeetingImageView;

    private MeetingListAdapter adapter;

    private AvsPresenter avsPresenter;

    private HcsPresenter hcsPresenter;

    private ArrayList<MeetingRoom> dataSource;

    /**
     * Set by a room click and cleared only through resetSignInTag, so a second tap during sign-in
     * is ignored.
     */
    private boolean mSigningTag = false;

    private final String TAG = "MeetingListActivity";

    static {
        meetingContext = new MeetingContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentViewAndPresenter();
    }

    private void initContentViewAndPresenter() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_meeting_list);
        ButterKnife.bind(this);
        setupContentView();
        setupEventsHandler();
    }

    /**
     * 设置内容，presetner
     */
    private void setupContentView() {
        hcsPresenter = new HcsPresenter(this);
        avsPresenter = new AvsPresenter(this);

        // The room list arrives as a serialized extra named meetingList; grid positions index into
        // it directly.
        dataSource = (ArrayList) getIntent().getSerializableExtra("meetingList");
        adapter = new MeetingListAdapter(this, dataSource);
        // Four columns, scrolling vertically.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

    }

    /**
     * 事件处理
     */
    private void setupEventsHandler() {

        //退出登录
        backMeetingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hcsPresenter.quitHDS();
            }
        });

        //RecyclerView点击选中事件
        adapter.setmListener(new MeetingListAdapter.OnItemClickListener() {
            //点击item
            @Override
            public void onItemClick(View view, int position) {
                // 检测麦克风权限
                if (!FMUtil.isVoicePermission(MeetingListActivity.this)) {
                    FMUtil.makeToast(MeetingListActivity.this, "请打开麦克风权限。");
                    return;
                }
                // Checked after the microphone test, so a denied permission never leaves the guard
                // set.
                if (mSigningTag) return;
                mSigningTag = true;
                showHUDWithText("登录会议室中");
                //重置全局信息
                meetingContext.resetAllParams();

                MeetingRoom data = dataSource.get(position);

                // Defaults to 0 when no sign-in type was cached.
                int cachedSignType = (Integer) SharedPreferenceUtil.get(MeetingListActivity.this, Macros.KEY_CACHED_SIGNIN_TYPE, 0);
                // Only a non-public room (bIsPublic 0) entered anonymously needs a room password;
                // the progress indicator is hidden while the dialog waits for input, and the guard
                // stays set until cancel or resume.
                if (data.getbIsPublic() == 0 && cachedSignType == Macros.LOGINTYPE_ANONYMOUS) {
                    SharedPreferenceUtil.put(MeetingListActivity.this, Macros.KEY_HAS_CONF_PASSWD, true);
                    hideProgressHUD();
                    showPasswordInputDialog(data);
                    return;
                }
                // Every other room signs in directly, with the password flag recorded as false.
                SharedPreferenceUtil.put(MeetingListActivity.this, Macros.KEY_HAS_CONF_PASSWD, false);
                hcsPresenter.prepareToSignHCS(data);
            }
        });

        // Registered last; the subscriber methods below receive no events before this line or
        // after onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    private void showPasswordInputDialog(final MeetingRoom data) {
        final EditText inputServer = new EditText(this);
        inputServer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancellable, so the user must press a button, and the cancel path is the one that
        // clears the guard.
        builder.setCancelable(false);
        builder.setTitle("请输入会议室密码").setView(inputServer).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetSignInTag();
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showHUDWithText("登录会议室中");

                String password = inputServer.getText().toString();
                // Only the MD5 digest of the typed text is cached, under KEY_CACHED_CONF_PASSWD,
                // before sign-in starts.
                String newPass = EncryptUtil.md5Encrypt(password);
                SharedPreferenceUtil.put(MeetingListActivity.this, Macros.KEY_CACHED_CONF_PASSWD, newPass);

                hcsPresenter.prepareToSignHCS(data);
            }
        });
        builder.show();
    }

    /**
     * 登录AVS
     */
    public void startToSignAVS(ResponseConferenceInfo conferenceInfo) {
        // Returns quietly if the presenter was never created.
        if (avsPresenter == null) return;
        avsPresenter.startToSignAVS(conferenceInfo);
    }

    /******************************************************************************
     * HCS回调函数部分
     ******************************************************************************/

    public void prepareToIntentMeetingRoomActivity() {

        // Starts the heartbeats for both connections, then saves the user list.
        if (hcsPresenter == null) return;
        hcsPresenter.prepareToSendHeartPacket();
        avsPresenter.prepareToSendHeartPacket();
        hcsPresenter.saveUserListToDatabase();
    }

    public void resetSignInTag() {
        mSigningTag = false;
    }

    /*************************************************
     * HCS部分的EventBus事件回调
     ************************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void prepareToEnterMeetingRoomActivity(HcsEvent hcsEvent) {
        // Runs on the main thread because it starts an activity; it marks AVS as signed in and
        // hands over the shared meetingContext.
        if (hcsEvent.id == Events.DATA_INSERT_SUCCEES) {
            Global.isLogintAVS = true; //已登入
            Intent intent = new Intent(this, MeetingRoomActivity.class);
            intent.putExtra("meetingContext", meetingContext);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void prepareToSendMineDeviceInfoToServer(HcsEvent hcsEvent) {
        // ASYNC keeps the database lookup of the current user off the main thread; nothing is sent
        // if no row matches Global.myselfId.
        if (hcsEvent.id == Events.HAS_UPDATED_DEVICE) {
            UserDaoHelper userDaoHelper = new UserDaoHelper(this);
            UserModel user = userDaoHelper.selectUserById(Global.myselfId);
            if (user != null) hcsPresenter.requestUpdateDeviceInfo(user);
            return;
        }
        if (hcsEvent.id == Events.REQUEST_SET_CONF_PRIVATE) {
            //设置会议隐私
            hcsPresenter.requestSetConfPrivateInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onQuitConference(HcsEvent hcsEvent) {
        if (hcsEvent.id == Events.QUIT_CONFERENCE_EVENT) {
            // Leaving a meeting drops the leader flag and closes the AVS connection before the HCS
            // one.
            if (Global.isLeader) Global.isLeader = false;
            avsPresenter.closeHandlerAndTCPConnect();
            hcsPresenter.closeHandlerAndTCPConnect();
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onRequestOthersVideo(AvsEvent avsEvent) {
        if (avsEvent.id == Events.REQUEST_OTHER_VIDEO) {

            // Each subscriber casts the bundle to the type its event id implies, so a bundle of
            // another type under that id throws ClassCastException.
            DeviceModel device = (DeviceModel) avsEvent.bundle;

            // Requests for this user's own media id are ignored; the same self check guards the
            // other two branches.
            if (device.getwMediaID() == Global.myselfId) return;
            avsPresenter.requestAudioOrVideo(device.getwMediaID(), device.getDwMediaPasswd(), false);
            return;
        }
        //放弃某人的音视频
        if (avsEvent.id == Events.GIVEUP_OTHER_VIDEO) {
            final short other = (Short) avsEvent.bundle;
            if (other == Global.myselfId) return;
            avsPresenter.requestGiveupAudioOrVideo(other, false);
            return;
        }
        //改变视频大小
        if (avsEvent.id == Events.REQUEST_RECEIVE_BIG_WINDOW) {
            final short targetId = (Short) avsEvent.bundle;
            if (targetId == Global.myselfId) return;
            // The size change is sent from a new thread after an 8 ms pause; an interrupt only
            // prints the trace, and the request still goes out.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(8);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    avsPresenter.prepareToChangeVideoSizeOn(targetId, 0);
                }
            }).start();
        }

    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onRequestSpeaking(HcsEvent hcsEvent) {
        if (hcsEvent.id == Events.REQUEST_APPLY_FOR_SPEAKING) {
            final boolean isRequest = (Boolean) hcsEvent.bundle;
            this.hcsPresenter.requestBecomeSpeaker(isRequest);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestUserAudio(AvsEvent event) {
        // Same request as REQUEST_OTHER_VIDEO, but with the flag set to true.
        if (event.id == Events.REQUEST_OTHER_AUDIO) {
            UserDTO u = (UserDTO) event.bundle;
            if (u.userId == Global.myselfId) return;
            avsPresenter.requestAudioOrVideo(u.userId, u.dwPasswd, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void handleSendMessage(HcsEvent event) {
        if (event.id == Events.SEND_CHATTING_MESSAGE) {
            ChattingModel model = (ChattingModel) event.bundle;
            try {
                // The message is sent as from Global.myselfId; an encoding failure is only
                // printed, and the message is dropped.
                hcsPresenter.sendMessageInMeeting(Global.myselfId, model.receiveUserId, model.content, model.time);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onRequestApplyLeader(BusinessEvent businessEvent) {
        if (businessEvent.id == Events.REQUEST_LEADER_EVENT) {
            final Boolean isLeader = (Boolean) businessEvent.bundle;
            this.hcsPresenter.requestBecomeLeader(isLeader);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onRequestVideoBroadcast(BusinessEvent businessEvent) {
        if (businessEvent.id == Events.ABANDON_BROADCAST_EVENT) {
            final DeviceModel model = (DeviceModel) businessEvent.bundle;
            this.hcsPresenter.requestBroadcastVideo(model.getwMediaID(), model.getIsBeenBroadcast());
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAbandonSpeaking(BusinessEvent businessEvent) {
        if (businessEvent.id == Events.ABANDON_SPEAKING_EVENT) {
            UserDTO userDTO = (UserDTO) businessEvent.bundle;
            // A true isGiveup maps to 0 and a false one to 2, then the value is cast to a byte for
            // the presenter.
            int giveup = (userDTO.isGiveup == true) ? 0 : 2;
            this.hcsPresenter.requestAwardSpeaking(userDTO.userId, (byte) giveup);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onTransmitLeaderLayout(HcsEvent hcsEvent) {
        if (hcsEvent.id == Events.TRANSMIT_SYNC_VIDEO) {
            LayoutContext layoutContext = (LayoutContext) hcsEvent.bundle;
            this.hcsPresenter.requestTransmitLayout(layoutContext);
        }
    }

    private void clearDatabaseInfo() {
        // Runs on every resume, so both the user and device tables are empty whenever this list is
        // shown again.
        Log.w(TAG, "清除数据库数据。");
        UserDaoHelper userDaoHelper = new UserDaoHelper(this);
        userDaoHelper.deleteAllUsers();

        DeviceDaoHelper deviceDao = new DeviceDaoHelper(this);
        deviceDao.deleteAllDevices();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressHUD();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the guard here lets the user pick a room again after returning to this screen.
        clearDatabaseInfo();
        resetSignInTag();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared database connection is closed and the bus registration removed before the
        // presenters are unbound.
        GreenDaoManager.getInstance().closeConnection();
        EventBus.getDefault().unregister(this);
        avsPresenter.unbindActivity();
        hcsPresenter.unbindActivity();
    }
}
