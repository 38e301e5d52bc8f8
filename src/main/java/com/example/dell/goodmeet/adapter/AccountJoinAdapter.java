/*
 * Feeds a RecyclerView with one row per meeting participant, showing the participant's role,
 * microphone state and video state, and lets the leader toggle them. Users come from UserDaoHelper
 * and devices from DeviceDaoHelper. Each rebuild fills deviceShowMap with every user's devices and
 * showingDataSource with the rows shown, then moves the local user's row to the top. Clicks flip
 * flags on the row's DeviceModel, redraw the icon, report a JOIN_* state type through
 * OnDeviceClickListener and write the change back to the database, while users with several
 * cameras get a JoinListPopWindow listing their devices instead of a direct toggle.
 */
package com.example.dell.goodmeet.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.models.core.DeviceModel;
import com.example.dell.goodmeet.models.core.UserModel;
import com.example.dell.goodmeet.tools.DeviceDaoHelper;
import com.example.dell.goodmeet.tools.UserDaoHelper;
import com.example.dell.goodmeet.utils.FMUtil;
import com.example.dell.goodmeet.views.JoinListPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountJoinAdapter extends RecyclerView.Adapter {
	private static final String TAG = "AccountJoinAdapter";

	/**
	 * State types handed to OnDeviceClickListener.onItemClick; DevicesJoinAdapter reports its
	 * video toggles with the same two video values.
	 */
	public static final int JOIN_MICRO_REQUEST = 0;
	public static final int JOIN_MICRO_GIVEUP = 1;
	public static final int JOIN_VIDEO_REQUEST = 2;
	public static final int JOIN_VIDEO_GIVEUP = 3;


	private Context mContext;
	private DeviceDaoHelper deviceDaoHelper;
	private UserDaoHelper userDaoHelper;
	private List<UserModel> dataSource;
	/**
	 * Keyed by user ID and holding all stored devices of that user; the multi-camera popup and the
	 * multi-camera icon both read from it.
	 */
	private HashMap<Short, List<DeviceModel>> deviceShowMap;

	/**
	 * The rows actually displayed, at most one device per user, so its order decides row
	 * positions.
	 */
	private List<DeviceModel> showingDataSource;
	private JoinListPopWindow join_popupMenu;
	private OnDeviceClickListener deviceClickListener;

	/**
	 * The constructor queries the database right away and builds the row list, so the adapter
	 * already has rows when it is attached.
	 */
	public AccountJoinAdapter(Context context) {
		this.mContext = context;
		this.userDaoHelper = new UserDaoHelper(context);
		this.deviceDaoHelper = new DeviceDaoHelper(context);
		this.dataSource = userDaoHelper.selectAllUsers();
		this.deviceShowMap = new HashMap<>();
		this.showingDataSource = new ArrayList<DeviceModel>();
		initShowingDataSourceFirstTime();
		this.join_popupMenu = new JoinListPopWindow(mContext, null);
	}

	// 这里将多路保存在map里，添加单路直接显示设备列表即可  需要用user映射
	private void initShowingDataSourceFirstTime(){
		// For each user, stores the user's full device list in the map and adds one device, looked
		// up by ID with the user's ID, as that user's row; a user with no such device gets no row.
		// Callers must clear both collections first, because entries are only ever added.
		for (UserModel userModel : dataSource) {
			List<DeviceModel> deviceMapList = deviceDaoHelper.selectDeviceByUserId(userModel.getwUserID());
			if (deviceMapList != null){
				deviceShowMap.put(userModel.getwUserID(), deviceMapList);
			}
			DeviceModel deviceModel = deviceDaoHelper.selectDeviceById(userModel.getWUserID());
			if (deviceModel != null){
				showingDataSource.add(deviceModel);
			}
		}
		// Runs after every row is added, so the swap sees the final list.
		fixMineToFirstSeat(Global.myselfId);
	}

	/**
	 * Full reload from the database, which also discards any name filter applied by
	 * selectResultSetByUserName.
	 */
	public void updateShowingDataSourceOnTime(){
		this.dataSource.clear();
		this.showingDataSource.clear();
		this.deviceShowMap.clear();
		this.dataSource = userDaoHelper.selectAllUsers();
		initShowingDataSourceFirstTime();
		notifyDataSetChanged();
	}

	/**
	 * Swaps rather than shifts: with rows [A, B, C] and the local device at index 2, the result is
	 * [C, B, A]. Nothing changes if there are fewer than two rows, the match is already first, or
	 * no row's media ID equals userid.
	 */
	private void fixMineToFirstSeat(short userid){
		// 把自己固定到首位
		if (showingDataSource.size() < 2) return;
		int indexOfMine = -1;
		for (int i = 0; i < showingDataSource.size(); i++) {
			if (showingDataSource.get(i).getwMediaID() == userid){
				indexOfMine = i;
				break;
			}
		}
		if (indexOfMine != 0 && indexOfMine != -1){
			DeviceModel deviceModel = showingDataSource.get(0);
			showingDataSource.set(0, showingDataSource.get(indexOfMine));
			showingDataSource.set(indexOfMine, deviceModel);
		}
	}

	/**
	 * Refreshes one user's device list in the map and in the popup after a device changes; it does
	 * not call notifyDataSetChanged, so visible rows keep their icons until they are next bound.
	 */
	public void updateDeviceDataAjax(DeviceModel deviceModel){
		List<DeviceModel> deviceModels = fetchDevicesFromDatabase(deviceModel);
		deviceShowMap.put(deviceModel.getwUserID(), deviceModels);
		join_popupMenu.updateDataSource(deviceModels);
	}

	/**
	 * An empty or null name falls back to the full reload; otherwise only users returned by
	 * selectUserSetBy get rows.
	 */
	public void selectResultSetByUserName(String accountName){
		if (TextUtils.isEmpty(accountName)){
			updateShowingDataSourceOnTime();
			return;
		}
		this.dataSource.clear();
		this.showingDataSource.clear();
		this.deviceShowMap.clear();
		this.dataSource = userDaoHelper.selectUserSetBy(accountName);
		initShowingDataSourceFirstTime();
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with a null parent means the item root's layout parameters from XML are not
		// applied.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_join_session_user, null);
		return new JoinAccountViewHodler(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final JoinAccountViewHodler vh = (JoinAccountViewHodler) holder;
		// The listeners below capture this final deviceModel, so they act on the device bound at
		// this position; rebinding a recycled holder replaces them.
		final DeviceModel deviceModel = showingDataSource.get(position);
		updateItemAllImageStatus(vh, deviceModel);

		vh.device_name.setText(deviceModel.getSzMediaName());
		vh.setHoldDevice(deviceModel);

		vh.image_microphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the current leader may assign microphones; anyone else gets a toast and
				// nothing changes.
				if (!Global.isLeader) {
					FMUtil.makeToast(mContext, "请先获取主讲权限哦");
					return;
				}
				// Without a registered listener the click changes nothing.
				if (deviceClickListener != null){
					deviceModel.setAssignAudio(!deviceModel.getIsAssignAudio());
					int stateType = deviceModel.getIsAssignAudio() ? JOIN_MICRO_REQUEST : JOIN_MICRO_GIVEUP ;
					updateMicroPhoneImageOnTime(vh, deviceModel.getIsAssignAudio());
					deviceClickListener.onItemClick(deviceModel, stateType);
					// 音频状态要更新到属于这个用户名下的所有设备中去
					updateDeviceMicroPhoneStatus(deviceModel.getWUserID(), deviceModel.getIsAssignAudio());
				}
			}
		});
		vh.image_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Multi-camera users get the popup at the video icon, given this row's media ID,
				// instead of a direct toggle; individual devices are switched from that popup.
				if (deviceModel.getBHasMultiVideo()){
					List<DeviceModel> dataSource = deviceShowMap.get(deviceModel.getwUserID());
					join_popupMenu.updateDataSource(dataSource);
					join_popupMenu.showPopAt(vh.image_video, deviceModel.getwMediaID());
					
				}else{
					if (deviceClickListener != null) {
						// Single-camera path: flip, redraw, report, then persist, so the listener
						// already sees the new value.
						deviceModel.setIsOpenVideo(!deviceModel.getIsOpenVideo());
						int stateType = deviceModel.getIsOpenVideo() ? JOIN_VIDEO_REQUEST : JOIN_VIDEO_GIVEUP;
						updateVideoImageOnTime(vh, deviceModel);
						deviceClickListener.onItemClick(deviceModel, stateType);
						deviceDaoHelper.updateDevice(deviceModel);
					}
				}
			}
		});
		// Whenever rows are rebound, for example after scrolling or a data change, the popup is
		// moved to follow the video icon of the row whose media ID it last recorded.
		if (deviceModel.getwMediaID() == join_popupMenu.getLastDeviceId()) {
			Log.w(Global.TAG, "showing DeviceId:" + deviceModel.getwMediaID() + " vh.image:");
			join_popupMenu.updatePopWindowLocation(vh.image_video);
		}
	}

	/**
	 * Applies the microphone flag to every stored device of the user and saves each one, so the
	 * user's other devices agree with the clicked row when next loaded.
	 */
	private void updateDeviceMicroPhoneStatus(short userId, boolean openMicrophone){
		List<DeviceModel> deviceModels = deviceDaoHelper.selectDeviceByUserId(userId);
		for (DeviceModel deviceModel: deviceModels){
			deviceModel.setAssignAudio(openMicrophone);
			deviceDaoHelper.updateDevice(deviceModel);
		}
	}

	private void updateItemAllImageStatus(JoinAccountViewHodler vh, DeviceModel deviceModel){
		// The leader icon marks the row whose user ID equals Global.sessionLeaderId.
		updateAccountImageOnTime(vh, deviceModel.getwUserID() == Global.sessionLeaderId);
		updateMicroPhoneImageOnTime(vh, deviceModel.getIsAssignAudio());
		updateVideoImageOnTime(vh, deviceModel);
	}

	private void updateAccountImageOnTime(JoinAccountViewHodler vh, boolean isLeader) {
		if (isLeader){
			vh.image_user.setImageResource(R.mipmap.join_session_leader);
		}else {
			vh.image_user.setImageResource(R.mipmap.join_session_account);
		}
	}

	private void updateMicroPhoneImageOnTime(JoinAccountViewHodler vh, boolean isAssignAudio) {
		if (isAssignAudio){
			vh.image_microphone.setImageResource(R.mipmap.join_microphone_on);
		}else {
			vh.image_microphone.setImageResource(R.mipmap.join_microphone_down);
		}
	}

	/**
	 * Public hook for showing live voice activity on a holder; it ignores holders whose device has
	 * no assigned audio. While speaking it swaps in the microphone_animation drawable and starts
	 * it unless it is already running, and otherwise restores the static on icon. The cast assumes
	 * that drawable resource is an AnimationDrawable.
	 */
	public void updateMicrophoneVoiceStatus(JoinAccountViewHodler vh,boolean isOpenMicroPhone){
		if (!vh.getHoldDevice().getIsAssignAudio()) return ;
		if (isOpenMicroPhone){
			vh.image_microphone.setImageResource(R.drawable.microphone_animation);
			AnimationDrawable animaDraw = (AnimationDrawable) vh.image_microphone.getDrawable();
			if (!animaDraw.isRunning()){
				animaDraw.start();
			}
		}else {
			vh.image_microphone.setImageResource(R.mipmap.join_microphone_on);
		}
	}

	private void updateVideoImageOnTime(JoinAccountViewHodler vh, DeviceModel deviceModel) {	
		// For multi-camera users the icon shows on if any of the user's devices in deviceShowMap
		// has video open, so it depends on the map entry filled during the last rebuild.
		if (deviceModel.getBHasMultiVideo()){
			boolean hasOpenVideo = false;
			List<DeviceModel> dataSource = deviceShowMap.get(deviceModel.getwUserID());
			for (DeviceModel model: dataSource){
				if (model.getIsOpenVideo() == true){
					hasOpenVideo = true;
					break;
				}
			}
			if (hasOpenVideo == true){
				// 多短摄像头有一路打开了显示开
				vh.image_video.setImageResource(R.mipmap.join_multi_video_on);
			}else {
				vh.image_video.setImageResource(R.mipmap.join_multi_video_down);
			}
		}else {
			if (deviceModel.getIsOpenVideo()){
				vh.image_video.setImageResource(R.mipmap.join_single_video_on);
			}else {
				vh.image_video.setImageResource(R.mipmap.join_single_video_down);
			}
		}
	}

	/**
	 * Returns the first row whose user ID matches, or -1 if none; the index reflects the order
	 * after the local device was moved to the front.
	 */
	public int getPositionOfDesignatedUser(short userid){
		for (int i = 0; i < showingDataSource.size(); i++) {
			if (showingDataSource.get(i).getwUserID() == userid){
				return i;
			}
		}
		return -1;
	}

	/**
	 * 从数据库中获取设备列表
	 */
	private List<DeviceModel> fetchDevicesFromDatabase(DeviceModel deviceModel) {
		return deviceDaoHelper.selectDeviceByUserId(deviceModel.getWUserID());
	}

	@Override
	public int getItemCount() {
		return this.showingDataSource.size();
	}

	public class JoinAccountViewHodler extends RecyclerView.ViewHolder{
		@BindView(R.id.item_account)
		TextView device_name;

		@BindView(R.id.image_user)
		ImageView image_user;

		@BindView(R.id.image_microphone)
		ImageView image_microphone;

		@BindView(R.id.image_video)
		ImageView image_video;


		/**
		 * The device last bound to this holder, read by updateMicrophoneVoiceStatus to decide
		 * whether to animate.
		 */
		private DeviceModel holdDevice;

		private JoinAccountViewHodler(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		public void setHoldDevice(DeviceModel holdDevice) {
			this.holdDevice = holdDevice;
		}

		public DeviceModel getHoldDevice() {
			return holdDevice;
		}
	}

	public void setDeviceClickListener(OnDeviceClickListener deviceClickListener) {
		this.deviceClickListener = deviceClickListener;
	}

	/**
	 * Receives the device whose flag was just flipped together with one of the JOIN_* state types.
	 */
	public interface OnDeviceClickListener{
		void onItemClick(DeviceModel deviceModel,int stateType);
	}
}
