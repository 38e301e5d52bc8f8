/*
 * Shows a drop-down popup listing one user's devices, and each row's state change is forwarded to
 * a JoinSessionPresenter. showPopAt records the device id the popup was opened for and shows the
 * list under the anchor. updateDataSource replaces the rows shown.
 */
package com.example.dell.goodmeet.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.dell.goodmeet.adapter.DevicesJoinAdapter;
import com.example.dell.goodmeet.models.core.DeviceModel;
import com.example.dell.goodmeet.presenter.JoinSessionPresenter;

import java.util.List;

/**
 * 多路视频用户的设备弹窗，每行切换一路视频
 */
public class JoinListPopWindow extends PopupWindow implements DevicesJoinAdapter.OnPopItemClickListener {

    private DevicesJoinAdapter devicesJoinAdapter;
    private JoinSessionPresenter joinSessionPresenter;
    /**
     * Stays -1 until showPopAt is first called; getLastDeviceId reads it back.
     */
    private short lastDeviceId = -1;

    public JoinListPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        joinSessionPresenter = new JoinSessionPresenter();
        devicesJoinAdapter = new DevicesJoinAdapter(context);
        devicesJoinAdapter.setPopItemClickListener(this);

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(devicesJoinAdapter);
        setContentView(recyclerView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable lets a touch outside the popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void updateDataSource(List<DeviceModel> dataSource) {
        devicesJoinAdapter.setDataSource(dataSource);
    }

    public void showPopAt(View anchor, short deviceId) {
        lastDeviceId = deviceId;
        showAsDropDown(anchor);
    }

    public short getLastDeviceId() {
        return lastDeviceId;
    }

    // 列表行被复用后，弹窗跟随新的图标
    public void updatePopWindowLocation(View anchor) {
        if (isShowing()) {
            // Width and height of -1 keep the popup's current size while it moves to the new
            // anchor; a popup that is not showing is left alone.
            update(anchor, -1, -1);
        }
    }

    @Override
    public void onPopItemClick(DeviceModel deviceModel, int stateType) {
        // The popup itself changes nothing; the presenter receives the device and the requested
        // state type.
        joinSessionPresenter.handleDeviceEvent(deviceModel, stateType);
    }
}
