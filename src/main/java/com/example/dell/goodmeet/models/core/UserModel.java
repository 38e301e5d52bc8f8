package com.example.dell.goodmeet.models.core;

import com.example.dell.goodmeet.utils.BytesTransfer;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;


/**
 * A user in the meeting room, read from the user list 0x0506 (users of 125 bytes from offset 15).
 * The 125-byte user record, little-endian:
 *   offset  size  field
 *     0      2    wUserID             user id
 *     2     64    szUserName          user name, GBK, zero-padded
 *    66      1    bUserSpeek          0 none, 1 requesting, 2 speaking
 *    67      1    bLeadingStatus      0 none, 1 requesting, 2 leader
 *    68      1    bVideoBroadcast     1 when the user's video is broadcast
 *    69      1    bHasAudio           1 when the user has audio
 *    70      1    bHasVideo           1 when the user has video
 *    71      1    bVideoDevicesCount  number of video devices
 *    72      1    bVideoDeviceIndex   video device in use
 *    73      1    bAudioDevicesCount  number of audio devices
 *    74      1    bAudioDeviceIndex   audio device in use
 *    75      4    dwMediaPassword     media password (int)
 *    79     46    reserved, zero
 */
@Entity
public class UserModel {

    @Id
    private Long id;
    @Unique
    private short wUserID;
    private String username;
    private byte[] szUserName;
    private byte bUserSpeek;
    private byte bLeadingStatus;
    private byte bVideoBroadcast;
    private byte bHasAudio;
    private byte bHasVideo;
    private byte bVideoDevicesCount;
    private byte bVideoDeviceIndex;
    private byte bAudioDevicesCount;
    private byte bAudioDeviceIndex;
    private int dwMediaPassword;

    public UserModel(byte[] data, int offset) {
        wUserID = BytesTransfer.bytesToShortH(data, offset);
        szUserName = new byte[64];
        System.arraycopy(data, offset + 2, szUserName, 0, 64);
        username = BytesTransfer.bytesToString(data, offset + 2, 64, "GBK");
        bUserSpeek = data[offset + 66];
        bLeadingStatus = data[offset + 67];
        bVideoBroadcast = data[offset + 68];
        bHasAudio = data[offset + 69];
        bHasVideo = data[offset + 70];
        bVideoDevicesCount = data[offset + 71];
        bVideoDeviceIndex = data[offset + 72];
        bAudioDevicesCount = data[offset + 73];
        bAudioDeviceIndex = data[offset + 74];
        dwMediaPassword = BytesTransfer.bytesToIntH(data, offset + 75);
    }

    @Generated(hash = 1433012931)
    public UserModel(Long id, short wUserID, String username, byte[] szUserName, byte bUserSpeek,
            byte bLeadingStatus, byte bVideoBroadcast, byte bHasAudio, byte bHasVideo,
            byte bVideoDevicesCount, byte bVideoDeviceIndex, byte bAudioDevicesCount,
            byte bAudioDeviceIndex, int dwMediaPassword) {
        this.id = id;
        this.wUserID = wUserID;
        this.username = username;
        this.szUserName = szUserName;
        this.bUserSpeek = bUserSpeek;
        this.bLeadingStatus = bLeadingStatus;
        this.bVideoBroadcast = bVideoBroadcast;
        this.bHasAudio = bHasAudio;
        this.bHasVideo = bHasVideo;
        this.bVideoDevicesCount = bVideoDevicesCount;
        this.bVideoDeviceIndex = bVideoDeviceIndex;
        this.bAudioDevicesCount = bAudioDevicesCount;
        this.bAudioDeviceIndex = bAudioDeviceIndex;
        this.dwMediaPassword = dwMediaPassword;
    }

    @Generated(hash = 782181818)
    public UserModel() {
    }

    /* the callers' other spellings */
    public short getwUserID() {
        return wUserID;
    }

    public byte getbUserSpeek() {
        return bUserSpeek;
    }

    public void setbUserSpeek(byte bUserSpeek) {
        this.bUserSpeek = bUserSpeek;
    }

    public byte getbLeadingStatus() {
        return bLeadingStatus;
    }

    public void setbLeadingStatus(byte bLeadingStatus) {
        this.bLeadingStatus = bLeadingStatus;
    }

    public void setbVideoBroadcast(byte bVideoBroadcast) {
        this.bVideoBroadcast = bVideoBroadcast;
    }

    public void setbHasAudio(byte bHasAudio) {
        this.bHasAudio = bHasAudio;
    }

    public void setbHasVideo(byte bHasVideo) {
        this.bHasVideo = bHasVideo;
    }

    public byte getbVideoDevicesCount() {
        return bVideoDevicesCount;
    }

    public void setbVideoDevicesCount(byte bVideoDevicesCount) {
        this.bVideoDevicesCount = bVideoDevicesCount;
    }

    public void setbVideoDeviceIndex(byte bVideoDeviceIndex) {
        this.bVideoDeviceIndex = bVideoDeviceIndex;
    }

    public void setbAudioDevicesCount(byte bAudioDevicesCount) {
        this.bAudioDevicesCount = bAudioDevicesCount;
    }

    public void setbAudioDeviceIndex(byte bAudioDeviceIndex) {
        this.bAudioDeviceIndex = bAudioDeviceIndex;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public short getWUserID() {
        return this.wUserID;
    }

    public void setWUserID(short wUserID) {
        this.wUserID = wUserID;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public byte[] getSzUserName() {
        return this.szUserName;
    }

    public void setSzUserName(byte[] szUserName) {
        this.szUserName = szUserName;
    }

    public byte getBUserSpeek() {
        return this.bUserSpeek;
    }

    public void setBUserSpeek(byte bUserSpeek) {
        this.bUserSpeek = bUserSpeek;
    }

    public byte getBLeadingStatus() {
        return this.bLeadingStatus;
    }

    public void setBLeadingStatus(byte bLeadingStatus) {
        this.bLeadingStatus = bLeadingStatus;
    }

    public byte getBVideoBroadcast() {
        return this.bVideoBroadcast;
    }

    public void setBVideoBroadcast(byte bVideoBroadcast) {
        this.bVideoBroadcast = bVideoBroadcast;
    }

    public byte getBHasAudio() {
        return this.bHasAudio;
    }

    public void setBHasAudio(byte bHasAudio) {
        this.bHasAudio = bHasAudio;
    }

    public byte getBHasVideo() {
        return this.bHasVideo;
    }

    public void setBHasVideo(byte bHasVideo) {
        this.bHasVideo = bHasVideo;
    }

    public byte getBVideoDevicesCount() {
        return this.bVideoDevicesCount;
    }

    public void setBVideoDevicesCount(byte bVideoDevicesCount) {
        this.bVideoDevicesCount = bVideoDevicesCount;
    }

    public byte getBVideoDeviceIndex() {
        return this.bVideoDeviceIndex;
    }

    public void setBVideoDeviceIndex(byte bVideoDeviceIndex) {
        this.bVideoDeviceIndex = bVideoDeviceIndex;
    }

    public byte getBAudioDevicesCount() {
        return this.bAudioDevicesCount;
    }

    public void setBAudioDevicesCount(byte bAudioDevicesCount) {
        this.bAudioDevicesCount = bAudioDevicesCount;
    }

    public byte getBAudioDeviceIndex() {
        return this.bAudioDeviceIndex;
    }

    public void setBAudioDeviceIndex(byte bAudioDeviceIndex) {
        this.bAudioDeviceIndex = bAudioDeviceIndex;
    }

    public int getDwMediaPassword() {
        return this.dwMediaPassword;
    }

    public void setDwMediaPassword(int dwMediaPassword) {
        this.dwMediaPassword = dwMediaPassword;
    }
}
