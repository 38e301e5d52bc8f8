package com.example.dell.goodmeet.models.header;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * The media server's (AVS) 10-byte header. Same bytes as PacketHeader (nVersion int, wCmdID,
 * wResult, wDataLen); only the constructor takes the command id first.
 */
public class CmdHeader implements IByteStream {

    public short wCmdID;
    public int nVersion;
    public short wResult;
    public short wDataLen;

    public CmdHeader(short wCmdID, int nVersion, short wResult, short wDataLen) {
        this.wCmdID = wCmdID;
        this.nVersion = nVersion;
        this.wResult = wResult;
        this.wDataLen = wDataLen;
    }

    public CmdHeader(byte[] data, int offset) {
        nVersion = BytesTransfer.bytesToIntH(data, offset);
        wCmdID = BytesTransfer.bytesToShortH(data, offset + 4);
        wResult = BytesTransfer.bytesToShortH(data, offset + 6);
        wDataLen = BytesTransfer.bytesToShortH(data, offset + 8);
    }

    @Override
    public byte[] toBytes() {
        return new PacketHeader(nVersion, wCmdID, wResult, wDataLen).toBytes();
    }

    /**
     * A body-less packet: the total length 12, then this header.
     */
    public byte[] getAddedPrefixOffsetBytes() {
        return new PacketHeader(nVersion, wCmdID, wResult, wDataLen).getAddedPrefixOffsetBytes();
    }
}
