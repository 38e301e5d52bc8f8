/*
 * Sends a heartbeat as exactly 12 bytes, the fixed length prefix plus the header, whatever
 * wDataLen the caller passes, since no body is appended.
 */
package com.example.dell.goodmeet.models.request;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.models.header.PacketHeader;

/**
 * The conference server's heartbeat: a header with no body.
 */
public class ActivePacket implements IByteStream {

    PacketHeader header;

    public ActivePacket(int nVersion, short wCmdID, short wResult, short wDataLen) {
        header = new PacketHeader(nVersion, wCmdID, wResult, wDataLen);
    }

    @Override
    public byte[] toBytes() {
        return header.getAddedPrefixOffsetBytes();
    }
}
