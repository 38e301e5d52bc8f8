/*
 * Runs the screen of a live conference. It builds the presenters and the video and whiteboard
 * fragments, starts audio and video, then routes each EventBus event id to a presenter, fragment
 * or dialog on the main thread. onCreate runs in a fixed order: views, then presenters and
 * fragments, then dialogs, then bus registration and listeners, so bus handlers only run after
 * setupPresentDialogs. Push-to-talk state is shared by both touch listeners through the static
 * touchPermission and FMAudioContext.whetherSendAudio. Leaving the screen quits the conference
 * once, guarded by hasQuit, and onDestroy releases the bus, the receiver and the presenters.
 */
package com.example.dell.goodmeet.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.base.BaseActivity;
import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.contract.IFrameClickListener;
import com.example.dell.goodmeet.contract.IQuitConferenceDialogClickListener;
import com.example.dell.goodmeet.event.AvsEvent;
import com.example.dell.goodmeet.event.BusinessEvent;
import com.example.dell.goodmeet.event.HcsEvent;
import com.example.dell.goodmeet.event.WbsEvent;
import com.example.dell.goodmeet.models.core.DeviceModel;
import com.example.dell.goodmeet.models.core.FMAudioContext;
import com.example.dell.goodmeet.models.core.FileDataDTO;
import com.example.dell.goodmeet.models.core.FileModel;
import com.example.dell.goodmeet.models.core.MeetingContext;
import com.example.dell.goodmeet.models.core.UserModel;
import com.example.dell.goodmeet.models.core.VoiceSignal;
import com.example.dell.goodmeet.models.core.WhiteBoardViewPage;
import com.example.dell.goodmeet.models.request.UpdateDevicePacket;
import com.example.dell.goodmeet.models.response.NotifyBroadcastPacket;
import com.example.dell.goodmeet.models.response.NotifyLeaderStatusPacket;
import com.example.dell.goodmeet.models.response.NotifySpeekStatusPacket;
import com.example.dell.goodmeet.presenter.AudioPresenter;
import com.example.dell.goodmeet.presenter.LayoutPresenter;
import com.example.dell.goodmeet.presenter.MeetingMenuPresenter;
import com.example.dell.goodmeet.presenter.MeetingRoomPresenter;
import com.example.dell.goodmeet.tools.DeviceDaoHelper;
import com.example.dell.goodmeet.tools.HeadSetReceiver;
import com.example.dell.goodmeet.tools.TipHelper;
import com.example.dell.goodmeet.tools.UserDaoHelper;
import com.example.dell.goodmeet.utils.FMUtil;
import com.example.dell.goodmeet.views.AbandonBroadcastDialog;
import com.example.dell.goodmeet.views.ChattingDialog;
import com.example.dell.goodmeet.views.CustomFrameLayout;
import com.example.dell.goodmeet.views.FMPrivacyDialog;
import com.example.dell.goodmeet.views.FileListDialog;
import com.example.dell.goodmeet.views.JoinSessionAccountDialog;
import com.example.dell.goodmeet.views.MeetingMenu;
import com.example.dell.goodmeet.views.MeetingRoomNavBar;
import com.example.dell.goodmeet.views.MicrophoneView;
import com.example.dell.goodmeet.views.QuitConferenceDialog;
import com.example.dell.goodmeet.views.ScreenLayoutMenu;
import com.example.dell.goodmeet.views.SettingDialog;
import com.example.dell.goodmeet.views.VideoWindowFragment;
import com.example.dell.goodmeet.views.WhiteBoardFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeetingRoomActivity extends BaseActivity implements IQuitConferenceDialogClickListener,IFrameClickListener {

    /**
     * Created in setupMenuAndPresenters and unbound in onDestroy. It handles stream start, device
     * sign-in and sign-out, window selection and swaps, and stream release in quitConfrence.
     */
    public AudioPresenter audioPresenter;
    private MeetingRoomPresenter meetingPresenter;
    private MeetingMenuPresenter menuPresenter;
    private LayoutPresenter layoutPresenter;

    /**
     * Built on the first quit request and reused after that. onDestroy dismisses it if it is still
     * showing.
     */
    private QuitConferenceDialog quit_dialog;
    /**
     * The handlers and open methods below use these dialogs without null checks, so they must be
     * set before events arrive. Only privacyDialog is checked for null.
     */
    public ChattingDialog chat_dialog;
    public JoinSessionAccountDialog joinSessionAccountDialog;
    public AbandonBroadcastDialog abandon_broadcast_dialog;
    public SettingDialog setting_dialog;
    public FMPrivacyDialog privacyDialog;
    public FileListDialog file_data_dialog;

    /**
     * Static, so every instance of this activity shares it. It gates window swaps and the video
     * select dialog, and changeLayoutMenuButton copies it into the layout menu.
     */
    public static boolean isVideoWindow = false;
    /**
     * Set only by quitConfrence and read by onStop, so the conference is quit at most once per
     * instance.
     */
    private boolean hasQuit = false;
    /**
     * Set by onFrameSingleTapClick. The next content click then hides the layout menu and clears
     * the flag instead of toggling the menu.
     */
    private boolean hiddenMenuTag = false;
    public FragmentManager fragmentManager;

    public VideoWindowFragment videoFragment;
    public WhiteBoardFragment whiteBoardFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each step needs the one before it. Views come before fragments, presenters before the
        // delayed audio start, and dialogs before setupEventHandlers registers on the bus, because
        // the bus handlers use the dialogs.
        super.onCreate(savedInstanceState);
        setupContentView();
        setupMenuAndPresenters();

        setupPresentDialogs();

        setupAudioAndVideoSession();
        setupEventHandlers();
        setupConferencePrivateInfo();
    }

    private void setupAudioAndVideoSession(){
        // The Handler is created on the main thread, so the audio and video environment is set up
        // on that thread about 16 ms later, after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                audioPresenter.initAudioAndVideoEnvironment(getApplicationContext());
            }
        }, 16);
        // contentFrame sends fling gestures to the video fragment. Its single and double tap
        // callbacks come to this activity through IFrameClickListener.
        videoFragment.setmContext(this);
        contentFrame.setFrameFlingEventListener(videoFragment);
        contentFrame.setFrameClickListener(this);
    }

    private void setupContentView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//显示时隐藏状态栏
        setContentView(R.layout.activity_meeting_room);
        ButterKnife.bind(this);
    }

    private void setupMenuAndPresenters() {

        audioPresenter = new AudioPresenter(this);
        meetingPresenter = new MeetingRoomPresenter(this);
        menuPresenter = new MeetingMenuPresenter(this);
        layoutPresenter = new LayoutPresenter(this);

        // Both fragments are looked up by id in the layout, so they exist only after
        // setContentView. The whiteboard fragment is handed this activity here.
        fragmentManager = getFragmentManager();
        videoFragment = (VideoWindowFragment) fragmentManager.findFragmentById(R.id.fragment_meetingroom_video);
        whiteBoardFragment = (WhiteBoardFragment) fragmentManager.findFragmentById(R.id.fragment_meetingroom_whiteboard);
        whiteBoardFragment.initPresentersAndSignInWBS(this);
        // Runs the menu's video button action once at start. A null view is passed, so that
        // handler must accept null.
        menuPresenter.onVideoButtonClick(null);

        layoutMenu.setLayoutClickListener(layoutPresenter);
        // Fills the nav bar with the current attendee information. Each sign-in and logout event
        // refreshes it again.
        meetingPresenter.udpateConferencePeopleOn(navBar);
    }

    private void setupPresentDialogs() {
        menuPresenter.setupPresentDialogs();
    }

    // init the fragement which will show windows list of video!
    public void initVideoWindowsToShow() {
        // Reads the same "meetingContext" Serializable extra as initMeetingLayoutMode. Its
        // broadcast array is passed to the presenter to set up the first video windows.
        MeetingContext context = (MeetingContext) getIntent().getSerializableExtra("meetingContext");
        audioPresenter.initVideoWindowShowing(context.getBroadcastArray());
    }

    // 默认设置用户私有信息
    private void setupConferencePrivateInfo() {
        // The request, with value 0, is posted only when the local user table holds exactly one
        // row and that row is this user. An empty table or any other user posts nothing. Bus
        // registration has already run at this point in onCreate.
        List<UserModel> items = new UserDaoHelper(this).selectAllUsers();
        if (items.size() == 1 && items.get(0).getwUserID() == Global.myselfId) {
            EventBus.getDefault().post(new HcsEvent(Events.REQUEST_SET_CONF_PRIVATE, 0));
        }
    }

    private void setupEventHandlers() {
        // Registration comes first, so every event posted by the steps after it, and later,
        // reaches this activity's handlers.
        registerEventBus();
        initMeetingMenuListener();
        initMeetingLayoutMode();
        initHeadsetIntentAction();
        initContentClickListener();
        syncMineDeviceInfoToOthers();
        setupMicrophoneEventListener();
    }

    /**
     * Shared by the microphone listener and the nav bar touch listener. An ACTION_DOWN on either
     * one overwrites them.
     */
    private float touchDownX, touchDownY;
    /**
     * Static copy of the touch-speaking setting, reloaded by handleTouchSpeakingChanged. When it
     * is false, touches on the microphone do nothing and the audio flag keeps its value.
     */
    private static boolean touchPermission;
    private void setupMicrophoneEventListener()
    {
        microphoneView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // In touch mode, pressing the microphone records the press point and
                        // starts sending audio.
                        if (touchPermission) {
                            touchDownX = event.getX();
                            touchDownY = event.getY();
                            setMicroPhoneWorkingState();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchPermission) {
                            // Moving 100 pixels or more on either axis stops sending. A press at
                            // (50, 50) dragged to (160, 60) gives dx 110 and stops; dragged to
                            // (140, 130) it gives dx 90 and dy 80, so talking goes on.
                            boolean whetherStop = (Math.abs(touchDownX - event.getX()) >= 100) ||
                                    (Math.abs(touchDownY - event.getY()) >= 100);
                            if (whetherStop) {
                                setMicroPhoneNormalState();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (touchPermission) {
                            setMicroPhoneNormalState();
                        }
                        break;
                    default:
                        break;
                }
                // Returning true consumes every event, so the view's own click handling never
                // receives them.
                return true;
            }
        });
        // Applies the stored setting once at start.
        handleTouchSpeakingChanged(true);
    }

    private void handleTouchSpeakingChanged(boolean init) {
        // With touch speaking on, the microphone waits idle until it is pressed. With it off, the
        // send flag is set at once and audio is sent continuously.
        touchPermission = FMUtil.getTouchSpeakingValue(this);
        if (touchPermission) {
            setMicroPhoneNormalState();
        } else {
            setMicroPhoneWorkingState();
        }
    }

    private void setMicroPhoneNormalState() {
        // Only clears the shared send flag and switches the icon and label. No stream is stopped
        // here.
        FMAudioContext.whetherSendAudio = false;
        micphoneImage.setImageResource(R.mipmap.microphone_128_normal);
        micphoneTouchText.setText("按住说话");
    }

    private void setMicroPhoneWorkingState() {
        // A 50 ms vibration marks the start of talking. It also happens when touch speaking is
        // switched off, because that path calls this method too.
        TipHelper.Vibrate(MeetingRoomActivity.this, 50);
        FMAudioContext.whetherSendAudio = true;
        micphoneImage.setImageResource(R.mipmap.microphone_128_selected);
        micphoneTouchText.setText("正在说话");
    }

    /* make user can double click on screen to switch mode */
    long [] mHits = new long[2];
    private void initContentClickListener() {

        contentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //每次点击时，数组向前移动一位
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                //为数组最后一位赋值
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // After the shift, mHits[0] is the previous click. Clicks at 1000 and 1300 ms give
                // 1000 > 1300 - 500 = 800, so this is a double click and the normal layout comes
                // back. A second click 600 ms later counts as a single click.
                if (mHits[0] > (SystemClock.uptimeMillis() - 500)) {
                    resetNormalScreenLayout();
                } else {
                    // In full screen a single click changes nothing; only a double click leaves
                    // full screen.
                    if (videoFragment.isFullScreen()) return;
                    // A single tap reported by contentFrame sets this flag, so the click that
                    // follows hides the menu rather than toggling it.
                    if (hiddenMenuTag) {
                        layoutMenu.setVisibility(View.GONE);
                        hiddenMenuTag = false;
                        return;
                    }
                    boolean isVisibleMenu = layoutMenu.getVisibility() == View.VISIBLE;
                    if (isVisibleMenu) {
                        layoutMenu.setVisibility(View.GONE);
                    } else {
                        layoutMenu.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Registered in initHeadsetIntentAction and unregistered in onDestroy. It receives headset
     * plug and unplug broadcasts while this activity is alive.
     */
    private HeadSetReceiver headSetReceiver = new HeadSetReceiver();
    private void initHeadsetIntentAction() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headSetReceiver, intentFilter);
    }

    private void syncMineDeviceInfoToOthers() {
        // Posted with no payload, after registration has already run.
        HcsEvent event = new HcsEvent(Events.HAS_UPDATED_DEVICE, null);
        EventBus.getDefault().post(event);
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void initMeetingMenuListener() {
        navBar.setmButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button tag must be an Integer. Tag 101 quits the conference, and every other
                // tag enters full screen.
                int eventId = (int) view.getTag();
                if (eventId == 101) {
                    // 退出会议
                    prepareToQuitConference();
                } else {
                    handleFullScreenLayout();
                }
            }
        });

        navBar.setmButtonTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Always-on audio (touch speaking off) is left alone by the nav bar.
                if (!touchPermission) return false;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // This writes the same touchDownX/touchDownY fields as the microphone
                        // listener, and both listeners set the shared
                        // FMAudioContext.whetherSendAudio flag: a nav bar press is no talk.
                        touchDownX = motionEvent.getX();
                        touchDownY = motionEvent.getY();
                        Log.w("MeetingController", ">>>>>>> ACTION_DOWN");
                        FMAudioContext.whetherSendAudio = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Unlike the microphone's fixed 100 pixel rule, movement here is measured
                        // against the system touch slop, the distance at which a touch counts as a
                        // scroll.
                        boolean isScrolled = (Math.abs(touchDownX - motionEvent.getX()) >= ViewConfiguration.get(getApplicationContext()).getScaledTouchSlop()) ||
                                (Math.abs(touchDownY - motionEvent.getY()) >= ViewConfiguration.get(getApplicationContext()).getScaledTouchSlop());
                        if (isScrolled) {
                            Log.w("MeetingController", ">>>>>>> ACTION_SCROLL");
                            FMAudioContext.whetherSendAudio = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        FMAudioContext.whetherSendAudio = false;
                        Log.w("MeetingController", ">>>>>>> ACTION_UP");
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own click handling
                // can still reach the click listener above.
                return false;
            }
        });

        // Menu item clicks go directly to menuPresenter.
        meetingMenu.setMenuItemClickListener(menuPresenter);
    }

    // init meeting layout mode && synchronize other's mode
    private void initMeetingLayoutMode() {
        MeetingContext context = (MeetingContext) getIntent().getSerializableExtra("meetingContext");
        final byte mainDisplay = context.getbMainDisplay();
        boolean showData = mainDisplay == 4;
        // For main display 4, a new thread waits 32 ms and then hands the sync to the main thread,
        // since it changes views. An interrupt is only logged, and the sync still runs. Every other
        // value is applied at once on the calling thread.
        if (showData) {
            // 延迟一帧执行回调
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(32);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() { public void run() { meetingMenu.handleMainDisplaySync(mainDisplay); } });
                }
            }).start();
        } else {
            meetingMenu.handleMainDisplaySync(mainDisplay);
        }
        // The screen type from the same context is applied to both the layout menu buttons and the
        // video fragment. A later NOTIFY_TRANSMIT_LAYOUT event updates the same pair.
        layoutMenu.updateButtonImageStatusByLayout(context.getbScreenType());
        videoFragment.onChangeToScreenType(context.getbScreenType());
    }

    private void handleFullScreenLayout() {
        // Full screen hides all three menus and tells the video fragment. If this user is the
        // leader, the new layout is then sent to the others.
        meetingMenu.setVisibility(View.GONE);
        navBar.setVisibility(View.GONE);
        layoutMenu.setVisibility(View.GONE);
        videoFragment.setFullScreen(true);
        sync_changeUserPageInMainDisplay();
    }

    private void resetNormalScreenLayout() {
        // Reverses handleFullScreenLayout, except that the layout menu stays hidden until the next
        // single click shows it.
        layoutMenu.setVisibility(View.GONE);
        meetingMenu.setVisibility(View.VISIBLE);
        navBar.setVisibility(View.VISIBLE);
        videoFragment.setFullScreen(false);
        sync_changeUserPageInMainDisplay();
    }

    // prepare to do something when a quiting meeting event occurs!
    private void prepareToQuitConference() {
        if (quit_dialog==null) {
            quit_dialog = new QuitConferenceDialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        }
        // The listener is set again before every show, so the confirm and cancel callbacks always
        // reach this activity.
        quit_dialog.setDialogClickListener(this);
        quit_dialog.show();
    }

    public void quitConfrence() {
        Log.w(Global.TAG, ">>> 默默的退出会议室。");
        // hasQuit is set before finish() so that the onStop that follows does not call
        // quitConfrence again. Without it the streams would be freed twice.
        hasQuit = true;
        // Streams are freed before finish(), so they are released before onStop and onDestroy run.
        audioPresenter.freeAudioAndVideoStream();
        finish();
    }

    // refresh the dialogs that list the people in the conference
    private void shouldUpdateDialogDatasource() {
        // All three people lists are refreshed after each sign-in and logout, so they match the
        // current attendees.
        chat_dialog.handleUserInfoChanged();
        joinSessionAccountDialog.refreshDataOnTime();
        abandon_broadcast_dialog.refreshDataOnTime();
    }

    // handle new user signIN coming then to sync window
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewUserLogintEventHandle(HcsEvent event) {
        // On logout, each device row of the leaving user is signed out of audioPresenter by media
        // id and then deleted. After that the user row is removed, and only then are the nav bar
        // and dialogs refreshed. A user with no devices skips the loop.
        if (event.id == Events.EVENT_USER_LOGOUT) {
            // EventBus delivers every HcsEvent to each HcsEvent subscriber in this class, so each
            // one filters by id. Here the payload is a boxed Short for logout and a UserModel for
            // sign-in.
            short uid = (short) event.bundle;

            DeviceDaoHelper deviceDaoHelper = new DeviceDaoHelper(this);
            List<DeviceModel> selectItems = deviceDaoHelper.selectDeviceByUserId(uid);
            for (DeviceModel deviceModel : selectItems) {
                audioPresenter.handleDeviceSignOut(deviceModel.getwMediaID());
                deviceDaoHelper.deleteDevice(deviceModel);
            }

            UserDaoHelper userDaoHelper = new UserDaoHelper(this);
            userDaoHelper.deleteUserById(uid);

            meetingPresenter.udpateConferencePeopleOn(navBar);
            shouldUpdateDialogDatasource();
        } else if (event.id == Events.NOTIFY_NEW_USER_SIGNIN) {
            UserModel userModel = (UserModel) event.bundle;
            audioPresenter.handleNewUserSignIN(userModel);

            meetingPresenter.udpateConferencePeopleOn(navBar);
            shouldUpdateDialogDatasource();
        }
    }

    // 请求接收或停止接收视频窗口的事件响应
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void prepareToReceiveOthersVideo(AvsEvent event) {
        // A video response and an audio response lead to the same receive-stream packet.
        if (event.id == Events.RESPONSE_RECV_VIDEO || event.id == Events.RESPONSE_RECV_AUDIO) {
            audioPresenter.sendReceiveStreamPacket();
        } else if (event.id == Events.VIDEO_SELECT_EVENT) {
            DeviceModel deviceModel = (DeviceModel) event.bundle;
            audioPresenter.handleVideoSelect(deviceModel);
        } else if (event.id == Events.NOTIFY_VIDEO_BROADCAST) {
            NotifyBroadcastPacket packet = (NotifyBroadcastPacket) event.bundle;
            audioPresenter.handleBroadcastVideo(packet);
        } else if (event.id == Events.NOTIFY_VIDEO_SYNC) {
            // The payload must be a list of Short user ids. The cast is unchecked, so a wrong
            // element type would only fail when an element is read.
            ArrayList<Short> userIds = (ArrayList<Short>) event.bundle;
            audioPresenter.handleToSyncVideos(userIds);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleToReceiveLayout( HcsEvent event) {
        if (event.id == Events.NOTIFY_TRANSMIT_LAYOUT) {
            // A layout from another participant updates both the layout menu buttons and the video
            // fragment.
            final byte screenType = (byte) event.bundle;
            layoutMenu.updateButtonImageStatusByLayout(screenType);
            videoFragment.onChangeToScreenType(screenType);
        } else if (event.id == Events.NOTIFY_MAINDISPLAY_SYNC) {
            final byte mainDisplay = (byte) event.bundle;
            meetingMenu.handleMainDisplaySync(mainDisplay);
        } else if (event.id == Events.SHOULD_TRANSMIT_LAYOUT) {
            // This sends the local layout without checking Global.isLeader, unlike
            // whetherShouldSendLayoutToOthers.
            meetingPresenter.prepareToSendMineLayoutToOthers();
        }
    }

    // 接收用户说话状态改变的消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSpeekingStatusChanged(AvsEvent event) {
        if (event.id == Events.SELF_SPEEKSTATUS_CHANGED) {
            byte speekStatus = (byte) event.bundle;
            meetingMenu.updateSpeekButtonStatus(speekStatus);
            // The speak button reflects every status, but the microphone view is shown only while
            // the status equals SPEEKSTATUS_ACTIVE.
            boolean visible = speekStatus == Macros.SPEEKSTATUS_ACTIVE;
            microphoneView.setVisibility(visible?View.VISIBLE:View.GONE);
        } else if (event.id == Events.OTHER_SPEEKSTATUS_CHANGED) {
            NotifySpeekStatusPacket packet = (NotifySpeekStatusPacket) event.bundle;
            audioPresenter.handleSpeekStatusChanged(packet);
        } else if (event.id == Events.JOIN_AUDIO_VOICE_CHANGED) {
            // 及时音量强度改变
            VoiceSignal voiceSignal = (VoiceSignal) event.bundle;
            joinSessionAccountDialog.updateVoiceStatusOfDesignatedUser(voiceSignal);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserHasToUpdatedDeviceInfo(HcsEvent event) {
        if (event.id == Events.NOTIFY_USER_DEVICE_UPDATED) {
            UpdateDevicePacket packet = (UpdateDevicePacket) event.bundle;
            meetingPresenter.updateOtherUserDeviceInfo(packet);
            abandon_broadcast_dialog.updateDatasource();
            joinSessionAccountDialog.refreshDataOnTime();
        } else if (event.id == Events.JOIN_SPEAKING_STATUS_UPDATED) {
            joinSessionAccountDialog.refreshDataOnTime();
        } else if (event.id == Events.JOIN_BEYOND_MAX_VIDEO_SHOWING) {
            DeviceModel eventDevice = (DeviceModel) event.bundle;
            // For a device with several videos, only that device is refreshed in the dialog.
            // Otherwise the whole list reloads.
            if (eventDevice.getBHasMultiVideo()) {
                joinSessionAccountDialog.refreshDeviceDataAjax(eventDevice);
            } else {
                joinSessionAccountDialog.refreshDataOnTime();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLeaderStatusChanged(HcsEvent event) {
        if (event.id == Events.NOTIFY_LEADING_STATUS_UPDATED) {
            NotifyLeaderStatusPacket packet = (NotifyLeaderStatusPacket) event.bundle;
            meetingPresenter.handleLeaderStatusChanged(packet);
        }
    }

    // 接收新的消息接收到的通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReceivedNewMessage(HcsEvent event) {
        if (event.id == Events.TRANSMIT_CHATTING_MESSAGE) {
            byte[] bytes = (byte[]) event.bundle;
            meetingPresenter.hasReceivedNewMessage(bytes);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFileSelected( WbsEvent event ) {
        if (event.id == Events.FILE_SELECT_EVENT) {
            // The file list closes first. The chosen file is then sent to the others before it is
            // set on the local whiteboard.
            file_data_dialog.dismiss();
            FileModel fileModel = (FileModel) event.bundle;
            whiteBoardFragment.sync_transmitWhiteView(fileModel);
            whiteBoardFragment.setFileModel(fileModel);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSingleFileReceived( WbsEvent event ) {
        if (event.id == Events.HAS_RECEIVED_NEW_FILE) {
            FileDataDTO fileDataDTO = (FileDataDTO) event.bundle;
            whiteBoardFragment.onReceivedNewFile(fileDataDTO);
        } else if (event.id == Events.IMAGE_WROTE_SUCCEED) {
            // The payload is the index of the image whose data was written, passed on to the
            // whiteboard unchanged.
            int index = (int) event.bundle;
            whiteBoardFragment.updateImageDataAt(index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWhiteBoardSyncEvent(WbsEvent event) {
        // The payload type depends on the id: a FileModel for create and active, a
        // WhiteBoardViewPage for a page update, and none for a refresh.
        if (event.id == Events.WB_CREATE_VIEW) {
            FileModel fileModel = (FileModel) event.bundle;
            whiteBoardFragment.handleCreateNewWhiteView(fileModel);
        } else if (event.id == Events.WB_ACTIVE_VIEW) {
            FileModel fileModel = (FileModel) event.bundle;
            whiteBoardFragment.handleActiveWhiteView(fileModel);
        } else if (event.id == Events.WB_UPDATE_VIEW_PAGE) {
            WhiteBoardViewPage whiteBoardViewPage = (WhiteBoardViewPage) event.bundle;
            whiteBoardFragment.handleUpdateViewPage(whiteBoardViewPage);
        } else if (event.id == Events.WB_REFRESH_FILES) {
            whiteBoardFragment.handleRefreshFileLists();
        }
    }

    //  updateByteRate of Mode otherInfo
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdatedVideoByteRate(BusinessEvent event) {
        if (event.id == Events.VIDEO_BYTERATE_CHANGED) {
            int byteRate = (int) event.bundle;
            audioPresenter.updateByteRate(byteRate);
        } else if (event.id == Events.PIP_EXCHANGE_WINDOW) {
            audioPresenter.whetherExchangeWindows();
        } else if (event.id == Events.AI_SCREEN_LAYOUT) {
            int videoCount = (int) event.bundle;
            handleAIScreenLayout(videoCount);
        } else if (event.id == Events.HAS_BEEN_KICKED_IN_CONFERENCE) {
            // After the toast, this runs the same quit path as the exit button, and hasQuit keeps
            // onStop from quitting again.
            FMUtil.makeToast(this, "很遗憾，您已被劝退");
            quitConfrence();
        } else if (event.id == Events.EXCEPTION_MSG_NOTIFY) {
            String msg = (String) event.bundle;
            FMUtil.makeToast(this, msg);
        } else if (event.id == Events.HAS_TO_SWAP_WINDOW) {
            // 只有在本地能够用作canvas 视频显示时，才允许对视频
            if (isVideoWindow) {
                Bundle extras = (Bundle) event.bundle;
                int oneWindowIndex = extras.getInt("oneWindowIndex");
                int twoWindowIndex = extras.getInt("twoWindowIndex");
                audioPresenter.swapWindowBetween(oneWindowIndex, twoWindowIndex);
                // After a swap, the leader sends its layout again so the others follow it.
                whetherShouldSendLayoutToOthers();
            }
        } else if (event.id == Events.TOUCH_SPEAKING_CHANGED) {
            boolean isOpen = (boolean) event.bundle;
            // handleTouchSpeakingChanged rereads the stored setting and resets the microphone to
            // match it.
            handleTouchSpeakingChanged(isOpen);
        }
    }

    /**
     * Maps the video count to a screen type: 1 gives 0, 2 gives 11, and 3 or more gives 1. Zero or a
     * negative count changes nothing and sends nothing.
     */
    public void handleAIScreenLayout(int videoCount) {
        if (videoCount == 1) {
            layoutMenu.updateButtonImageStatusByLayout(Macros.ONESCRENNTYPE);
            videoFragment.onChangeToScreenType(Macros.ONESCRENNTYPE);
            // Each branch ends by letting the leader share the new layout with the others.
            whetherShouldSendLayoutToOthers();
        } else if (videoCount == 2) {
            layoutMenu.updateButtonImageStatusByLayout(Macros.TWOSCRENNTYPE);
            videoFragment.onChangeToScreenType(Macros.TWOSCRENNTYPE);
            whetherShouldSendLayoutToOthers();
        } else if (videoCount >= 3) {
            layoutMenu.updateButtonImageStatusByLayout(Macros.THREESCRENNTYPE);
            videoFragment.onChangeToScreenType(Macros.THREESCRENNTYPE);
            whetherShouldSendLayoutToOthers();
        }
    }

    @Override
    public void onBackPressed() {
        // 弹出退出会议确认对话框
        prepareToQuitConference();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen by any route (home, another activity on top) quits the conference
        // unless quitConfrence already ran. QUIT_CONFERENCE_EVENT is posted on every stop either way.
        if (!hasQuit) {
            quitConfrence();
        }
        EventBus.getDefault().post(new HcsEvent(Events.QUIT_CONFERENCE_EVENT, null));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This activity stays subscribed between onStop and onDestroy, so it still receives events
        // in that gap, including the quit event it posts itself.
        EventBus.getDefault().unregister(this);
        if (headSetReceiver != null) {
            unregisterReceiver(headSetReceiver);
        }
        // Open dialogs are dismissed before the presenters are unbound from this activity.
        menuPresenter.dismissDialogWhichIsShowing();
        audioPresenter.unbindActivity();
        menuPresenter.unbindActivity();
        if (quit_dialog != null && quit_dialog.isShowing()) {
            quit_dialog.dismiss();
        }
    }

    @Override
    public void onConfirmButtonClick(View view) {
        // The dialog is dismissed before quitting, so it is not left showing over a finishing
        // activity.
        quit_dialog.dismiss();
        quitConfrence();
    }

    @Override
    public void onCancelButtonClick(View view) {
        quit_dialog.dismiss();
    }

    public void prepareToOpenChattingDialog() {
        // Opening the chat hides the unread badge and resets the presenter's count to 0 before the
        // list is refreshed.
        chat_dialog.show();
        meetingMenu.hideMessageCount();
        meetingPresenter.messageCount = 0;
        chat_dialog.refreshDataOnTime();
    }

    public void prepareToOpenVideoSelectDialog() {
        // Video selection opens only while isVideoWindow is true, and the layout menu is hidden
        // first.
        if (isVideoWindow) {
            layoutMenu.setVisibility(View.GONE);
            joinSessionAccountDialog.show();
        }
    }

    public void prepareToOpenSettingDialog() {
        setting_dialog.show();
    }

    public void prepareToOpenPrivacyDialog() {
        // Does nothing while the privacy dialog has not been created.
        if (privacyDialog == null) return;
        privacyDialog.show();
    }

    public void hideLayoutMenuOnTime() {
        layoutMenu.setVisibility(View.GONE);
    }

    public void whetherShouldSendLayoutToOthers() {
        // Only the leader sends its layout. Other participants receive layouts through
        // NOTIFY_TRANSMIT_LAYOUT.
        if (Global.isLeader) {
            meetingPresenter.prepareToSendMineLayoutToOthers();
        }
    }

    public void prepareToOpenBroadcastVideoDialog() {
        abandon_broadcast_dialog.show();
        abandon_broadcast_dialog.refreshDataOnTime();
    }

    public void prepareToShowFileDataDialog() {
        file_data_dialog.show();
    }

    @Override
    public void onFrameSingleTapClick(View view) {
        // Only raises the flag. The click listener in initContentClickListener acts on it at the
        // next click.
        hiddenMenuTag = true;
    }

    @Override
    public void onFrameDoubleTapClick(View view) {

    }

    public MeetingMenu getMeetingMenu() {
        return meetingMenu;
    }

    public void changeLayoutMenuButton() {
        // Updates the layout menu's video select button from the static isVideoWindow.
        layoutMenu.updateVideoSelectButton(isVideoWindow);
    }

    public void sync_changeUserPageInMainDisplay() {
        // Runs the same leader-only send as whetherShouldSendLayoutToOthers. It is called after
        // each full screen change.
        if (Global.isLeader) {
            meetingPresenter.prepareToSendMineLayoutToOthers();
        }
    }

    public void updateMessageCountAtMenu(int msg_count, boolean showDot) {
        meetingMenu.updateMessageCount(msg_count, showDot);
    }

    /**
     * These views are used from setupAudioAndVideoSession and setupEventHandlers onward without
     * null checks, so they must be set by the time onCreate reaches those steps.
     */
    CustomFrameLayout contentFrame;
    MeetingRoomNavBar navBar;
    MeetingMenu meetingMenu;
    ScreenLayoutMenu layoutMenu;
    MicrophoneView microphoneView;
    ImageView micphoneImage;
    TextView micphoneTouchText;
}
