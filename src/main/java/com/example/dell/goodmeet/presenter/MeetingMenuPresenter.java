/*
 * Handles the meeting room's menu buttons and sets up the room's dialogs. Speaking requests and
 * outgoing chat messages are posted as HcsEvent objects on the default EventBus. The video and
 * whiteboard buttons swap which fragment the activity shows, and the chat and setting buttons hand
 * off to the activity. setupPresentDialogs creates each dialog in the activity's fields, sized
 * from Global.SCREEN_WIDTH and SCREEN_HEIGHT, and should run before those dialogs are shown or
 * dismissed through dismissDialogWhichIsShowing. unbindActivity drops the activity reference along
 * with the base class binding.
 */
package com.example.dell.goodmeet.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.activity.MeetingRoomActivity;
import com.example.dell.goodmeet.base.BasePresenter;
import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.contract.IChattingMessageListener;
import com.example.dell.goodmeet.contract.IMenuItemClickListener;
import com.example.dell.goodmeet.event.HcsEvent;
import com.example.dell.goodmeet.models.core.ChattingModel;
import com.example.dell.goodmeet.views.AbandonBroadcastDialog;
import com.example.dell.goodmeet.views.ChattingDialog;
import com.example.dell.goodmeet.views.FMPrivacyDialog;
import com.example.dell.goodmeet.views.FileListDialog;
import com.example.dell.goodmeet.views.JoinSessionAccountDialog;
import com.example.dell.goodmeet.views.SettingDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MeetingMenuPresenter extends BasePresenter implements IMenuItemClickListener, IChattingMessageListener {

    /**
     * Same object as mContext, kept already cast so dialog setup and dismissal can reach the
     * activity's dialog fields.
     */
    private MeetingRoomActivity roomActivity;
    public MeetingMenuPresenter(Activity activity) {
        super(activity);
        roomActivity = (MeetingRoomActivity)activity;
    }

    //实现IMenuItemClickListener接口按钮点解方法实现
    @Override
    public void onSpeekButtonClick(View v) {
        //发消息给HCS请求说话/停说
        boolean isMicOpen = roomActivity.getMeetingMenu().getSpeakingStatus()==Macros.SPEEKSTATUS_NONE;

        EventBus.getDefault().post(new HcsEvent(Events.REQUEST_APPLY_FOR_SPEAKING, isMicOpen));
    }

    @Override
    public void onVideoButtonClick(View v) {
        MeetingRoomActivity roomActivity = (MeetingRoomActivity) mContext;
        // The mode flag is set first, ahead of the two activity calls that follow.
        roomActivity.isVideoWindow = true;
        roomActivity.changeLayoutMenuButton();

        // Hides the whiteboard and shows the video fragment in one transaction, so both changes
        // commit together.
        FragmentTransaction transaction = roomActivity.fragmentManager.beginTransaction();
        transaction.hide(roomActivity.whiteBoardFragment);
        transaction.show(roomActivity.videoFragment);
        transaction.commit();
        roomActivity.sync_changeUserPageInMainDisplay();
    }

    @Override
    public void onWhiteBoardButtonClick(View v) {
        MeetingRoomActivity roomActivity = (MeetingRoomActivity)mContext;
        roomActivity.isVideoWindow = false;
        roomActivity.changeLayoutMenuButton();

        FragmentTransaction transaction = roomActivity.fragmentManager.beginTransaction();
        transaction.hide(roomActivity.videoFragment);
        transaction.show(roomActivity.whiteBoardFragment);
        // Whiteboard data is refreshed while the transaction is still open, before commit.
        roomActivity.whiteBoardFragment.refreshDataSource();
        transaction.commit();
        roomActivity.sync_changeUserPageInMainDisplay();
    }

    @Override
    public void onChatButtonClick(View v) {
        ((MeetingRoomActivity)mContext).prepareToOpenChattingDialog();
    }

    @Override
    public void onSettingButtonClick(View v) {
        ((MeetingRoomActivity)mContext).prepareToOpenSettingDialog();
    }

    //为当前的MetingRoomActivity绑定所有的dialog成员初始化
    public void setupPresentDialogs() {
        // Each helper assigns a new dialog to its activity field, so calling this again replaces
        // the earlier instances.
        setupChattingDialog();
        setupSettingDialog();
        setupBroadcastVideoDialog();
        setupFileDataDialog();
        setupJoinSessionDialog();
        setupPrivacyShowingDialog();
    }

    private void  setupJoinSessionDialog() {
        this.roomActivity.joinSessionAccountDialog = new JoinSessionAccountDialog(this.roomActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        WindowManager.LayoutParams layoutParams = this.roomActivity.joinSessionAccountDialog.getWindow().getAttributes();
        // Width is a share of the screen: with a 1920-pixel width, 0.7 gives 1344 pixels. Height
        // spans the whole screen.
        layoutParams.width = (int)(Global.SCREEN_WIDTH*0.7);
        layoutParams.height = Global.SCREEN_HEIGHT;
        this.roomActivity.joinSessionAccountDialog.getWindow().setAttributes(layoutParams);
    }
    private void setupFileDataDialog() {
        this.roomActivity.file_data_dialog = new FileListDialog(this.roomActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        WindowManager.LayoutParams layoutParams = this.roomActivity.file_data_dialog.getWindow().getAttributes();
        // At 0.8 of screen width, this is the widest of the room's dialogs.
        layoutParams.width = (int)(Global.SCREEN_WIDTH*0.8);
        layoutParams.height = Global.SCREEN_HEIGHT;
        this.roomActivity.file_data_dialog.getWindow().setAttributes(layoutParams);
    }

    private void setupBroadcastVideoDialog() {
        this.roomActivity.abandon_broadcast_dialog = new AbandonBroadcastDialog(this.roomActivity,
                R.style.Theme_AppCompat_Light_Dialog_Alert);
        WindowManager.LayoutParams layoutParams = this.roomActivity.abandon_broadcast_dialog.getWindow().getAttributes();
        layoutParams.width = (int)(Global.SCREEN_WIDTH*0.65);
        layoutParams.height = Global.SCREEN_HEIGHT;
        this.roomActivity.abandon_broadcast_dialog.getWindow().setAttributes(layoutParams);
    }

    private void setupSettingDialog() {
        this.roomActivity.setting_dialog = new SettingDialog(this.roomActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        WindowManager.LayoutParams layoutParams = this.roomActivity.setting_dialog.getWindow().getAttributes();
        layoutParams.width = (int)(Global.SCREEN_WIDTH*0.65);
        layoutParams.height = Global.SCREEN_HEIGHT;
        this.roomActivity.setting_dialog.getWindow().setAttributes(layoutParams);
    }

    private void setupChattingDialog() {
        this.roomActivity.chat_dialog = new ChattingDialog(this.roomActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        //设置显示尺寸
        WindowManager.LayoutParams layoutParams = this.roomActivity.chat_dialog.getWindow().getAttributes();
        layoutParams.width = (int)(Global.SCREEN_WIDTH*0.65);
        // Unlike the others, the chat dialog takes 0.8 of screen height; for example, 1080 pixels
        // gives 864.
        layoutParams.height = (int)(Global.SCREEN_HEIGHT*0.8);
        this.roomActivity.chat_dialog.getWindow().setAttributes(layoutParams);

        //设置消息发送监听器和要显示的数据源
        this.roomActivity.chat_dialog.setChattingListener(this);
        // The chat dialog starts with an empty message list.
        ArrayList<ChattingModel> list = new ArrayList<>();
        this.roomActivity.chat_dialog.setDatasource(list);
    }



    private void setupPrivacyShowingDialog() {
        this.roomActivity.privacyDialog = new FMPrivacyDialog(this.roomActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        //设置显示尺寸
        WindowManager.LayoutParams layoutParams = this.roomActivity.privacyDialog.getWindow().getAttributes();
        layoutParams.width = (int)(Global.SCREEN_WIDTH*0.65);
        layoutParams.height = Global.SCREEN_HEIGHT;
        this.roomActivity.privacyDialog.getWindow().setAttributes(layoutParams);
    }

    //关闭所有正在显示的dialog
    public void dismissDialogWhichIsShowing() {
        dismissDialog(roomActivity.chat_dialog);
        dismissDialog(roomActivity.setting_dialog);
        dismissDialog(roomActivity.abandon_broadcast_dialog);
        dismissDialog(roomActivity.file_data_dialog);
        dismissDialog(roomActivity.joinSessionAccountDialog);
        dismissDialog(roomActivity.privacyDialog);
    }
    private void dismissDialog(Dialog dialog) {
        // The null check lets this run before setupPresentDialogs, and dialogs that are not
        // showing are left alone.
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    //实现IChattingMessageListener接口（发送消息回调）
    @Override
    public void sendMeassage(ChattingModel chattingModel) {
        //通过EventBus发送群聊消息
        EventBus.getDefault().post(new HcsEvent(Events.SEND_CHATTING_MESSAGE,chattingModel));
    }

    @Override
    public void unbindActivity() {
        // Dialog setup, dismissal and the speak button read this field, so they are not meant to
        // run after unbinding.
        this.roomActivity = null;
        super.unbindActivity();
    }

}
