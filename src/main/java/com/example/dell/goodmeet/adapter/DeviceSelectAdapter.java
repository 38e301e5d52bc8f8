/*
 * Lists every device stored in the database with its name, a single-camera or multi-camera icon
 * and, for devices that can output video, a switch for opening or closing that device's video. The
 * list is read once in the constructor and again on each updateDatasource call. Tapping the switch
 * flips the device's open-video flag, redraws the switch and passes the device to
 * OnDeviceItemClickListener. The change is not written to the database here.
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

import java.util.List;

public class DeviceSelectAdapter extends RecyclerView.Adapter {
	private Context mContext;
	private List<DeviceModel> deviceList;
	private OnDeviceItemClickListener deviceItemClickListener;

	public DeviceSelectAdapter(Context context) {
		this.mContext = context;
		DeviceDaoHelper deviceDaoHelper = new DeviceDaoHelper(context);
		this.deviceList = deviceDaoHelper.selectAllDevices();
	}

	/**
	 * Creates a fresh DAO helper on each call and replaces the list reference before notifying, so
	 * the rows reflect the devices currently stored.
	 */
	public void updateDatasource(){
		DeviceDaoHelper deviceDaoHelper = new DeviceDaoHelper(mContext);
		this.deviceList = deviceDaoHelper.selectAllDevices();
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_carme_rec, null);
		return new SelectViewHodler(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SelectViewHodler vh = (SelectViewHodler) holder;
		final DeviceModel deviceModel = deviceList.get(position);
		vh.text_deviceName.setText(deviceModel.getSzMediaName());
		if (deviceModel.getBHasMultiVideo() == true){
			vh.imageView_photo.setImageResource(R.mipmap.icon_moretv);
		}else {
			vh.imageView_photo.setImageResource(R.mipmap.icon_uaer);
		}
		// A bHasVideo of 0 hides the switch and any other value shows it; visibility is set in
		// both branches because recycled holders keep state from their previous row.
		if (deviceModel.getbHasVideo() == 0){
			vh.deviceSwitch.setVisibility(View.GONE);
		}else {
			vh.deviceSwitch.setVisibility(View.VISIBLE);
			//设备具备输出能力
			if (deviceModel.isOpenVideo()==true){
				vh.deviceSwitch.setImageResource(R.mipmap.icon_less);
			}else {
				vh.deviceSwitch.setImageResource(R.mipmap.icon_count);
			}
			// Attached only when the switch is visible; a hidden switch is gone from the layout
			// and receives no taps.
			vh.deviceSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener registered, taps are ignored and the flag stays unchanged.
					if (deviceItemClickListener != null){
						ImageView imageView = (ImageView) v;
						deviceModel.setIsOpenVideo(!deviceModel.getIsOpenVideo());
						if (deviceModel.isOpenVideo()==true){
							imageView.setImageResource(R.mipmap.icon_less);
						}else{
							imageView.setImageResource(R.mipmap.icon_count);
						}
						deviceItemClickListener.onItemClick(deviceModel);
					}
				}
			});

		}

	}

	@Override
	public int getItemCount() {
		return this.deviceList.size();
	}

	public void setDeviceItemClickListener(OnDeviceItemClickListener deviceItemClickListener) {
		this.deviceItemClickListener = deviceItemClickListener;
	}
	/**
	 * 回调接口
	 */
	public interface OnDeviceItemClickListener{
		/**
		 * Receives the device after its open-video flag has been flipped.
		 */
		void onItemClick(DeviceModel deviceModel);
	}

	/**
	 * View - Holder 控制
	 */
	public static class SelectViewHodler extends RecyclerView.ViewHolder{
		@BindView(R.id.item_device_photo)
		ImageView imageView_photo;

		@BindView(R.id.item_device_name)
		TextView text_deviceName;

		@BindView(R.id.item_device_switcher)
		ImageView deviceSwitch;

		public SelectViewHodler(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}
}
