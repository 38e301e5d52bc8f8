package com.example.dell.goodmeet.models.response;

import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * The meeting list reply (0x0309): header, total room count (not read), rooms in this packet,
 * last-packet flag; the 141-byte rooms follow.
 */
public class ResponseMeetingPacket {

    PacketHeader header;
    short wCurConfCount;
    byte bEnd;

    public ResponseMeetingPacket(byte[] data, int offset) {
        header = new PacketHeader(data, offset);
        wCurConfCount = BytesTransfer.bytesToShortH(data, offset + 12);
        bEnd = data[offset + 14];
    }

    public short getwCurConfCount() {
        return wCurConfCount;
    }

    public byte getbEnd() {
        return bEnd;
    }
}
