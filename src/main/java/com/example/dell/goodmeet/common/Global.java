/*
 * Process-wide mutable state held in public static fields: screen size, the local user id, server
 * addresses, ports and passwords, and the current conference's settings.
 */
package com.example.dell.goodmeet.common;

public class Global {

	/**
	 * 全局变量
	 */
	public static final String TAG = "FACEMEETING";
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;

	public static short myselfId = 0;
	public static int AVSPASSWORD = 0;

	/**
	 * 记录登录HCS ，登陆AVS or WBS的服务讯息
	 */

	public static String HCSIPADDRESS = "";
	public static int HCSIPPORT = 0;
	public static String HDSIPADDRESS = "";


	public static String AVSIPADDRESS = "";
	public static int AVSIPPORT = 0;
	public static String FTPIPADDRESS = "";
	public static int FTPIPPORT = 0;



	public static String WBSIPADDRESS = "";
	public static int WBSIPPORT = 0;
	public static int WBSPASSWORD = 0;


	/**
	 * 会议信息
	 */
	public static boolean isLeader = false;

	public static int conferenceId = 0;
	public static byte conferenceMode = 0;
	public static short wMaxUser = 0;

	public static short sessionLeaderId = 0;

	public static boolean isPadDevice = false;


	public static boolean isLogintAVS = false;




	/**
	 * Resets the leader flag and leader id, the HCS, AVS, WBS and FTP addresses, the user id and
	 * the AVS login flag. HDSIPADDRESS, ports, passwords, conference id, mode, user limit, screen
	 * size and the device flag keep their values.
	 */
	public static void clearAllCachedData() {
		//清除缓存的会议和服务数据。
		isLeader =  false ;
		HCSIPADDRESS = "";
		AVSIPADDRESS = "";
		WBSIPADDRESS = "";
		FTPIPADDRESS = "";
		myselfId = 0 ;
		isLogintAVS = false ;
		sessionLeaderId = 0;
	}

}
