/*
 * Serializes a media server sign-in as total length, command header, user id and the 4-byte
 * password. The same layout serves sign-out when the header carries the logout command.
 */
package com.example.dell.goodmeet.models.request;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.models.header.CmdHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * Sign-in to (and, with the logout command, sign-out from) the media server: user id, media
 * server password.
 */
public class LoginAVSPacket implements IByteStream {

    CmdHeader header;
    short wUserID;
    int dwPassword;

    public LoginAVSPacket(CmdHeader header, short wUserID, int dwPassword) {
        this.header = header;
        this.wUserID = wUserID;
        this.dwPassword = dwPassword;
    }

    @Override
    public byte[] toBytes() {
        byte[] all = BytesTransfer.byteMerger(header.toBytes(), BytesTransfer.shortToBytes(wUserID));
        all = BytesTransfer.byteMerger(all, BytesTransfer.intToBytes(dwPassword));
        // The prefix covers itself, the header, the 2-byte user id and the 4-byte password, so an
        // H-byte header gives H + 8.
        return BytesTransfer.byteMerger(BytesTransfer.shortToBytes((short) (all.length + 2)), all);
    }
}
