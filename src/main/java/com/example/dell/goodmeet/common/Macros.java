/*
 * Compile-time constants for the conference client: screen layout types, login types, cache key
 * strings, result and error codes, and the command codes for the conference, whiteboard, file and
 * media-server messages. Width matters here. Every code declared short stays at or below 0x7FFF
 * (32767). Codes at 0x8000 or above, such as the whiteboard and database error codes, are declared
 * int because a short cannot hold them. Byte values above 0x7F need an explicit cast and end up
 * negative.
 */
package com.example.dell.goodmeet.common;

public class Macros {
    /**
     * for Magic Values....
     */

    public static final byte ONESCRENNTYPE = 0;
    /**
     * Layout type values do not follow screen counts (three screens is 1, two is 11). Compare
     * against these names rather than computing a value. AUTOSCRENNTYPE at -1 lies outside the
     * range of the others.
     */
    public static final byte THREESCRENNTYPE = 1;
    public static final byte TWOSCRENNTYPE = 11;
    public static final byte PIPSCRENNTYPE = 14;// PIP+视频转屏+主屏文件
    public static final byte AUTOSCRENNTYPE = -1;// 自动分屏:仅适合模板1,6

    public final static int FEISHIMEI_CMD_VERSION = 22;
    /**
     * 0x8801 is 34817, above a short's 32767, so this version value only fits as an int.
     */
    public final static int FEISHIMEI_XEP_VERSION = 0x8801;

    public final static int FEISHIMEI_LOGIN_PORT = 8875;
    public final static String FEISHIMEI_DEFAULT_ENDPOINT = "m.conference-service.example";

    //认证会议密码
    public final static byte LOGINTYPE_ANONYMOUS = 1;
    /**
     * Login types use the values 0 to 4 with no gaps. ANONYMOUS is 1 and ACCOUNT is 0, so the
     * order of the declarations is not the order of the values.
     */
    public final static byte LOGINTYPE_ACCOUNT = 0x00;
    public final static byte LOGINTYPE_CONFPWD = 0x02;
    public final static byte LOGINTYPE_ACCOUNT_NOPWD = 3;
    public final static byte LOGINTYPE_ACCOUNT_CONFPWD = 4;

    /**
     * These are key strings. If one is renamed, anything stored under the old string is no longer
     * read back through this constant.
     */
    public static final String KEY_CACHED_CONF_PASSWD = "cachedConfPass";
    public static final String KEY_CACHED_HDS_PASSWD = "cachedPassword";
    public static final String KEY_CACHED_SIGNIN_TYPE = "cachedSignType";
    public static final String KEY_CACHED_USERNAME = "cachedUserName";
    public static final String KEY_HAS_CONF_PASSWD = "confHasPasswd";
    public static final String KEY_TOUCH_SPEAKING = "touchSpeaking";


    public static final long AVTIVEDELAYTIME = 20000;

    public static final int CONFMODE_FREE = 0;
    public static final int CONFMODE_LEAD = 1;

    /**
     * Result codes are 0 for success, then even values from 0x1000 up to 0x1026, with 0x101A to
     * 0x101E unassigned. They never overlap the DBERR_ range of 0x8001 to 0x8013 below, so one int
     * can be checked against both families.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_KICKED = 0x1000;    /* 此客户端已被强制踢出会议 */
    public static final int RESULT_SERVERFULL = 0x1002;    /* 超过最大在线用户数 */
    public static final int RESULT_MEETINGFULL = 0x1004;    /* 超过会议最大用户数 */
    public static final int RESULT_USEREXISTED = 0x1006;    /* 已经登录了，不必重复登录 */
    public static final int RESULT_MEETINGLOCKED = 0x1008;    /* 会议已被锁定 */
    public static final int RESULT_CONFPWDERROR = 0x100a;    /* 会议密码不正确 */
    public static final int RESULT_VIDEOSRC_NOTEXIST = 0x100c;    /* 视频源不存在 */
    public static final int RESULT_USER_NO_VIDEO = 0x100e;    /* 用户没有视频 */
    public static final int RESULT_VIDEO_NORIGHT = 0x1010;    /* 未开通视频权限 */
    public static final int RESULT_CREATEUSEROBJ_FAILED = 0x1012;        /* 创建User对象失败 */
    public static final int RESULT_CONFCOUNTFULL = 0x1014;        /* 超过会议创建总数 */
    public static final int RESULT_VERSION_ERROR = 0x1016;        /* 版本不兼容 */
    public static final int RESULT_CONF_NOT_SUPPORT_ANONYMOUS = 0x1018; /* 会议不支持匿名登录 */

    public static final int RESULT_CHAIRPWDERROR = 0x1020;        /* 主持人密码不正确 */

    public static final int RESULT_EDITPWD_OLDPWD_ERR = 0x1022;    /* 原密码错误或帐号已经改名或会议密码错误 */
    public static final int RESULT_EDITPWD_NEW_NOT_NEW2_ERR = 0x1024;    /* 新密码和确认密码不一致 */
    public static final int RESULT_OTHER_ERR = 0x1026;    /* 其它错误 */


    public final static int BYTEOFFSET = 2;
    /**
     * The first three database errors are consecutive (0x8001 to 0x8003). After that only odd
     * values up to 0x8013 are used. All are int because each is above 0x7FFF.
     */
    public final static int DBERR_BUFFER_IS_NULL = 0x8001;  /*缓冲区为空*/
    public final static int DBERR_BUFFERSIZE_TOO_SMALL = 0x8002;  /*缓冲区大小小于0x14 */
    public final static int DBERR_ACCESS_DB_FAILED = 0x8003;  /*数据库失败 */
    public final static int DBERR_USER_NOT_EXISTED = 0x8005;  /*用户不存在 */
    public final static int DBERR_USER_PWD_ERR = 0x8007;  /*帐号密码错误或帐号已经改名 */
    public final static int DBERR_NOPOWER_ACCESS_CONF = 0x8009;  /*登陆地址错误获取对应ds地址则无权限 */
    public final static int DBERR_CONF_NOT_EXISTED = 0x800b;  /*会议不存在 */
    public final static int DBERR_CONF_CLOSED_NOMONEY = 0x800d;  /*会议不存在(未冲余额) */
    public final static int DBERR_CONF_CLOSED_EXPIRED = 0x800f;  /*会议不存在(到期) */
    public final static int DBERR_CONF_CLOSED_OTHER = 0x8011;  /*会议不存在(其他) */
    public final static int DBERR_CONF_NOT_START = 0x8013;  /*会议还未开始 */


    /**
     * The server-version request and response differ only in the high byte, 0x01 versus 0x03. Most
     * request and response pairs below follow this, for example REQUEST_LOGIN 0x0103 and
     * RESPONSE_LOGINT_CONFERENCE 0x0303. The new-DS conference list pair (0x0186 and 0x0309) does
     * not.
     */
    public static final short REQUEST_SERVER_VERSION = 0x0101;
    public static final short RESPONSE_SERVER_VERSION = 0x0301;


    /**
     * The client-to-server codes here start at 0x8101, beyond the short range, so this group is
     * declared int.
     */
    public static final int CMD_CTOS_WBDATA = 0x8101;
    public static final int CMD_FILE_CTOS_REQNEWFILE = 0x8103;
    public static final int CMD_FILE_STOC_REQRECEIVE_RESULT = 0x2303;
    public static final int CMD_FILE_STOC_SENDSTATU = 0x2304;
    public static final int CMD_FILE_TRANS_DATAPACKET = 0x2000;

    public static final int RESPONSE_WB_LOGIN = 0x8208;
    public static final int RESPONSE_WB_REFRESH = 0x9509;
    public static final int NOTIFY_WB_STOC_SYNC = 0x8201;
    public static final int NOTIFY_WB_STOC_TRANSMIT = 0x8213;
    /**
     * WB_CMD_ and WB_DATATYPE_ reuse the same small numbers (0x01 is both VIEWDATA and CREATEOBJ,
     * 0x03 is both DELETEVIEW and MOVEOBJ), so a value only has meaning within its own family.
     */
    public static final byte WB_CMD_CREATEVIEW = 0x02;
    public static final byte WB_CMD_ACTIVEVIEW = 0x04;
    public static final byte WB_CMD_DELETEVIEW = 0x03;
    public static final byte WB_CMD_VIEWPAGE = 0x06;
    public static final byte WB_DATATYPE_CREATEOBJ = 0x01;
    public static final byte WB_DATATYPE_DELETEOBJ = 0x02;
    public static final byte WB_DATATYPE_MOVEOBJ = 0x03;
    public static final byte WB_DATATYPE_PAGEMOVE = 0x05;
    public static final byte WB_DATATYPE_MOUSEPOT = 0x06;
    public static final byte WB_CMD_ROTATE = 0x07;
    public static final byte WB_CMD_VIEWDATA = 0x01;
    public static final byte WB_CMD_SCALEVIEW = 0x05;
    public static final byte WB_DATATYPE_MOVEOBJPOINT = 0x04;
    /**
     * 0xd0 is 208, beyond a byte's 127, so the cast stores 208 - 256 = -48. Compare a received
     * byte with this constant directly, or mask the byte with 0xFF before comparing it with 0xd0.
     */
    public static final byte WB_CMD_MOUSEPOT = (byte) 0xd0;

    /**
     * Media stream packet types run from 0x01 to 0x05 with no gaps, and the speed-test type is set
     * apart at 0xF1.
     */
    public static final byte MEDIA_STREAM_ACTIVE_PACK = 0x01;
    public static final byte MEDIA_STREAM_TEST_PACK = 0x02;
    public static final byte MEDIA_STREAM_VIDEO_DATA = 0x03;
    public static final byte MEDIA_STREAM_AUDIO_DATA = 0x04;
    public static final byte MEDIA_STREAM_AUDIO_STATUS = 0x05;
    /**
     * 0xF1 is 241, so the cast yields 241 - 256 = -15 as a byte.
     */
    public static final byte MEDIA_STREAM_TEST_SPEED_PACK = (byte) 0xF1;
    /**
     * Media-server responses and the two channel notices use the 0x12xx range.
     */
    public static final short RESPONSE_MD_LOGIN_MEDIA_SERVER = 0x1201;
    public static final short RESPONSE_MD_START_SEND_AUDIO = 0x1222;
    public static final short RESPONSE_MD_STOP_SEND_AUDIO = 0x1223;
    public static final short RESPONSE_MD_START_SEND_VIDEO = 0x1212;
    public static final short RESPONSE_MD_STOP_SEND_VIDEO = 0x1213;

    public static final short RESPONSE_MD_CHANGE_VIDEO_SIZE = 0x1214;

    public static final short RESPONSE_MD_START_RECV_VIDEO = 0x1210;
    public static final short RESPONSE_MD_START_RECV_AUDIO = 0x1220;
    public static final short RESPONSE_MD_ACTIVE_PACK = 0x1225;


    /**
     * Speaking states and leading states both use 0, 1 and 2 for none, waiting and active. The two
     * sets are separate, so a value alone does not show which set it belongs to.
     */
    public static final int SPEEKSTATUS_NONE = 0;
    public static final int SPEEKSTATUS_WAIT = 1;
    public static final int SPEEKSTATUS_ACTIVE = 2;

    public static final int LEADINGTYPE_NONE = 0;
    public static final int LEADINGTYPE_WAIT = 1;
    public static final int LEADINGTYPE_ACTIVE = 2;


    public static final short REQUEST_ACTIVE_PACK = 0x0116;
    public static final short RESPONSE_ACTIVE_PACK = 0x0316;
    public static final short REQUEST_LOGIN = 0x0103;
    public static final short RESPONSE_LOGINT_CONFERENCE = 0x0303;
    public static final short RESPONSE_GET_CONF_PRIVATEDATA = 0x0365;
    public static final short RESPONSE_GET_USER_PRIVATEDATA = 0x0367;
    public static final short REQUEST_CONFERENCE_LIST_NEW_DS = 0x0186;
    public static final short RESPONSE_CONFERENCE_LIST_NEW_DS = 0x0309;
    public static final short REQUEST_GET_CONF_PRIVATEDATA = 0x0165;

    public static final short REQUEST_CONFERENCE_LIST = 0x0102;

    public static final short REQUEST_GET_SERVERLIST = 0x0106;
    public static final short REQUEST_GET_SERVERLIST_EX = 0x0122;
    public static final short REQUEST_UPDATE_DEVICE_INFO = 0x0104;

    public static final short RESPONSE_KICK_LEFT_TIME = 0x0305;
    public static final short RESPONSE_CONFERENCE_INFO = 0x0304;
    public static final short RESPONSE_CONFERENCE_LIST = 0x0302;
    public static final short RESPONSE_GET_SERVERLIST = 0x0306;
    public static final short REQUEST_OBTAIN_CHAIR = 0x010b;
    public static final short RESPONSE_OBTAIN_CHAIR = 0x030b;
    public static final short REQUEST_RECV_VIDEO = 0x151;
    public static final short RESPONSE_RECV_VIDEO = 0x0351;
    public static final short RESPONSE_KICK_USER = 0x0310;

    public static final short REQUEST_OUT_RELINK = 0x901;


    public static final short REQUEST_ABANDON_CHAIR = 0x0112;
    // 踢人
    public static final short REQUEST_KICK_USER = 0x0110;
    public static final short REQUEST_ABANDON_LEADING = 0x0109;

    public static final short REQUEST_TRANSMIT_DATA = 0x0113;


    /**
     * Notifications use 0x05xx, often with the low byte of the matching request. Examples are lock
     * 0x010c and 0x050C, transmit data 0x0113 and 0x0513, and broadcast video 0x0153 and 0x0553.
     */
    public static final short NOTIFY_UPDATECONFMODE = 0x0557;
    public static final short NOTIFY_NEW_DEPT_LOGIN = 0x0507;
    public static final short NOTIFY_NEW_USER_LOGIN = 0x0503;
    public static final short NOTIFY_UPDATE_LICENSE = 0x0560;

    public static final short REQUEST_SET_CONF_PRIVATEDATA = 0x0166;
    public static final short REQUEST_SETCONFMODE = 0x0160;
    public static final short REQUEST_AWARD_BROADCAST_VIDEO = 0x0153;
    public static final short NOTIFY_BROADCAST_VIDEO = 0x0553;
    public static final short NOTIFY_SPEEK_STATUS = 0x0555;
    public static final short REQUEST_ABANDON_SPEEK = 0x0156;
    public static final short REQUEST_OBTAIN_SPEEK = 0x0155;
    public static final short REQUEST_AWARD_SPEEK = 0x0157;

    public static final short NOTIFY_LEADING_STATUS = 0x0509;

    public static final short REQUEST_AWARD_LEADING = 0x010a;
    public static final short REQUEST_OBTAIN_LEADING = 0x0108;
    public static final short REQUEST_LOCK_CONFERENCE = 0x010c;
    public static final short REQUEST_UNLOCK_CONFERENCE = 0x010d;

    public static final short REQUEST_LOGIN_DEPT = 0x0117;
    public static final short REQUEST_LOGIN_DEPT_PRODUCT = 0x0119;
    public static final short REQUEST_LOGIN_NAT = 0x0105;
    public static final short REQUEST_DEMO_CONFERENCE_LIST = 0x0118;


    public static final short NOTIFY_LOCK_CONFERENCE = 0x050C;
    public static final short NOTIFY_TRANSMIT_DATA = 0x0513;
    public static final short NOTIFY_USER_TYPE = 0x050B;
    public static final short NOTIFY_USER_LOGOUT = 0x0515;
    public static final short NOTIFY_NEW_USER_LOGIN_DEPT = 0x0506;
    public static final short NOTIFY_UPDATE_DEVICE_INFO = 0x0504;
    public static final short NOTIFY_MD_CHANNEL_LOGOUT = 0x1226;
    public static final short NOTIFY_MD_UDP_DATA = 0x1227;
    /**
     * Media-server requests use 0x11xx, but their low bytes do not always match the 0x12xx
     * responses. Start receiving video is 0x1112 and 0x1210, while login is 0x1101 and 0x1201, so
     * pair requests with responses by name.
     */
    public static final short REQUEST_MD_LOGIN_MEDIA_SERVER = 0x1101;
    public static final short REQUEST_MD_LOGOUT_MEDIA_SERVER = 0x1102;
    public static final short REQUEST_MD_START_RECV_VIDEO = 0x1112;
    public static final short REQUEST_MD_STOP_RECV_VIDEO = 0x1113;
    public static final short REQUEST_MD_START_RECV_AUDIO = 0x1122;
    public static final short REQUEST_MD_STOP_RECV_AUDIO = 0x1123;
    public static final short REQUEST_MD_ACTIVE_PACK = 0x1125;
    public static final short REQUEST_MD_PAUSE_RESUME_VIDEO = 0x1115;
    public static final short REQUEST_MD_CHANGE_VIDEO_SIZE = 0x1114;
    public static final short REQUEST_MD_NET_STATUS = 0x1126;

    public static final short REQUEST_MD_AV_NET_SENDTYPE = 0x1127;
    public static final short REQUEST_MD_TOPWAY_ACTIVE_PACK = 0x1128;

}
