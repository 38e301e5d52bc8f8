/*
 * Maps a server result code to the Chinese message shown to the user. Each RESULT_ and DBERR_
 * constant in Macros has a fixed text, and success maps to an empty string. Any other code falls
 * through to a generic message that carries the code in hex.
 */
package com.example.dell.goodmeet.utils;

import com.example.dell.goodmeet.common.Macros;

/**
 * Turns a server result code (a packet header's wResult) into the message shown to the user.
 */
public class ExceptionUtil {

    /**
     * The Macros values used here must be distinct compile-time constants, because Java rejects a
     * switch with duplicate case labels.
     */
    public static String errorMessageFrom(int code) {
        switch (code) {
            // Success yields an empty string, not null, so callers can test for no message with
            // isEmpty.
            case Macros.RESULT_SUCCESS: return "";
            case Macros.RESULT_KICKED: return "此客户端已被强制踢出会议";
            case Macros.RESULT_SERVERFULL: return "超过最大在线用户数";
            case Macros.RESULT_MEETINGFULL: return "超过会议最大用户数";
            case Macros.RESULT_USEREXISTED: return "已经登录了，不必重复登录";
            case Macros.RESULT_MEETINGLOCKED: return "会议已被锁定";
            case Macros.RESULT_CONFPWDERROR: return "会议密码不正确";
            case Macros.RESULT_VIDEOSRC_NOTEXIST: return "视频源不存在";
            case Macros.RESULT_USER_NO_VIDEO: return "用户没有视频";
            case Macros.RESULT_VIDEO_NORIGHT: return "未开通视频权限";
            case Macros.RESULT_CREATEUSEROBJ_FAILED: return "创建User对象失败";
            case Macros.RESULT_CONFCOUNTFULL: return "超过会议创建总数";
            case Macros.RESULT_VERSION_ERROR: return "版本不兼容";
            case Macros.RESULT_CONF_NOT_SUPPORT_ANONYMOUS: return "会议不支持匿名登录";
            case Macros.RESULT_CHAIRPWDERROR: return "主持人密码不正确";
            case Macros.RESULT_EDITPWD_OLDPWD_ERR: return "原密码错误或帐号已经改名或会议密码错误";
            case Macros.RESULT_EDITPWD_NEW_NOT_NEW2_ERR: return "新密码和确认密码不一致";
            case Macros.RESULT_OTHER_ERR: return "其它错误";
            case Macros.DBERR_BUFFER_IS_NULL: return "缓冲区为空";
            case Macros.DBERR_BUFFERSIZE_TOO_SMALL: return "缓冲区大小小于0x14";
            case Macros.DBERR_ACCESS_DB_FAILED: return "数据库失败";
            case Macros.DBERR_USER_NOT_EXISTED: return "用户不存在";
            case Macros.DBERR_USER_PWD_ERR: return "帐号密码错误或帐号已经改名";
            case Macros.DBERR_NOPOWER_ACCESS_CONF: return "登陆地址错误获取对应ds地址则无权限";
            case Macros.DBERR_CONF_NOT_EXISTED: return "会议不存在";
            case Macros.DBERR_CONF_CLOSED_NOMONEY: return "会议不存在(未冲余额)";
            case Macros.DBERR_CONF_CLOSED_EXPIRED: return "会议不存在(到期)";
            case Macros.DBERR_CONF_CLOSED_OTHER: return "会议不存在(其他)";
            case Macros.DBERR_CONF_NOT_START: return "会议还未开始";
            // Unknown codes keep their value for diagnosis: 0x1f0 gives 未知错误(0x1f0). A negative
            // code such as -1 shows as 0xffffffff, because toHexString treats the int as unsigned.
            default: return "未知错误(0x" + Integer.toHexString(code) + ")";
        }
    }
}
