package com.example.dell.goodmeet.models.request;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * Sets one item of the conference's private data: header, item id, data length, data type.
 * toBytes() gives these 15 bytes without the total length; the caller adds it and the data.
 */
public class RequestSetConfPrivateData implements IByteStream {

    PacketHeader header;
    short wDataID;
    short wLength;
    byte bDataType;

    public RequestSetConfPrivateData(PacketHeader header, short wDataID, short wLength, byte bDataType) {
        this.header = header;
        this.wDataID = wDataID;
        this.wLength = wLength;
        this.bDataType = bDataType;
    }

    @Override
    public byte[] toBytes() {
        byte[] all = BytesTransfer.byteMerger(header.toBytes(), BytesTransfer.shortToBytes(wDataID));
        all = BytesTransfer.byteMerger(all, BytesTransfer.shortToBytes(wLength));
        return BytesTransfer.byteMerger(all, new byte[]{bDataType});
    }
}
