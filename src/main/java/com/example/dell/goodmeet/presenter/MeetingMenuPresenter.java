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

    private MeetingRoomActivity weakActivity;
    public MeetingMenuPresenter(Activity activity) {
        super(activity);
        weakActivity = (MeetingRoomActivity)activity;
    }

    //实现IMenuItemClickListener接口按钮点解方法实现
    @Override
    public void onSpeekButtonClick(View v) {
        //发消息给HCS请求说话/停说
        boolean isMicOpen = weakActivity.getMeetingMenu().getSpeakingStatus()==0;

        EventBus.getDefault().post(new HcsEvent(Events.REQUEST_APPLY_FOR_SPEAKING, isMicOpen));
    }

    @Override
    public void onVideoButtonClick(View v) {
        MeetingRoomActivity weakActivity = (MeetingRoomActivity) mContext;
        weakActivity.isVideoWindow = true;
        weakActivity.changeLayoutMenuButton();

        FragmentTransaction transaction = weakActivity.fragmentManager.beginTransaction();
        transaction.hide(weakActivity.whiteBoardFragment);
        transaction.show(weakActivity.videoFragment);
        transaction.commit();
        weakActivity.sync_changeUserPageInMainDisplay();
    }

    @Override
    public void onWhiteBoardButtonClick(View v) {
        MeetingRoomActivity weakActivity = (MeetingRoomActivity)mContext;
        weakActivity.isVideoWindow = false;
        weakActivity.changeLayoutMenuButton();

        FragmentTransaction transaction = weakActivity.fragmentManager.beginTransaction();
        transaction.hide(weakActivity.videoFragment);
        transaction.show(weakActivity.whiteBoardFragment);
        weakActivity.whiteBoardFragment.refreshDataSource();
        transaction.commit();
        weakActivity.sync_changeUserPageInMainDisplay();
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
        setupChattingDialog();
        setupSettingDialog();
        setupBroadcastVideoDialog();
        setupFileDataDialog();
        setupJoinSessionDialog();
        setupPrivacyShowingDialog();
    }

    private void  setupJoinSessionDialog() {
        MeetingRoomActivity weakActivity = this.weakActivity;

        this.weakActivity.joinSessionAccountDialog = new JoinSessionAccountDialog(this.weakActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        WindowManager.LayoutParams layoutParams = this.weakActivity.joinSessionAccountDialog.getWindow().getAttributes();
        layoutParams.width = (int)(Global.SCREEN_WIDTH*0.7);
        layoutParams.height = Global.SCREEN_HEIGHT;
        this.weakActivity.joinSessionAccountDialog.getWindow().setAttributes(layoutParams);
    }
    private void setupFileDataDialog() {
        MeetingRoomActivity weakActivity = this.weakActivity;

        this.weakActivity.file_data_dialog = new FileListDialog(this.weakActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        WindowManager.LayoutParams layoutParams = this.weakActivity.file_data_dialog.getWindow().getAttributes();
        layoutParams.width = (int)(Global.SCREEN_WIDTH*0.8);
        layoutParams.height = Global.SCREEN_HEIGHT;
        this.weakActivity.file_data_dialog.getWindow().setAttributes(layoutParams);
    }

    private void setupBroadcastVideoDialog() {
        MeetingRoomActivity weakActivity = this.weakActivity;

        this.weakActivity.abandon_broadcast_dialog = new AbandonBroadcastDialog(this.weakActivity,
                R.style.Theme_AppCompat_Light_Dialog_Alert);
        WindowManager.LayoutParams layoutParams = this.weakActivity.abandon_broadcast_dialog.getWindow().getAttributes();
        layoutParams.width = (int)(Global.SCREEN_WIDTH*0.65);
        layoutParams.height = Global.SCREEN_HEIGHT;
        this.weakActivity.abandon_broadcast_dialog.getWindow().setAttributes(layoutParams);
    }

    private void setupSettingDialog() {
        MeetingRoomActivity weakActivity = this.weakActivity;

        this.weakActivity.setting_dialog = new SettingDialog(this.weakActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        WindowManager.LayoutParams layoutParams = this.weakActivity.setting_dialog.getWindow().getAttributes();
        layoutParams.width = (int)(Global.SCREEN_WIDTH*0.65);
        layoutParams.height = Global.SCREEN_HEIGHT;
        this.weakActivity.setting_dialog.getWindow().setAttributes(layoutParams);
    }

    private void setupChattingDialog() {
        MeetingRoomActivity weakActivity = this.weakActivity;

        this.weakActivity.chat_dialog = new ChattingDialog(this.weakActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        //设置显示尺寸
        WindowManager.LayoutParams layoutParams = this.weakActivity.chat_dialog.getWindow().getAttributes();
        layoutParams.width = (int)(Global.SCREEN_WIDTH*0.65);
        layoutParams.height = (int)(Global.SCREEN_HEIGHT*0.8);
        this.weakActivity.chat_dialog.getWindow().setAttributes(layoutParams);

        //设置消息发送监听器和要显示的数据源
        this.weakActivity.chat_dialog.setChattingListener(this);
        ArrayList<ChattingModel> list = new ArrayList<>();
        this.weakActivity.chat_dialog.setDatasource(list);
    }



    private void setupPrivacyShowingDialog() {
        MeetingRoomActivity weakActivity = this.weakActivity;

        this.weakActivity.privacyDialog = new FMPrivacyDialog(this.weakActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        //设置显示尺寸
        WindowManager.LayoutParams layoutParams = this.weakActivity.privacyDialog.getWindow().getAttributes();
        layoutParams.width = (int)(Global.SCREEN_WIDTH*0.65);
        layoutParams.height = (int)(Global.SCREEN_HEIGHT*1);
        this.weakActivity.privacyDialog.getWindow().setAttributes(layoutParams);
    }

    //关闭所有正在显示的dialog
    public void dismissDialogWhichIsShowing() {
        dismissDialog(weakActivity.chat_dialog);
        dismissDialog(weakActivity.setting_dialog);
        dismissDialog(weakActivity.abandon_broadcast_dialog);
        dismissDialog(weakActivity.file_data_dialog);
        dismissDialog(weakActivity.joinSessionAccountDialog);
        dismissDialog(weakActivity.privacyDialog);
    }
    private void dismissDialog(Dialog dialog) {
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
        this.weakActivity = null;
        super.unbindActivity();
    }

}
