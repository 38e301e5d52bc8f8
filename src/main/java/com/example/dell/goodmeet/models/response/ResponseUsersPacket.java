package com.example.dell.goodmeet.models.response;

import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * The user list (0x0506): header, user count, last-packet flag; the 125-byte users follow.
 */
public class ResponseUsersPacket {

    PacketHeader header;
    short wUserCount;
    byte bEnd;

    public ResponseUsersPacket(byte[] data, int offset) {
        header = new PacketHeader(data, offset);
        wUserCount = BytesTransfer.bytesToShortH(data, offset + 10);
        bEnd = data[offset + 12];
    }

    public short getwUserCount() {
        return wUserCount;
    }

    public byte getbEnd() {
        return bEnd;
    }
}
