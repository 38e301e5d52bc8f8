package com.example.dell.goodmeet.models.core;

import com.example.dell.goodmeet.common.Macros;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * A video device of a user. Device index 0 carries the user's own id as its media id; device
 * index i > 0 has the media id (short) (wUserID + i * 0x1000).
 */
@Entity
public class DeviceModel {

    @Id
    private Long id;
    @Unique
    private short wMediaID;
    private short wUserID;
    private String szMediaName;
    private int dwMediaPasswd;
    private byte bHasVideo;
    private boolean bHasMultiVideo;
    private boolean isAssignAudio;
    private boolean isOpenVideo;
    private boolean isBeenBroadcast;

    @Generated(hash = 1510233387)
    public DeviceModel(Long id, short wMediaID, short wUserID, String szMediaName,
            int dwMediaPasswd, byte bHasVideo, boolean bHasMultiVideo, boolean isAssignAudio,
            boolean isOpenVideo, boolean isBeenBroadcast) {
        this.id = id;
        this.wMediaID = wMediaID;
        this.wUserID = wUserID;
        this.szMediaName = szMediaName;
        this.dwMediaPasswd = dwMediaPasswd;
        this.bHasVideo = bHasVideo;
        this.bHasMultiVideo = bHasMultiVideo;
        this.isAssignAudio = isAssignAudio;
        this.isOpenVideo = isOpenVideo;
        this.isBeenBroadcast = isBeenBroadcast;
    }

    @Generated(hash = 1953486817)
    public DeviceModel() {
    }

    /**
     * The user's device number index: its media id, its name (the user name, with the device
     * number after it from the second device on), video flag, speaking and broadcast flags and the
     * user's media password.
     */
    public static DeviceModel buildFromUser(UserModel user, int index) {
        short userId = user.getWUserID();
        short mediaId = (short) (userId + index * 0x1000);
        String name = index == 0 ? user.getUsername() : user.getUsername() + "(" + (index + 1) + ")";
        byte hasVideo = (byte) (user.getBHasVideo() != 0 && index < user.getBVideoDevicesCount() ? 1 : 0);
        return new DeviceModel(null, mediaId, userId, name, user.getDwMediaPassword(), hasVideo,
                false, user.getBUserSpeek() == Macros.SPEEKSTATUS_ACTIVE, false,
                index == 0 && user.getBVideoBroadcast() != 0);
    }

    /* the callers' other spellings */
    public short getwMediaID() {
        return wMediaID;
    }

    public short getwUserID() {
        return wUserID;
    }

    public byte getbHasVideo() {
        return bHasVideo;
    }

    public void setbHasMultiVideo(boolean bHasMultiVideo) {
        this.bHasMultiVideo = bHasMultiVideo;
    }

    public void setAssignAudio(boolean assignAudio) {
        this.isAssignAudio = assignAudio;
    }

    public boolean isOpenVideo() {
        return isOpenVideo;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public short getWMediaID() {
        return this.wMediaID;
    }

    public void setWMediaID(short wMediaID) {
        this.wMediaID = wMediaID;
    }

    public short getWUserID() {
        return this.wUserID;
    }

    public void setWUserID(short wUserID) {
        this.wUserID = wUserID;
    }

    public String getSzMediaName() {
        return this.szMediaName;
    }

    public void setSzMediaName(String szMediaName) {
        this.szMediaName = szMediaName;
    }

    public int getDwMediaPasswd() {
        return this.dwMediaPasswd;
    }

    public void setDwMediaPasswd(int dwMediaPasswd) {
        this.dwMediaPasswd = dwMediaPasswd;
    }

    public byte getBHasVideo() {
        return this.bHasVideo;
    }

    public void setBHasVideo(byte bHasVideo) {
        this.bHasVideo = bHasVideo;
    }

    public boolean getBHasMultiVideo() {
        return this.bHasMultiVideo;
    }

    public void setBHasMultiVideo(boolean bHasMultiVideo) {
        this.bHasMultiVideo = bHasMultiVideo;
    }

    public boolean getIsAssignAudio() {
        return this.isAssignAudio;
    }

    public void setIsAssignAudio(boolean isAssignAudio) {
        this.isAssignAudio = isAssignAudio;
    }

    public boolean getIsOpenVideo() {
        return this.isOpenVideo;
    }

    public void setIsOpenVideo(boolean isOpenVideo) {
        this.isOpenVideo = isOpenVideo;
    }

    public boolean getIsBeenBroadcast() {
        return this.isBeenBroadcast;
    }

    public void setIsBeenBroadcast(boolean isBeenBroadcast) {
        this.isBeenBroadcast = isBeenBroadcast;
    }
}
