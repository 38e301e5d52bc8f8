package com.example.dell.goodmeet.models.request;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * Anonymous sign-in to the login server: address (16), then 4 zero bytes (the 20-byte body the
 * caller's header announces).
 */
public class AnonymousLoginHDSPacket implements IByteStream {

    PacketHeader header;
    byte[] szIPAddress;

    public AnonymousLoginHDSPacket(PacketHeader header, byte[] szIPAddress) {
        this.header = header;
        this.szIPAddress = szIPAddress;
    }

    @Override
    public byte[] toBytes() {
        byte[] all = BytesTransfer.byteMerger(header.toBytes(), szIPAddress);
        all = BytesTransfer.byteMerger(all, new byte[4]);
        return BytesTransfer.byteMerger(BytesTransfer.shortToBytes((short) (all.length + 2)), all);
    }
}
