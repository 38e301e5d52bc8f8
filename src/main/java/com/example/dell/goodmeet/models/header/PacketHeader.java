package com.example.dell.goodmeet.models.header;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * The 10-byte header after a TCP packet's 2-byte total length: nVersion int, wCmdID, wResult,
 * wDataLen (the size of the body that follows).
 */
public class PacketHeader implements IByteStream {

    public int nVersion;
    public short wCmdID;
    public short wResult;
    public short wDataLen;

    public PacketHeader() {
    }

    public PacketHeader(int nVersion, short wCmdID, short wResult, short wDataLen) {
        this.nVersion = nVersion;
        this.wCmdID = wCmdID;
        this.wResult = wResult;
        this.wDataLen = wDataLen;
    }

    public PacketHeader(byte[] data, int offset) {
        nVersion = BytesTransfer.bytesToIntH(data, offset);
        wCmdID = BytesTransfer.bytesToShortH(data, offset + 4);
        wResult = BytesTransfer.bytesToShortH(data, offset + 6);
        wDataLen = BytesTransfer.bytesToShortH(data, offset + 8);
    }

    @Override
    public byte[] toBytes() {
        byte[] all = BytesTransfer.byteMerger(BytesTransfer.intToBytes(nVersion), BytesTransfer.shortToBytes(wCmdID));
        all = BytesTransfer.byteMerger(all, BytesTransfer.shortToBytes(wResult));
        return BytesTransfer.byteMerger(all, BytesTransfer.shortToBytes(wDataLen));
    }

    /**
     * A body-less packet: the total length 12, then this header.
     */
    public byte[] getAddedPrefixOffsetBytes() {
        return BytesTransfer.byteMerger(BytesTransfer.shortToBytes((short) 12), toBytes());
    }
}
