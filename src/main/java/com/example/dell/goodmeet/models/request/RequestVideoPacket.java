/*
 * Serializes a stream request to the media server as total length, command header, media id, then
 * the 4-byte media password.
 */
package com.example.dell.goodmeet.models.request;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.models.header.CmdHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * Asks the media server for a user's audio or video stream: media id, media password.
 */
public class RequestVideoPacket implements IByteStream {

    CmdHeader header;
    short wMediaID;
    int dwMediaPassword;

    public RequestVideoPacket(CmdHeader header, short wMediaID, int dwMediaPassword) {
        this.header = header;
        this.wMediaID = wMediaID;
        this.dwMediaPassword = dwMediaPassword;
    }

    @Override
    public byte[] toBytes() {
        byte[] all = BytesTransfer.byteMerger(header.toBytes(), BytesTransfer.shortToBytes(wMediaID));
        all = BytesTransfer.byteMerger(all, BytesTransfer.intToBytes(dwMediaPassword));
        // The body after the header is 6 bytes, id first and then password, so an H-byte header
        // gives a length of H + 8.
        return BytesTransfer.byteMerger(BytesTransfer.shortToBytes((short) (all.length + 2)), all);
    }
}
