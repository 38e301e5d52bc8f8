package com.example.dell.goodmeet.models.response;

import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * A user was kicked out of the conference (0x0310): user id.
 */
public class ResponseKickUser {

    PacketHeader header;
    short wUserID;

    public ResponseKickUser(byte[] data, int offset) {
        header = new PacketHeader(data, offset);
        wUserID = BytesTransfer.bytesToShortH(data, offset + 10);
    }

    public short getwUserID() {
        return wUserID;
    }
}
