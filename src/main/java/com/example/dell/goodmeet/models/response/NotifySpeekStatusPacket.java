package com.example.dell.goodmeet.models.response;

import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * A user's speak status changed (0x0555): user id, new status, old status (none 0, wait 1,
 * active 2), the user's audio (media) password.
 */
public class NotifySpeekStatusPacket {

    PacketHeader header;
    short wUserID;
    byte bSpeekStatus;
    byte bOldSpeekStatus;
    int dwAudioPassword;

    public NotifySpeekStatusPacket(byte[] data, int offset) {
        header = new PacketHeader(data, offset);
        wUserID = BytesTransfer.bytesToShortH(data, offset + 10);
        bSpeekStatus = data[offset + 12];
        bOldSpeekStatus = data[offset + 13];
        dwAudioPassword = BytesTransfer.bytesToIntH(data, offset + 14);
    }

    public short getwUserID() {
        return wUserID;
    }

    public byte getbSpeekStatus() {
        return bSpeekStatus;
    }

    public byte getbOldSpeekStatus() {
        return bOldSpeekStatus;
    }

    public int getDwAudioPassword() {
        return dwAudioPassword;
    }
}
