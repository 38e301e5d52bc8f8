/*
 * Shows the presenter a list of devices in a dialog. Tapping one marks it as broadcast or not,
 * following its video switch, and posts two EventBus events: one carries the device for the
 * broadcast change, the other asks for the current layout to be sent. DeviceSelectAdapter loads
 * and refreshes the device list itself.
 */
package com.example.dell.goodmeet.views;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.adapter.DeviceSelectAdapter;
import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.event.BusinessEvent;
import com.example.dell.goodmeet.event.HcsEvent;
import com.example.dell.goodmeet.models.core.DeviceModel;

import org.greenrobot.eventbus.EventBus;

/**
 * 广播视频：主讲人选择要广播给所有人的设备
 */
public class AbandonBroadcastDialog extends Dialog implements DeviceSelectAdapter.OnDeviceItemClickListener {

    @BindView(R.id.broadcast_recycler_view)
    RecyclerView recyclerView;

    private DeviceSelectAdapter deviceSelectAdapter;

    public AbandonBroadcastDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Inflated with no parent, so the root element's layout_ attributes are not applied before
        // the view becomes the dialog's content.
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_abandon_broadcast, null);
        setContentView(rootView);

        // Binding has to come before the recycler view is used below, because the field stays null
        // until ButterKnife fills it.
        ButterKnife.bind(this, rootView);

        deviceSelectAdapter = new DeviceSelectAdapter(context);
        deviceSelectAdapter.setDeviceItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(deviceSelectAdapter);
    }

    public void updateDatasource() {
        deviceSelectAdapter.updateDatasource();
    }

    /**
     * Does the same as updateDatasource: both simply reload the adapter's devices.
     */
    public void refreshDataOnTime() {
        deviceSelectAdapter.updateDatasource();
    }

    @Override
    public void onItemClick(DeviceModel deviceModel) {
        // 开关状态即广播与否
        deviceModel.setIsBeenBroadcast(deviceModel.getIsOpenVideo());
        // The device is posted with its flag already set, so subscribers read the new broadcast
        // state from the same object.
        EventBus.getDefault().post(new BusinessEvent(Events.ABANDON_BROADCAST_EVENT, deviceModel));
        // Only the leader opens this dialog: its layout follows the broadcast to the others.
        EventBus.getDefault().post(new HcsEvent(Events.SHOULD_TRANSMIT_LAYOUT, null));
    }
}
