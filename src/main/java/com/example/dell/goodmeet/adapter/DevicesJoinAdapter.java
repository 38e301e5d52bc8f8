/*
 * Backs the popup list of one user's devices, with each row showing the device name and a
 * single-camera video icon. The list starts empty and is supplied through setDataSource. Tapping a
 * row's icon flips that device's open-video flag, redraws the icon, reports AccountJoinAdapter's
 * JOIN_VIDEO_REQUEST or JOIN_VIDEO_GIVEUP through OnPopItemClickListener, and then saves the
 * device via DeviceDaoHelper.
 */
package com.example.dell.goodmeet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.models.core.DeviceModel;
import com.example.dell.goodmeet.tools.DeviceDaoHelper;

import java.util.ArrayList;
import java.util.List;

public class DevicesJoinAdapter extends RecyclerView.Adapter {
	private Context mContext;
	private List<DeviceModel> dataSource;
	private DeviceDaoHelper deviceDaoHelper;
	private OnPopItemClickListener popItemClickListener;

	public DevicesJoinAdapter(Context mContext) {
		this.mContext = mContext;
		this.dataSource = new ArrayList<>();
		this.deviceDaoHelper = new DeviceDaoHelper(mContext);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_join_devices_select, null);
		return new DeviceViewHodler(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final DeviceModel deviceModel = dataSource.get(position);
		final DeviceViewHodler vh = (DeviceViewHodler) holder;
		vh.deviceName.setText(deviceModel.getSzMediaName());

		updateVideoImageOnTime(vh, deviceModel.getIsOpenVideo());
		vh.videoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a registered listener a tap changes nothing, neither the flag nor the
				// database.
				if (popItemClickListener != null) {
					deviceModel.setIsOpenVideo(!deviceModel.getIsOpenVideo());
					// Example: a closed device becomes open, giving JOIN_VIDEO_REQUEST; tapping it
					// again gives JOIN_VIDEO_GIVEUP.
					int stateType = deviceModel.getIsOpenVideo() ? AccountJoinAdapter.JOIN_VIDEO_REQUEST : AccountJoinAdapter.JOIN_VIDEO_GIVEUP;
					updateVideoImageOnTime(vh, deviceModel.getIsOpenVideo());
					popItemClickListener.onPopItemClick(deviceModel, stateType);
					// dao 还要把数据更新到数据库去
					deviceDaoHelper.updateDevice(deviceModel);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return this.dataSource.size();
	}

	/**
	 * A null argument empties the shown rows; otherwise the adapter keeps a reference to the
	 * caller's list rather than a copy, so later edits to that list appear at the next notify.
	 */
	public void setDataSource(List<DeviceModel> dataSource) {
		if (dataSource == null){
			this.dataSource.clear();
			notifyDataSetChanged();
			return;
		}
		this.dataSource = dataSource;
		notifyDataSetChanged();
	}

	private void updateVideoImageOnTime(DeviceViewHodler vh, boolean isOpenVideo) {
		if (isOpenVideo){
			vh.videoImage.setImageResource(R.mipmap.join_single_video_on);
		}else {
			vh.videoImage.setImageResource(R.mipmap.join_single_video_down);
		}
	}

	public void setPopItemClickListener(OnPopItemClickListener popItemClickListener) {
		this.popItemClickListener = popItemClickListener;
	}

	public interface OnPopItemClickListener{
		void onPopItemClick(DeviceModel deviceModel, int stateType);
	}

	public class DeviceViewHodler extends RecyclerView.ViewHolder{
		@BindView(R.id.item_devices_name)
		TextView deviceName;

		@BindView(R.id.item_device_video)
		ImageView videoImage;

		private DeviceViewHodler(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

	}
}
