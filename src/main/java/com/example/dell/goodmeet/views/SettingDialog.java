/*
 * A meeting-room settings dialog that turns UI actions into EventBus BusinessEvents or calls on
 * the hosting MeetingRoomActivity. The seek bar snaps to one of five steps and posts the matching
 * video bandwidth. One switch requests or gives up the presenter role, and another toggles
 * hold-to-speak, saving the choice and posting it. The broadcast-video and privacy rows open other
 * dialogs through the activity. Each time the dialog starts, the presenter switch is set from
 * Global.isLeader under a guard flag so that this sync posts no request.
 */
package com.example.dell.goodmeet.views;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.activity.MeetingRoomActivity;
import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.event.BusinessEvent;
import com.example.dell.goodmeet.utils.FMUtil;

import org.greenrobot.eventbus.EventBus;

public class SettingDialog extends Dialog {

    /**
     * Used both as a Context for toasts and preferences and to call activity methods that open the
     * next dialogs.
     */
    private MeetingRoomActivity mContext;

    // 打开时按主讲状态同步开关, 此时不是用户在申请或放弃
    private boolean isSyncingLeaderSwitch = false;

    // 滑块
    @BindView(R.id.seekBar) SeekBar seekBar;

    // 广播视频
    @BindView(R.id.r_broadcastVideo) RelativeLayout r_broadcastVideo;

    // 隐私与安全
    @BindView(R.id.privacyLayout) RelativeLayout privacyLayout;

    // 是否请求为主讲人
    @BindView(R.id.requestLeaderSwitch) Switch requestLeaderSwitch;

    @BindView(R.id.button_saveset) Button button_saveset;

    // 是否启用按键发言
    @BindView(R.id.touchSpeakingSwitch) Switch touchSpeakingSwitch;

    public SettingDialog(Context context, int themeResId) {
        super(context, themeResId);

        // The cast throws a ClassCastException if the dialog is created with any Context other
        // than a MeetingRoomActivity.
        this.mContext = (MeetingRoomActivity)context;

        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_setting_layout, null);
        setContentView(rootView);

        ButterKnife.bind(this, rootView);

        // Listeners are attached after binding, because they dereference the bound views.
        setupEventListeners();
    }

    private void setupEventListeners() {
        // 滑块
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 拖动结束后将进度对齐到档位并换算带宽
                int progress = seekBar.getProgress();
                // Fallback only; one of the five mutually exclusive ranges below always overwrites
                // it.
                int bandwidth = 256;

                // Snapping: 0–20 goes to 20 (256), 21–40 to 40 (384), 41–60 to 60 (512), 61–80 to
                // 80 (768), and above 80 to 100 (1024). For example, releasing at 55 snaps the
                // thumb to 60 and chooses 512.
                if(progress <= 20){
                    bandwidth = 256;
                    seekBar.setProgress(20);
                }

                if(progress > 20 && progress <= 40){
                    bandwidth = 384;
                    seekBar.setProgress(40);
                }
                if(progress > 40 && progress <= 60){
                    bandwidth = 512;
                    seekBar.setProgress(60);
                }
                if(progress > 60 && progress <= 80){
                    bandwidth = 768;
                    seekBar.setProgress(80);
                }
                if(progress > 80){
                    bandwidth = 1024;
                    seekBar.setProgress(100);
                }
                //触发event，通知Controller上报调节后的带宽
                BusinessEvent businessEvent = new BusinessEvent(Events.VIDEO_BYTERATE_CHANGED,bandwidth*1024);
                EventBus.getDefault().post(businessEvent);
            }
        });

        // 视频广播
        r_broadcastVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the current leader may open the broadcast dialog; this dialog is dismissed
                // before the activity opens the next one.
                if(Global.isLeader) {
                    // 如果当前用户为主讲 可播放视频广播
                    dismiss();
                    mContext.prepareToOpenBroadcastVideoDialog();
                }else{
                    FMUtil.makeToast(mContext,"请先获取主讲权限哦");
                }
            }
        });

        // 隐私与安全
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.prepareToOpenPrivacyDialog();
            }
        });

        // 是否申请主讲
        requestLeaderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The guard is true only while onStart syncs the switch, so that programmatic
                // change posts nothing.
                if(isSyncingLeaderSwitch) return;
                // Turning the switch on while the conference is in lead mode shows a toast and
                // forces it back off. That setChecked(false) runs this listener again with
                // isChecked false, which takes the else branch and posts REQUEST_LEADER_EVENT with
                // false.
                if(isChecked && Global.conferenceMode == Macros.CONFMODE_LEAD){
                    FMUtil.makeToast(mContext, "该会议室已存在主讲");
                    requestLeaderSwitch.setChecked(false);
                }else{
                    BusinessEvent businessEvent = new BusinessEvent(Events.REQUEST_LEADER_EVENT, isChecked);
                    EventBus.getDefault().post(businessEvent);
                }
            }
        });

        button_saveset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // The saved value is applied before the listener below is attached, so restoring it
        // neither saves it again nor posts an event.
        boolean flag = FMUtil.getTouchSpeakingValue(mContext);
        touchSpeakingSwitch.setChecked(flag);

        // 按住发言开关的事件监听器
        touchSpeakingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                Log.w("SettingController", "您取消了按住发言:"+isChecked);
                // 保存开关状态
                FMUtil.saveTouchSpeakingSwitchValue(mContext,isChecked);
                // 注册event 使能接口即时生效
                BusinessEvent businessEvent = new BusinessEvent(Events.TOUCH_SPEAKING_CHANGED,isChecked);
                EventBus.getDefault().post(businessEvent);

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag wraps setChecked so that the check listener returns early, and the switch
        // reflects the current leader role each time the dialog is shown.
        isSyncingLeaderSwitch = true;
        requestLeaderSwitch.setChecked(Global.isLeader);
        isSyncingLeaderSwitch = false;
    }

}
