package com.example.dell.goodmeet.models.request;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * Data passed through the conference server to one user (or 0 for all): header, receiver id,
 * sender id, sub-command, sub-command length. toBytes() gives these 18 bytes without the total
 * length; the callers add it and the sub-command's data.
 */
public class TransmitDataPacket implements IByteStream {

    PacketHeader header;
    public short wUserID;
    public short wUserSourceID;
    public short wSubCmdID;
    public short wSubCmdLen;

    public TransmitDataPacket(PacketHeader header, short wUserID, short wUserSourceID,
                              short wSubCmdID, short wSubCmdLen) {
        this.header = header;
        this.wUserID = wUserID;
        this.wUserSourceID = wUserSourceID;
        this.wSubCmdID = wSubCmdID;
        this.wSubCmdLen = wSubCmdLen;
    }

    public TransmitDataPacket(byte[] data, int offset) {
        header = new PacketHeader(data, offset);
        wUserID = BytesTransfer.bytesToShortH(data, offset + 10);
        wUserSourceID = BytesTransfer.bytesToShortH(data, offset + 12);
        wSubCmdID = BytesTransfer.bytesToShortH(data, offset + 14);
        wSubCmdLen = BytesTransfer.bytesToShortH(data, offset + 16);
    }

    @Override
    public byte[] toBytes() {
        byte[] all = BytesTransfer.byteMerger(header.toBytes(), BytesTransfer.shortToBytes(wUserID));
        all = BytesTransfer.byteMerger(all, BytesTransfer.shortToBytes(wUserSourceID));
        all = BytesTransfer.byteMerger(all, BytesTransfer.shortToBytes(wSubCmdID));
        return BytesTransfer.byteMerger(all, BytesTransfer.shortToBytes(wSubCmdLen));
    }
}
