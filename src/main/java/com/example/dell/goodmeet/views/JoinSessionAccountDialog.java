/*
 * A participant list dialog that shows session members in a RecyclerView, narrows them by a
 * user-name search box, and draws per-row voice indicators from incoming voice signals. The
 * constructor inflates and binds the layout, then wires the adapter, its click callback and the
 * search listener; row clicks go straight to a JoinSessionPresenter. Voice updates only redraw
 * view holders that are currently laid out and never change the adapter's data. The muteKept flag
 * makes the first mute signal clear every visible speaking mark once, and the next unmuted signal
 * re-arms it.
 */
package com.example.dell.goodmeet.views;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.adapter.AccountJoinAdapter;
import com.example.dell.goodmeet.adapter.AccountJoinAdapter.JoinAccountViewHodler;
import com.example.dell.goodmeet.models.core.DeviceModel;
import com.example.dell.goodmeet.models.core.VoiceSignal;
import com.example.dell.goodmeet.presenter.JoinSessionPresenter;

/**
 * 人员列表
 * 头像 状态 voice状态
 */
public class JoinSessionAccountDialog extends Dialog implements AccountJoinAdapter.OnDeviceClickListener{

    private static final String TAG = "JoinSession";

    @BindView(R.id.join_complete_button)
    Button completeButton;
    @BindView(R.id.join_recycler_view)
    RecyclerView recyclerView;

    private JoinSessionPresenter joinSessionPresenter;

    private AccountJoinAdapter accountJoinAdapter;

    @BindView(R.id.join_search_view)
    CustomSearchView searchView;

    /**
     * True once a mute signal has cleared all speaking marks, so later mute signals skip the full
     * clearing pass; the next signal whose mute tag is false sets it back to false.
     */
    private boolean muteKept = false;

    public JoinSessionAccountDialog(Context context, int themeResId) {
        super(context, themeResId);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_join_session_user, null);
        setContentView(rootView);

        // Binding has to happen before any annotated field is touched below, or completeButton,
        // recyclerView and searchView would still be null.
        ButterKnife.bind(this, rootView);

        // presenter
        joinSessionPresenter = new JoinSessionPresenter();

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭搜索框
                searchView.hideSearchTextFiled();

                dismiss();
            }
        });

        accountJoinAdapter = new AccountJoinAdapter(context);
        accountJoinAdapter.setDeviceClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(accountJoinAdapter);

        setupSearchViewListener();
    }

    private void setupSearchViewListener() {
        searchView.setEditChangeListener(new CustomSearchView.EditChangeListener() {
            @Override
            public void onTextChanged(CharSequence s) {
                // Every keystroke re-filters the adapter's visible set by the typed user name.
                accountJoinAdapter.selectResultSetByUserName(s.toString());
            }
        });
    }

    /**
     * 根据人的ID找到 该用户的声音 更新声音显示, 仅仅刷新显示，不对数据源发生改变
     * @param signal
     */
    public void updateVoiceStatusOfDesignatedUser(VoiceSignal signal) {
        // 根据userID 找到 相应的itemholder
        int index = accountJoinAdapter.getPositionOfDesignatedUser(signal.getUserId());
        // -1 means the user is not in the adapter's current (possibly filtered) data set.
        if(index == -1) {
            // 列表中没有该用户 直接返回 不作显示更新
            return;
        }

        Log.w(TAG, "userID:" + (int) signal.getUserId() + ",voiceStatus:" + signal.isStatus() + ",mute:" + signal.isMuteTag());

        if((signal.isMuteTag() == true) && (muteKept == false)) {
            // 遍历当前的数据集合 去掉所有的 说话标志
            muteKept = true;
            for(int i = 0;i < accountJoinAdapter.getItemCount();i++) {
                // This returns null for rows that are not laid out (for example off screen), and
                // the instanceof check filters those out, so only visible rows are cleared.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if(holder instanceof JoinAccountViewHodler) {
                    JoinAccountViewHodler itemHolder = (JoinAccountViewHodler)holder;
                    accountJoinAdapter.updateMicrophoneVoiceStatus(itemHolder, false);
                }
            }
            Log.w(TAG, ">>> 静音状态列表刷新。");
            // Re-applies the current search text so the list is rebuilt after the clearing pass.
            refreshDataOnTime();
            return;
        }
        // An unmuted signal resets the flag here, so a later mute signal triggers the clearing
        // pass again.
        muteKept = signal.isMuteTag();
        if(muteKept == false) {
            // Only the row of the signalling user is redrawn with the signal's speaking status; if
            // that row is not laid out, the call does nothing.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
            if(holder instanceof JoinAccountViewHodler) {
                JoinAccountViewHodler itemHolder = (JoinAccountViewHodler)holder;
                accountJoinAdapter.updateMicrophoneVoiceStatus(itemHolder, signal.isStatus());
            }
        }

    }

    @Override
    public void dismiss() {
        // Drops focus from the search box before the dialog closes.
        searchView.clearFocus();
        super.dismiss();
    }

    @Override
    public void onItemClick(DeviceModel deviceModel, int stateType) {
        joinSessionPresenter.handleDeviceEvent(deviceModel, stateType);
    }

    /**
     * 刷新数据源
     */
    public void refreshDataOnTime() {
        Log.w(TAG, "data update ok.");
        // Reusing the current search text keeps the user's filter in place while the data is
        // refreshed.
        String userName = searchView.getCurrentSearchText();
        accountJoinAdapter.selectResultSetByUserName(userName);
    }

    /**
     * 刷新会议室与会设备的ajax数据 DeviceModel 视频设备信息
     * @param des
     */
    public void refreshDeviceDataAjax(DeviceModel des) {
        Log.w(TAG, "device ajax data update ok.");
        // The adapter receives the device model as is; this dialog does no filtering or refresh of
        // its own here.
        accountJoinAdapter.updateDeviceDataAjax(des);
    }

}
