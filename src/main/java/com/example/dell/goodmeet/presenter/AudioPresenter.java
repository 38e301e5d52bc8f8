/*
 * Drives a meeting's media over one UDP client: it hands received video and audio payloads to
 * decoding threads, sends camera frames and microphone payloads, and keeps per-user playback
 * streams in the shared FMAudioContext. Incoming datagrams reach a Handler, which drops everything
 * once stopTag is set, turns negative codes into error messages and dispatches the rest by their
 * first byte. initAudioAndVideoEnvironment starts camera capture and audio engine init, which
 * posts code 102 to build the video windows. Speaking-status notices create, reuse or drop
 * playback streams, and freeAudioAndVideoStream tears the session down.
 */
package com.example.dell.goodmeet.presenter;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.example.dell.goodmeet.activity.MeetingRoomActivity;
import com.example.dell.goodmeet.base.BasePresenter;
import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.contract.H264FrameListener;
import com.example.dell.goodmeet.event.AvsEvent;
import com.example.dell.goodmeet.event.HcsEvent;
import com.example.dell.goodmeet.models.core.DeviceModel;
import com.example.dell.goodmeet.models.core.FMAudioContext;
import com.example.dell.goodmeet.models.core.UserDTO;
import com.example.dell.goodmeet.models.core.UserModel;
import com.example.dell.goodmeet.models.response.NotifyBroadcastPacket;
import com.example.dell.goodmeet.models.response.NotifySpeekStatusPacket;
import com.example.dell.goodmeet.tools.AudioAssistant;
import com.example.dell.goodmeet.tools.DeviceDaoHelper;
import com.example.dell.goodmeet.tools.UDPClient;
import com.example.dell.goodmeet.tools.UserDaoHelper;
import com.example.dell.goodmeet.tools.VideoAssistant;
import com.example.dell.goodmeet.utils.BytesTransfer;
import com.example.dell.goodmeet.utils.FMUtil;
import com.example.dell.goodmeet.views.FMVideoView;
import com.orhanobut.logger.Logger;
import com.qingtiantree.sdk.PayloadCallback;
import com.qingtiantree.sdk.QTTAudioEngine;
import com.qingtiantree.sdk.QTTAudioStream;
import com.qingtiantree.sdk.QTTException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class AudioPresenter extends BasePresenter implements H264FrameListener {

	private static final String TAG = "AudioPresenter";

	private UDPClient audioClient;

	private Handler audio_handler;

	public FMAudioContext audioContext;

	private AudioAssistant assistant;

	private VideoAssistant videoAssistant;

	/**
	 * Each executor is single-threaded, so its tasks run one at a time in submission order, while
	 * different kinds of work do not wait on each other.
	 */
	private ExecutorService singleExec;

	private ExecutorService audioSendExec;//使用线程池处理send

	private ExecutorService  receiveVideoExec;

	private ExecutorService  receiveAudioExec;

	private ExecutorService videoCaptureExec;

	private ExecutorService audioEngineInitExec;

	private static final String QTTAUDIOKEY = "YOUR_QTT_AUDIO_KEY";

	//离开会议时置为true 来阻断消息
	private volatile boolean stopTag;

	public AudioPresenter(final Activity mContext) {
		super(mContext);

		audioClient = new UDPClient(Global.AVSIPADDRESS, 8000);

		audioContext = new FMAudioContext();

		assistant = new AudioAssistant();

		videoAssistant = new VideoAssistant();

		singleExec = Executors.newSingleThreadExecutor();

		audioSendExec = Executors.newSingleThreadExecutor();

		receiveAudioExec = Executors.newSingleThreadExecutor();

		receiveVideoExec = Executors.newSingleThreadExecutor();

		videoCaptureExec = Executors.newSingleThreadExecutor();

		audioEngineInitExec = Executors.newSingleThreadExecutor();


		// Without a Looper argument the Handler binds to the constructing thread's looper, so
		// messages posted from the worker threads below run there. Code -2 swaps in a fixed text
		// for an engine init failure, and code 102 means this client's own playback stream exists.
		audio_handler = new Handler() {
			public void handleMessage(final android.os.Message msg) {
				super.handleMessage(msg);
				// After leaving (stopTag) the room is gone: nothing here may reach it.
				if (stopTag) return;
				if (msg.what < 0) {
					String mesg = (String) msg.obj;
					if (msg.what == -2) {
						mesg = "视频引擎初始化失败,请检查网络";
					}
					handleNormalException(mesg);
					return;
				}
				if (msg.what == 102 ) {
					((MeetingRoomActivity)mContext).initVideoWindowsToShow();
					return;
				}
				// Any other code is treated as a received datagram whose obj is the raw byte
				// array.
				parseAudioResponsePacket((byte[])msg.obj);
			}
		};
		audioClient.setHandler(audio_handler);
		exec.execute(audioClient);
		videoAssistant.setAudioPresenter(this);
	}

	/**
	 * 解析数据包，启动解码线程，数据包为空直接丢弃
	 */
	private void parseAudioResponsePacket(final byte[] receivedPacket) {

		if (stopTag || receivedPacket == null || receivedPacket.length < 1) {
			return;
		}
		// The first byte selects the stream kind, and any other type is dropped. Each kind has its
		// own executor, so packets of one kind are unpacked in arrival order.
		byte type = receivedPacket[0];
		switch (type) {
			case Macros.MEDIA_STREAM_VIDEO_DATA:
				receiveVideoExec.execute(new Runnable() {

					@Override
					public void run() {
						assistant.unpackVideoData(receivedPacket, audioContext);
					}
				});
				break;
			case Macros.MEDIA_STREAM_AUDIO_DATA:
				receiveAudioExec.execute(new Runnable() {

					@Override
					public void run() {
						assistant.unpackAudioData(receivedPacket, audioContext);
					}
				});
				break;
		}
	}


	/**
	 * 初始化音视频环境
	 */
	public void initAudioAndVideoEnvironment(final  Context context) {
		initAudioAndVideoContext();
		assistant.setmActivity(this.mContext);
		videoCaptureExec.execute(new Runnable() {
			@Override
			public void run() {
				prepareToVideoCapture();
			}
		});
		// If engine init throws, code -2 is posted but the steps below still run unless stopTag
		// has been set; a stream that cannot be created then ends initAudioParams early.
		audioEngineInitExec.execute(new Runnable() {
			@Override
			public void run() {
				try {
					QTTAudioEngine.me().init(context, QTTAUDIOKEY);
				} catch (QTTException e) {
					Message msg = new Message();
					msg.what = -2;
					msg.obj = e.getMessage();
					audio_handler.sendMessage(msg);
				}
				if (stopTag) return;
				initAudioParams();

				activeAudioSession();
			}
		});


	}

	/**
	 * 准备videoCaptrue
	 */

	private void prepareToVideoCapture() {
		try {
			// Window 1 holds the local camera preview, and the encoder reports each frame back to
			// onEncodedFrame.
			FMVideoView videoCaptureView = videoAssistant.getWindowBy(1);
			assistant.configCamera(videoCaptureView.getPreviewSurface().getHolder(), true);
			assistant.configEncoder(null);
			assistant.getmEncoder().setFrameListener(this);
			assistant.startCapture();
		}catch (IOException e) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = e.getLocalizedMessage();
			audio_handler.sendMessage(msg);
		} catch (RuntimeException e) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "打开相机失败，请检查设备权限。";
			audio_handler.sendMessage(msg);
			e.printStackTrace();
			return;
		}
	}

	/**
	 * 接口监听直播流
	 */
	@Override
	public void onEncodedFrame(byte[] buffer, int flag) {
		// Frames keep being encoded while the flag is false; they are just not sent.
		if (FMAudioContext.whetherSendVideo == false ) return;
		assistant.sendVideoGOPPacket(buffer, buffer.length, flag, this);
	}

	/**
	 * 初始化音视频和容器对象
	 */
	private void initAudioAndVideoContext() {
		videoAssistant.initAudioAndVideoContext();
	}

	/**
	 * 外放/耳机控制
	 */

	public void activeAudioSession() {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		// The loudspeaker is used only when no wired headset is plugged in.
		if (audioManager.isWiredHeadsetOn()) {
			audioManager.setSpeakerphoneOn(false);
		}else {
			audioManager.setSpeakerphoneOn(true);
		}
	}

	/**
	 * 初始化音频参数
	 */

	private void initAudioParams() {
		QTTAudioEngine.me().enableSpeaker(true);  //扬声器
		QTTAudioEngine.me().setMicCodecParams("speex", 1, 8000, 32000);
		// Microphone payloads are dropped in the callback unless both static flags allow sending.
		QTTAudioEngine.me().setMicPayloadCallback(new PayloadCallback() {

			@Override
			public void onPayloadBuffer(byte[] buffer, int length, int sampleRate, int bitRate, Object sender) {
				if (FMAudioContext.whetherSendAudio == false || !FMAudioContext.microphoneEnable) return;
				sendAudioData(buffer, length, sampleRate, bitRate, sender);
			}
		}, null);
		// This client's playback stream is started muted and pooled under key myselfId + 1. When
		// createStream returns null, message 102 is not sent from here.
		QTTAudioStream streamPlayback = QTTAudioEngine.me().createStream();
		if (streamPlayback == null) {
			return;
		}
		streamPlayback.setCodecParams("speex", 1, 8000, 32000);
		streamPlayback.start();
		streamPlayback.mute(true);
		audioContext.audioStreamPool.put(Global.myselfId+1, streamPlayback);
		audio_handler.sendEmptyMessage(102); //初始化语音，音频视频界面
	}

	/**
	 * 获取音频数据并发送
	 */
	private void sendAudioData(byte[] buffer, int length, int sampleRate, int bitRate, Object sender) {
		byte[] packet = assistant.makeAudioSentPacket(buffer, length, sampleRate, bitRate, sender);
		sendAudioUdpPacket(packet);
	}



	public void sendReceiveStreamPacket() {
		// The request is a type byte 1 followed by this client's own ID.
		byte[] byte1 = new byte[1];
		byte1[0] = 1;
		// 1. 加入消息头
		sendUdpPacket(BytesTransfer.byteMerger(byte1, BytesTransfer.shortToBytes(Global.myselfId)));
	}


	/**
	 * Null packets are ignored, and sends keep their order on singleExec; audio uses its own
	 * executor, so microphone traffic is not queued behind these.
	 */
	public void  sendUdpPacket(final byte[] pt) {
		if (pt == null) return;
		singleExec.execute(new Runnable() {
			@Override
			public void run() {
				audioClient.sendPacket(pt);
			}
		});
	}

	public void   sendAudioUdpPacket(final byte[] pt) {
		if (pt == null) return;
		audioSendExec.execute(new Runnable() {
			@Override
			public void run() {
				audioClient.sendPacket(pt);
			}
		});
	}


	/**
	 * 初始化声音流并根据视频信息来初始化video
	 */
	public void initVideoWindowShowing(ArrayList tempseat) {
		// Speakers' audio is requested whether or not a layout arrives.
		prepareToReceiveAudioForOthersSpeaking();
		DeviceDaoHelper dHelper = new DeviceDaoHelper(mContext);
		// A non-empty layout is synced instead; otherwise this client's device is marked as
		// showing video and saved, and its own window is added to the show map.
		if (tempseat != null && tempseat.size() != 0) {
			handleToSyncVideos(tempseat);  //收到会议布局，先同步之前的布局
			return;
		}
		DeviceModel deviceModel = dHelper.selectDeviceById(Global.myselfId);
		if (deviceModel != null) {
			deviceModel.setIsOpenVideo(true);
			dHelper.updateDevice(deviceModel);
		}
		audioContext.videoToShowMap.put(Global.myselfId, true);
		updateVideoWindowsToShow();
	}


	private void prepareToReceiveAudioForOthersSpeaking() {
		UserDaoHelper uHelper = new UserDaoHelper(mContext);
		// Only users whose status is active and who are not this client get a stream and an audio
		// request.
		ArrayList<UserModel> users = new ArrayList<>(uHelper.selectAllUsers());  //重新获取user
		for (UserModel user : users) {
			if (user.getbUserSpeek() != Macros.SPEEKSTATUS_ACTIVE || user.getwUserID() == Global.myselfId) {
				continue;
			}
			UserDTO dto = new UserDTO(user.getwUserID(), user.getDwMediaPassword());
			prepareToRequestOthersAudio(dto);
		}
	}




	/**
	 * 准备获取对方的音频流:
	 *  注册音频流;
	 *  发送音频请求事件
	 */
	private void prepareToRequestOthersAudio(UserDTO user) {
		short receiveId = user.userId;
		// audioStreamMap holds current speakers, and the pool holds every stream ever made. A
		// pooled stream is reused, so a user never gets a second one. REQUEST_OTHER_AUDIO is posted even when
		// a stream was already active.
		QTTAudioStream activeStream = audioContext.audioStreamMap.get(receiveId);
		QTTAudioStream pooledStream = (QTTAudioStream)audioContext.audioStreamPool.get(receiveId);
		if (activeStream == null) {
			if (pooledStream != null) {
				resumeAudioStreamFor(receiveId);
			}else {
				createAudioStreamForUser(receiveId);
			}
		}
		EventBus.getDefault().post(new AvsEvent(Events.REQUEST_OTHER_AUDIO, user));
	}



	/**
	 * 准备获取对方的视频流
	 */
	public void prepareToRequestOthersVideo(DeviceModel otherSelf) {
		if (otherSelf == null) return;
		// The limit is checked only when opening; closing is always allowed. Over the limit, the
		// device is reverted, saved and announced with JOIN_BEYOND_MAX_VIDEO_SHOWING.
		boolean isOverMax = otherSelf.getIsOpenVideo() && whetherBeyondVideoMaxCountToShow();
		if (isOverMax) {
			FMUtil.makeToast(mContext, "目前最多能打开3路视频哦");
			DeviceDaoHelper dHelper = new DeviceDaoHelper(mContext);
			otherSelf.setIsOpenVideo(false);
			dHelper.updateDevice(otherSelf);
			EventBus.getDefault().post(new HcsEvent(Events.JOIN_BEYOND_MAX_VIDEO_SHOWING, otherSelf));
			return;
		}

		// The show map is keyed by media ID, so closing a video stores false rather than removing
		// the entry; a leader then offers the new layout to others.
		audioContext.videoToShowMap.put(otherSelf.getwMediaID(), otherSelf.getIsOpenVideo());
		updateVideoWindowsToShow();
		if (otherSelf.getIsOpenVideo()) {
			EventBus.getDefault().post(new AvsEvent(Events.REQUEST_OTHER_VIDEO, otherSelf));
		}else {
			EventBus.getDefault().post(new AvsEvent(Events.GIVEUP_OTHER_VIDEO, otherSelf.getwMediaID()));
		}
		
		if (Global.isLeader == true) {
			((MeetingRoomActivity)mContext).whetherShouldSendLayoutToOthers();
		}

	}

	/**
	 * 更新需要显示的视频窗口
	 */

	private void updateVideoWindowsToShow() {
		videoAssistant.updateVideoWindowsToShow();
	}

	/**
	 * 为他人(不包括自己)开启音频流
	 * @param userId
	 */
	public void createAudioStreamForUser(short userId) {
		// Callers check both maps first, so the new stream is the user's only one, and it enters
		// the active map and the pool together.
		QTTAudioStream streamPlayback = QTTAudioEngine.me().createStream();
		// No stream (the engine failed to start): this user is not heard.
		if (streamPlayback == null) return;
		streamPlayback.setCodecParams("speex", 1, 8000, 32000);
		streamPlayback.start();
		audioContext.audioStreamMap.put(userId, streamPlayback);
		audioContext.audioStreamPool.put(userId, streamPlayback);  //加入audioStreamPool
	}

	/**
	 * 恢复音频流（添加）
	 * @param userId
	 */
	public void resumeAudioStreamFor(short userId) {
		// Callers check the pool first, because a missing entry would put null into the active
		// map.
		QTTAudioStream stream = (QTTAudioStream)audioContext.audioStreamPool.get(userId);
		audioContext.audioStreamMap.put(userId, stream);
	}



	/**
	 * 当上报发言状态通知后，查看是否需要监听其音频
	 *
	 * 1. 自己的发言状态变化
	 * 2. 对方开始发言 / 结束发言
	 */

	public void handleSpeekStatusChanged(NotifySpeekStatusPacket noticeSpeekChanged) {
		short userId = noticeSpeekChanged.getwUserID();
		byte status = noticeSpeekChanged.getbSpeekStatus();
		byte oldStatus = noticeSpeekChanged.getbOldSpeekStatus();
		boolean isYourSelf = (userId == Global.myselfId);
		// value is saved on the user's device as its assigned-audio flag before the branches
		// below.
		boolean value = status == Macros.SPEEKSTATUS_ACTIVE;
		DeviceDaoHelper dHelper = new DeviceDaoHelper(mContext);
		DeviceModel otherSelf = dHelper.selectDeviceById(userId);
		if (otherSelf != null) {
			otherSelf.setAssignAudio(value);
			dHelper.updateDevice(otherSelf);
		}
		EventBus.getDefault().post(new HcsEvent(Events.JOIN_SPEAKING_STATUS_UPDATED, null));
		// For this client, going active creates its muted stream if needed and starts it; any
		// other status stops it, because the negation is passed.
		if (isYourSelf) {
			EventBus.getDefault().post(new AvsEvent(Events.SELF_SPEEKSTATUS_CHANGED, status));
			//================自己发言=============
			activeAudioStreamCapture(value);
			enableAudioStreamStatus(! value);
			//===================END
			return;
		}
		//听对方发言
		if (oldStatus != Macros.SPEEKSTATUS_ACTIVE && status == Macros.SPEEKSTATUS_ACTIVE) { //准备获取发言者音频数据
			prepareToRequestOthersAudio(new UserDTO(userId, noticeSpeekChanged.getDwAudioPassword()));
			return;
		}
		if (oldStatus == Macros.SPEEKSTATUS_ACTIVE && status != Macros.SPEEKSTATUS_ACTIVE) {
			audioContext.audioStreamMap.remove(userId);
			return;
		}
	}

	/**
	 * 是否交换窗口
	 */

	public void whetherExchangeWindows() {
		videoAssistant.whetherExchangeWindows();
	}

	/**
	 * 切换摄像头
	 */
	public void switchCameraCaptureDevice() {
		// The camera is closed on the calling thread, and the switch is queued behind any pending
		// capture setup; on failure the previous camera process is resumed.
		assistant.closeCamera();
		videoCaptureExec.execute(new Runnable() {
			@Override
			public void run() {
				try {
					assistant.checkOutCameraOritention();
				} catch (Exception e) {
					FMUtil.makeToast(mContext, "切换摄像头失败。");
					assistant.resumeCameraProcess();
				}
			}
		});
	}

	/**
	 * 处理设备登出
	 */
	public void handleDeviceSignOut(short deviceSignOutId) {
		videoAssistant.handleDeviceSignOut(deviceSignOutId);
	}

	public void handleNewUserSignIN(UserModel newUser) {
		videoAssistant.handleNewUserSignIN(newUser);
	}

	public void handleBroadcastVideo(NotifyBroadcastPacket reply) {
		videoAssistant.handleBroadcastVideo(reply);
	}

	public ArrayList<Short> getNewSortedShowingMap() {
		return videoAssistant.getNewSortedShowingMap();
	}

	public void handleToSyncVideos(ArrayList tempseat) {
		videoAssistant.handleToSyncVideos(tempseat);
	}

	public void handleVideoSelect(DeviceModel dModel) {

		DeviceDaoHelper dHelper = new DeviceDaoHelper(mContext);
		dHelper.updateDevice(dModel);
		prepareToRequestOthersVideo(dModel);
	}

	public void swapWindowBetween(int fromWindow, int toWindow) {
		videoAssistant.swapWindowBetween(fromWindow, toWindow);
	}


	public void freeAudioAndVideoStream() {
		Logger.w(TAG, "====== freeAudioAndVideoStream ======");
		// stopTag is set first, so the handler and the packet parser drop anything still arriving
		// before media is released.
		stopTag = true;
		audioClient.closeSocket();
		audio_handler.removeCallbacksAndMessages(null);
		assistant.releaseCameraAndEncoder();
		for (FMVideoView mVideoView : audioContext.videoWindows) {
			mVideoView.releaseH264Decoder();
		}
		// Every stream created here is pooled, active ones included, so each is freed once, and
		// the engine is freed only after its streams.
		for (Map.Entry entry: (Set<Map.Entry>) audioContext.audioStreamPool.entrySet()) {
			QTTAudioStream stream = (QTTAudioStream)entry.getValue();
			stream.free();
		}
		QTTAudioEngine.me().free();

	}

	public void setAudio_handler(Handler audio_handler) {
		this.audio_handler = audio_handler;
	}

	public AudioAssistant getAssistant() {
		return assistant;
	}


	/**
	 * 上报发言的时候启动音频流:
	 *
	 * 1. 根据是否创建了音频流来配置音频流
	 * 2. create流, 配置解码参数, make mute
	 * 3. 加入audioStreamPool
	 *
	 */
	public void activeAudioStreamCapture(boolean selfSpeek) {
		// A stream already pooled for this client is reused; a new one is muted and pooled but not
		// started, which enableAudioStreamStatus(false) does next.
		if (!selfSpeek) return;
		QTTAudioStream stream = (QTTAudioStream)audioContext.audioStreamPool.get(Global.myselfId);
		if (stream == null) {
			stream = QTTAudioEngine.me().createStream();
			if (stream == null) return;
			stream.setCodecParams("speex", 1, 8000, 32000);
			stream.mute(true); // make mute
			audioContext.audioStreamPool.put(Global.myselfId, stream);
		}
	}

	/**
	 * 启停自己的音频流
	 * @param stopValue true 停止, false 启动
	 */
	public void enableAudioStreamStatus(boolean stopValue) {
		// With no own stream, for example when the engine could not create one, nothing happens.
		QTTAudioStream stream = (QTTAudioStream)audioContext.audioStreamPool.get(Global.myselfId);
		if (stream == null) return;
		if (stopValue) {
			stream.stop();
		}else {
			stream.start();
		}
	}

	private boolean whetherBeyondVideoMaxCountToShow() {
		return videoAssistant.whetherBeyondVideoMaxCountToShow();
	}

	public void updateByteRate(int increased) {
		assistant.updateVideoBitrate(increased);
	}
}
