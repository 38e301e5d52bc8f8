package com.example.dell.goodmeet.models.response;

import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * A user's leader status changed (0x0509): user id, new status, old status (none 0, wait 1,
 * active 2).
 */
public class NotifyLeaderStatusPacket {

    PacketHeader header;
    public short wUserID;
    public byte bLeadingStatus;
    public byte bOldLeadingStatus;

    public NotifyLeaderStatusPacket(byte[] data, int offset) {
        header = new PacketHeader(data, offset);
        wUserID = BytesTransfer.bytesToShortH(data, offset + 10);
        bLeadingStatus = data[offset + 12];
        bOldLeadingStatus = data[offset + 13];
    }
}
