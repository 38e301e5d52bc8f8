/*
 * Integer event ids. Values run from 1 to 41 with no gaps, then from 48 to 53, and 0xFF is set
 * apart for exception notices; 42 to 47 are unassigned. Each name must keep a distinct value,
 * because code that switches on the number could not tell two events apart if they shared one.
 * Pick a new id by checking the values already in use, not by counting the lines.
 */
package com.example.dell.goodmeet.common;

public class Events {
	/**
	 * 0xFF is 255, well above the ordinary ids, so it stays clear of them as long as new ids stay
	 * below 255.
	 */
	public static final int EXCEPTION_MSG_NOTIFY = 0xFF;
	public static final int DATA_INSERT_SUCCEES = 1;
	public static final int HAS_UPDATED_DEVICE = 2;
	public static final int CLOSE_HEART_PACKET = 3;
	public static final int QUIT_CONFERENCE_EVENT = 4;
	public static final int REQUEST_OTHER_VIDEO = 5;
	public static final int RESPONSE_RECV_VIDEO = 6;
	public static final int REQUEST_APPLY_FOR_SPEAKING = 7;
	public static final int NOTIFY_TRANSMIT_LAYOUT = 8;
	public static final int SELF_SPEEKSTATUS_CHANGED = 9;
	public static final int OTHER_SPEEKSTATUS_CHANGED = 10;
	public static final int REQUEST_OTHER_AUDIO = 11;
	public static final int RESPONSE_RECV_AUDIO = 12;
	
	//会中用户退出会议
	public static final int EVENT_USER_LOGOUT = 13;
	
	//放弃其他人起始视频
	public static final int GIVEUP_OTHER_VIDEO = 14;
	
	//新用户登录通知
	public static final int NOTIFY_NEW_USER_SIGNIN = 15;
	
	//会议用户信息通知
	public static final int NOTIFY_USER_DEVICE_UPDATED = 16;
	
	public static final int NOTIFY_LEADING_STATUS_UPDATED = 17;
	
	public static final int NOTIFY_VIDEO_BROADCAST = 18;
	
	public static final int NOTIFY_VIDEO_SYNC = 19;
	
	public static final int NOTIFY_MAINDISPLAY_SYNC = 20;
	
	public static final int TRANSMIT_SYNC_VIDEO = 21;
	
	public static final int SHOULD_TRANSMIT_LAYOUT = 22;
	
	public static final int TRANSMIT_CHATTING_MESSAGE = 23;
	
	public static final int SEND_CHATTING_MESSAGE = 24;
	
	public static final int VIDEO_SELECT_EVENT = 25;
	
	public static final int VIDEO_BYTERATE_CHANGED = 26;
	
	public static final int REQUEST_LEADER_EVENT = 27;
	
	public static final int ABANDON_SPEAKING_EVENT = 28;
	
	public static final int ABANDON_BROADCAST_EVENT = 29;
	
	public static final int FILE_SELECT_EVENT = 30;
	
	public static final int HAS_RECEIVED_NEW_FILE = 31;
	
	public static final int IMAGE_WROTE_SUCCEED = 32;
	
	public static final int WB_CREATE_VIEW = 33;
	
	public static final int WB_ACTIVE_VIEW = 34;
	
	public static final int WB_UPDATE_VIEW_PAGE = 35;
	
	public static final int WB_REFRESH_FILES = 36;
	
	public static final int PIP_EXCHANGE_WINDOW = 37;
	
	public static final int AI_SCREEN_LAYOUT = 38;
	
	//用户注销
	public static final int SIGN_OUT_CONFERENCE = 39;
	
	//主持人设置会议是否私有。
	public static final int REQUEST_SET_CONF_PRIVATE = 40;
	
	//通知用户被主持人踢出会议。
	public static final int HAS_BEEN_KICKED_IN_CONFERENCE = 41;
	
	/**
	 * Declared before 48 but holds the larger value, so the order of this list does not follow the
	 * numbers.
	 */
	public static final int HAS_TO_SWAP_WINDOW = 49;
	
	
	public static final int REQUEST_RECEIVE_BIG_WINDOW = 48;
	
	//手势控制发言，接收通知
	public static final int TOUCH_SPEAKING_CHANGED = 50;
	
	//语音加人状态改变的通知
	public static final int JOIN_SPEAKING_STATUS_UPDATED = 51;
	
	//观看的视频窗格超过最大数量的提示。
	public static final int JOIN_BEYOND_MAX_VIDEO_SHOWING = 52;
	
	//加入语音房间的人发生变更
	public static final int JOIN_AUDIO_VOICE_CHANGED = 53;
}
