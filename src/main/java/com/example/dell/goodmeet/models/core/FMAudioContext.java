package com.example.dell.goodmeet.models.core;

import java.util.ArrayList;
import java.util.HashMap;

import com.example.dell.goodmeet.views.FMVideoView;
import com.qingtiantree.sdk.QTTAudioStream;

public class FMAudioContext {

	public ArrayList<FMVideoView> videoWindows; //存放所有的显示窗口

	/**
	 *   视频打开状态标识符，true : 需要显示该画面
	 */
	public HashMap<Short, Boolean> videoToShowMap = new HashMap<>(INITIAL_CAPACITY);

	public HashMap<Short, Integer> whereToShowMap = new HashMap<>(8);

	/**
	 *    正在发言者的音频流
	 */
	public HashMap<Short, QTTAudioStream> audioStreamMap = new HashMap<>(INITIAL_CAPACITY);


	/**
	 * 音频流池， 存放所有QTTAudioStream对象
	 */
	public HashMap audioStreamPool = new HashMap(INITIAL_CAPACITY);


	/**
	 * 视频流映射
	 */
	public HashMap videoStreamMap = new HashMap(4);

	/**
	 * 视频包映射
	 */
	public HashMap<Integer, VideoPacket> videoPacketsMap = new HashMap<>(INITIAL_CAPACITY);


	public static boolean isSilent;

	/**
	 * 是否需要发送video
	 */
	public static boolean whetherSendVideo;

	/**
	 * 是否需要发送audio
	 */
	public static boolean whetherSendAudio;


	public static boolean microphoneEnable = true;

	/**
	 * Being a compile-time constant, it can be used by the field initializers above it.
	 */
	private final static int INITIAL_CAPACITY =32;





}
