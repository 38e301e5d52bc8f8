/*
 * Turns a microphone or video switch tapped in the member list into an EventBus event. Microphone
 * changes post a speaking event for the device's user, and video changes post a video selection
 * event carrying the device itself.
 */
package com.example.dell.goodmeet.presenter;

import com.example.dell.goodmeet.adapter.AccountJoinAdapter;
import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.event.AvsEvent;
import com.example.dell.goodmeet.event.BusinessEvent;
import com.example.dell.goodmeet.models.core.DeviceModel;
import com.example.dell.goodmeet.models.core.UserDTO;

import org.greenrobot.eventbus.EventBus;

/**
 * 人员列表中麦克风与视频开关的处理
 */
public class JoinSessionPresenter {

    public void handleDeviceEvent(DeviceModel device, int stateType) {
        switch (stateType) {
            case AccountJoinAdapter.JOIN_MICRO_REQUEST:
            case AccountJoinAdapter.JOIN_MICRO_GIVEUP:
                // 授予或收回该用户的发言
                UserDTO userDTO = new UserDTO(device.getwUserID(), device.getDwMediaPasswd());
                // Both microphone states share one event. The isGiveup flag tells the receiver
                // whether to take speaking away (true for JOIN_MICRO_GIVEUP) or grant it.
                userDTO.isGiveup = stateType == AccountJoinAdapter.JOIN_MICRO_GIVEUP;
                EventBus.getDefault().post(new BusinessEvent(Events.ABANDON_SPEAKING_EVENT, userDTO));
                break;
            case AccountJoinAdapter.JOIN_VIDEO_REQUEST:
            case AccountJoinAdapter.JOIN_VIDEO_GIVEUP:
                // 打开或关闭该设备的视频
                EventBus.getDefault().post(new AvsEvent(Events.VIDEO_SELECT_EVENT, device));
                break;
            // Any other state type is ignored.
            default:
                break;
        }
    }
}
