/*
 * Serializes the whiteboard server sign-in as a total length and the header, then conference id,
 * user id and password as three ints written in that order.
 */
package com.example.dell.goodmeet.models.request;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * WBS sign-in: 2-byte total length, header, then conference id, user id and password (4 bytes each).
 */
public class LoginWBSPacket implements IByteStream {

    private PacketHeader header;
    private int dwConferenceID;
    private int dwUserID;
    private int dwPassword;

    public LoginWBSPacket(PacketHeader header, int dwConferenceID, int dwUserID, int dwPassword) {
        this.header = header;
        this.dwConferenceID = dwConferenceID;
        this.dwUserID = dwUserID;
        this.dwPassword = dwPassword;
    }

    @Override
    public byte[] toBytes() {
        byte[] all = BytesTransfer.byteMerger(header.toBytes(), BytesTransfer.intToBytes(dwConferenceID));
        all = BytesTransfer.byteMerger(all, BytesTransfer.intToBytes(dwUserID));
        all = BytesTransfer.byteMerger(all, BytesTransfer.intToBytes(dwPassword));
        // The body after the header is fixed at 12 bytes. With an H-byte header the length written
        // is H + 14, counting the prefix itself.
        return BytesTransfer.byteMerger(BytesTransfer.shortToBytes((short) (all.length + 2)), all);
    }
}
