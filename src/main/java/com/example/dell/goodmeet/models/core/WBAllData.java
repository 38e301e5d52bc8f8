package com.example.dell.goodmeet.models.core;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.models.header.XEPCKHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * Head of the whole-whiteboard packet (20 bytes after the 2-byte length): header(10),
 * wDataLen(2), dwTotalLen(4), dwPos(4). View and activate records follow.
 */
public class WBAllData implements IByteStream {

    public XEPCKHeader header;
    public short wDataLen;
    public int dwTotalLen;
    public int dwPos;

    @Override
    public byte[] toBytes() {
        byte[] all = BytesTransfer.byteMerger(header.toBytes(), BytesTransfer.shortToBytes(wDataLen));
        all = BytesTransfer.byteMerger(all, BytesTransfer.intToBytes(dwTotalLen));
        return BytesTransfer.byteMerger(all, BytesTransfer.intToBytes(dwPos));
    }
}
