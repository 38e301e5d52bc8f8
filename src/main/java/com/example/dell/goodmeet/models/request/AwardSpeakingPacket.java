/*
 * Serializes a request to give or take one user's right to speak. The bytes are laid out as total
 * length, header, user id and a status byte.
 */
package com.example.dell.goodmeet.models.request;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * Awards (2) or takes (0) a user's speaking: user id, status.
 */
public class AwardSpeakingPacket implements IByteStream {

    PacketHeader header;
    short wUserID;
    byte bSpeekStatus;

    public AwardSpeakingPacket(PacketHeader header, short wUserID, byte bSpeekStatus) {
        this.header = header;
        this.wUserID = wUserID;
        this.bSpeekStatus = bSpeekStatus;
    }

    @Override
    public byte[] toBytes() {
        byte[] all = BytesTransfer.byteMerger(header.toBytes(), BytesTransfer.shortToBytes(wUserID));
        all = BytesTransfer.byteMerger(all, new byte[]{bSpeekStatus});
        // The length counts its own two bytes. With an H-byte header the body is H + 3 bytes, so
        // the value written is H + 5.
        return BytesTransfer.byteMerger(BytesTransfer.shortToBytes((short) (all.length + 2)), all);
    }
}
