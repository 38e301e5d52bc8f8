/*
 * Parses a broadcast notification from a received buffer into a user id and a start or stop flag,
 * exposed through getters.
 */
package com.example.dell.goodmeet.models.response;

import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * A user's video broadcast started (1) or stopped (0) (0x0553): user id, flag.
 */
public class NotifyBroadcastPacket {

    PacketHeader header;
    short wUserID;
    byte bBroadcast;

    public NotifyBroadcastPacket(byte[] data, int offset) {
        header = new PacketHeader(data, offset);
        wUserID = BytesTransfer.bytesToShortH(data, offset + 10);
        // The flag byte sits right after the user id read at +10, so the buffer must reach offset
        // + 13 bytes.
        bBroadcast = data[offset + 12];
    }

    public short getwUserID() {
        return wUserID;
    }

    public byte getbBroadcast() {
        return bBroadcast;
    }
}
