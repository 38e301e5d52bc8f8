package com.example.dell.goodmeet.models.response;

import com.example.dell.goodmeet.utils.BytesTransfer;

/**
 * The 96-byte layout block (RequestLayoutPacket's bytes), read from its first byte: main display
 * at +1, the 37 shown user ids from +14.
 */
public class NotifyLayoutPacket {

    byte bOnlyPageInMainDisplay;
    short[] wVideoUserID = new short[37];

    public NotifyLayoutPacket(byte[] data, int offset) {
        bOnlyPageInMainDisplay = data[offset + 1];
        for (int i = 0; i < wVideoUserID.length; i++) {
            wVideoUserID[i] = BytesTransfer.bytesToShortH(data, offset + 14 + i * 2);
        }
    }

    public byte getbOnlyPageInMainDisplay() {
        return bOnlyPageInMainDisplay;
    }

    public short[] getwVideoUserID() {
        return wVideoUserID;
    }
}
