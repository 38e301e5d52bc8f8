/*
 * Serializes a conference sign-in as total length, header, sign type, conference id and terminal
 * type. The user name, password and server address arrays follow, in that order.
 */
package com.example.dell.goodmeet.models.request;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * Sign-in to a conference: sign type, conference id, terminal type, user name (64), password
 * (33), server address (16).
 */
public class LoginHCSPacket implements IByteStream {

    PacketHeader header;
    byte bLoginType;
    int dwConfID;
    byte bTermType;
    byte[] szUserName;
    byte[] szPassword;
    byte[] szIPAddress;

    public LoginHCSPacket(PacketHeader header, byte bLoginType, int dwConfID, byte bTermType,
                          byte[] szUserName, byte[] szPassword, byte[] szIPAddress) {
        this.header = header;
        this.bLoginType = bLoginType;
        this.dwConfID = dwConfID;
        this.bTermType = bTermType;
        this.szUserName = szUserName;
        this.szPassword = szPassword;
        this.szIPAddress = szIPAddress;
    }

    @Override
    public byte[] toBytes() {
        byte[] all = BytesTransfer.byteMerger(header.toBytes(), new byte[]{bLoginType});
        all = BytesTransfer.byteMerger(all, BytesTransfer.intToBytes(dwConfID));
        all = BytesTransfer.byteMerger(all, new byte[]{bTermType});
        // The name, password and address arrays are written exactly as given, with no padding or
        // truncation. Callers must pass them already sized 64, 33 and 16 bytes, or every later
        // field shifts.
        all = BytesTransfer.byteMerger(all, szUserName);
        all = BytesTransfer.byteMerger(all, szPassword);
        all = BytesTransfer.byteMerger(all, szIPAddress);
        // With those widths and an H-byte header the prefix is H + 121: 1 + 4 + 1 + 64 + 33 + 16
        // body bytes, plus its own 2.
        return BytesTransfer.byteMerger(BytesTransfer.shortToBytes((short) (all.length + 2)), all);
    }
}
