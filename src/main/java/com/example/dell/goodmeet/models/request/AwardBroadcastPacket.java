/*
 * Frames a broadcast award: the header's bytes, then the 2-byte user id and the 1-byte flag, with
 * a total-length prefix in front.
 */
package com.example.dell.goodmeet.models.request;

import com.example.dell.goodmeet.contract.IByteStream;
import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * Starts (1) or stops (0) broadcasting a user's video: user id, flag.
 */
public class AwardBroadcastPacket implements IByteStream {

    PacketHeader header;
    short wUserID;
    byte bBroadcast;

    public AwardBroadcastPacket(PacketHeader header, short wUserID, byte bBroadcast) {
        this.header = header;
        this.wUserID = wUserID;
        this.bBroadcast = bBroadcast;
    }

    @Override
    public byte[] toBytes() {
        byte[] all = BytesTransfer.byteMerger(header.toBytes(), BytesTransfer.shortToBytes(wUserID));
        all = BytesTransfer.byteMerger(all, new byte[]{bBroadcast});
        // The prefix counts itself: 10 header bytes plus 2 plus 1 make 13, so 15 is written.
        return BytesTransfer.byteMerger(BytesTransfer.shortToBytes((short) (all.length + 2)), all);
    }
}
