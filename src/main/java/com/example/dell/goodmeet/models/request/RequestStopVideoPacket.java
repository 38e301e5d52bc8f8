/*
 * Serializes a stop request for one media stream as total length, command header and the 2-byte
 * media id.
 */
package com.example.dell.goodmeet.models.request;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.models.header.CmdHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * Stops receiving a user's audio or video stream: media id.
 */
public class RequestStopVideoPacket implements IByteStream {

    CmdHeader header;
    short wMediaID;

    public RequestStopVideoPacket(CmdHeader header, short wMediaID) {
        this.header = header;
        this.wMediaID = wMediaID;
    }

    @Override
    public byte[] toBytes() {
        byte[] all = BytesTransfer.byteMerger(header.toBytes(), BytesTransfer.shortToBytes(wMediaID));
        // The prefix counts itself, so with an H-byte header the value written is H + 4.
        return BytesTransfer.byteMerger(BytesTransfer.shortToBytes((short) (all.length + 2)), all);
    }
}
