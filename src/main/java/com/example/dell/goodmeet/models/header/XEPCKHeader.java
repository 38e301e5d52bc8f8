/*
 * Builds the 10-byte header for sending only: it has setters but no parser or getters, and any
 * field left unset is written as zero.
 */
package com.example.dell.goodmeet.models.header;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * 10-byte header with PacketHeader's layout: nVersion(4), wCommand(2), wResult(2), wPacketLen(2).
 */
public class XEPCKHeader implements IByteStream {

    private int nVersion;
    private short wCommand;
    private short wResult;
    private short wPacketLen;

    public void setnVersion(int nVersion) {
        this.nVersion = nVersion;
    }

    public void setwCommand(short wCommand) {
        this.wCommand = wCommand;
    }

    public void setwResult(short wResult) {
        this.wResult = wResult;
    }

    public void setwPacketLen(short wPacketLen) {
        this.wPacketLen = wPacketLen;
    }

    /**
     * The order matters: version, command, result, then length. It matches PacketHeader.toBytes,
     * so both classes yield the same bytes for the same values.
     */
    @Override
    public byte[] toBytes() {
        byte[] all = BytesTransfer.byteMerger(BytesTransfer.intToBytes(nVersion), BytesTransfer.shortToBytes(wCommand));
        all = BytesTransfer.byteMerger(all, BytesTransfer.shortToBytes(wResult));
        return BytesTransfer.byteMerger(all, BytesTransfer.shortToBytes(wPacketLen));
    }
}
