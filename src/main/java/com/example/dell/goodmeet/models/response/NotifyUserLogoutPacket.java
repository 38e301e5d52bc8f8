/*
 * Parses a user-left notification, keeping the header and the id of the departing user read at
 * offset + 10.
 */
package com.example.dell.goodmeet.models.response;

import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * A user left the conference (0x0515): user id.
 */
public class NotifyUserLogoutPacket {

    PacketHeader header;
    short wUserID;

    public NotifyUserLogoutPacket(byte[] data, int offset) {
        header = new PacketHeader(data, offset);
        wUserID = BytesTransfer.bytesToShortH(data, offset + 10);
    }

    public short getwUserID() {
        return wUserID;
    }
}
