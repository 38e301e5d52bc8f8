/*
 * Parses a conference mode change by reading the single mode byte that follows the header at
 * offset + 10.
 */
package com.example.dell.goodmeet.models.response;

import com.example.dell.goodmeet.models.header.PacketHeader;

/**
 * The conference mode changed (0x0557): mode (free 0, lead 1).
 */
public class NotifyUpdateConfModePacket {

    PacketHeader header;
    byte bConfMode;

    public NotifyUpdateConfModePacket(byte[] data, int offset) {
        header = new PacketHeader(data, offset);
        // Values other than 0 and 1 are kept exactly as read.
        bConfMode = data[offset + 10];
    }

    public byte getbConfMode() {
        return bConfMode;
    }
}
