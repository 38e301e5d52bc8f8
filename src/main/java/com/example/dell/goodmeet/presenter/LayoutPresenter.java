/*
 * Handles the meeting room's layout menu buttons. Each layout button changes the video fragment's
 * screen type, lets the activity decide whether to send the layout to others, and schedules the
 * menu to hide. The auto button picks the type from how many videos are showing. The microphone
 * and speaker buttons flip static flags in FMAudioContext and swap the tapped icon without hiding
 * the menu. The context must be a MeetingRoomActivity, because every handler except those two
 * casts to it.
 */
package com.example.dell.goodmeet.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.activity.MeetingRoomActivity;
import com.example.dell.goodmeet.base.BasePresenter;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.contract.IScreenLayoutClickListener;
import com.example.dell.goodmeet.models.core.FMAudioContext;

/**
 * 视屏布局,视屏与文件切换的动作触发处理
 */

public class LayoutPresenter extends BasePresenter implements IScreenLayoutClickListener {
    public LayoutPresenter(Activity activity) {
        super(activity);
    }


    @Override
    public void onAutoScreenButtonClick(View view){
        MeetingRoomActivity activity = (MeetingRoomActivity)mContext;
        // Example: four showing videos give the three-screen type, and one or none give the
        // single-screen type.
        int watchNum = activity.videoFragment.getCurrentShowingVideoCount();
        byte type = getAIScreenTypeByVideoCount(watchNum);
        activity.videoFragment.onChangeToScreenType(type);
        activity.whetherShouldSendLayoutToOthers();
        activity.hideLayoutMenuOnTime();
    }
    @Override
    public void onThreeScreenButtonClick(View view){
        MeetingRoomActivity activity = (MeetingRoomActivity)mContext;
        activity.videoFragment.onChangeToScreenType(Macros.THREESCRENNTYPE);
        activity.whetherShouldSendLayoutToOthers();
        activity.hideLayoutMenuOnTime();
    }
    @Override
    public void onPipScreenButtonClick(View view){
        MeetingRoomActivity activity = (MeetingRoomActivity)mContext;
        activity.videoFragment.onChangeToScreenType(Macros.PIPSCRENNTYPE);
        activity.whetherShouldSendLayoutToOthers();
        activity.hideLayoutMenuOnTime();
    }
    @Override
    public void onOneScreenButtonClick(View view){
        MeetingRoomActivity activity = (MeetingRoomActivity)mContext;
        activity.videoFragment.onChangeToScreenType(Macros.ONESCRENNTYPE);
        activity.whetherShouldSendLayoutToOthers();
        activity.hideLayoutMenuOnTime();
    }
    @Override
    public void onVideoSelectButtonClick(View view){
        MeetingRoomActivity activity = (MeetingRoomActivity)mContext;
        // isVideoWindow is a static flag on the activity class, not state of this instance.
        if(MeetingRoomActivity.isVideoWindow){
            //视频界面需要弹出选择对象菜单
            activity.prepareToOpenVideoSelectDialog();
        }else {
            //文件界面显示文件内容菜单
            activity.prepareToShowFileDataDialog();
        }
        activity.hideLayoutMenuOnTime();
    }
    @Override
    public void onCameraSelectButtonClick(View view){
        MeetingRoomActivity activity = (MeetingRoomActivity)mContext;
        // Camera switching goes through the activity's audio presenter.
        activity.audioPresenter.switchCameraCaptureDevice();
        activity.hideLayoutMenuOnTime();
    }
    @Override
    public void onMicrophoneEnableButtonClick(View view){
        //开启or关闭麦克风
        FMAudioContext.microphoneEnable = !FMAudioContext.microphoneEnable;
        ImageView iv = (ImageView)view;
        // The flag is flipped first, so the icon shows the state after the tap: icon_listen when
        // the microphone is now on.
        if(FMAudioContext.microphoneEnable){
            iv.setImageResource(R.mipmap.icon_listen);
        }else {
            iv.setImageResource(R.mipmap.icon_listenc);
        }
    }
    @Override
    public void onMuteButtonClick(View view){
        //开启or关闭扬声器
        FMAudioContext.isSilent = !FMAudioContext.isSilent;
        ImageView iv = (ImageView)view;
        // Same order as the microphone: icon_hearc appears once the speaker has just been
        // silenced.
        if(FMAudioContext.isSilent){
            iv.setImageResource(R.mipmap.icon_hearc);
        }else {
            iv.setImageResource(R.mipmap.icon_hear);
        }
    }

    /**
     * Zero and one map to one screen and two to two; every other count, negatives included, maps
     * to three.
     */
    private byte getAIScreenTypeByVideoCount(int count){
        switch (count){
            case 1:
            case 0:
                return Macros.ONESCRENNTYPE;
            case 2:
                return Macros.TWOSCRENNTYPE;
            default:
                return Macros.THREESCRENNTYPE;
        }
    }
}
