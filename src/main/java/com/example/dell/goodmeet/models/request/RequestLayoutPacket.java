package com.example.dell.goodmeet.models.request;

import com.example.dell.goodmeet.contract.IByteStream;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 96-byte layout block a leader transmits (sub-command 0x0102 of the transmit data packet):
 * screen type, main display (2 video, 4 whiteboard), a reserved byte and int, full screen, two
 * reserved bytes and shorts, the 37 shown user ids, a reserved short, width, height, a reserved
 * short. No header: the caller puts it after the transmit data packet.
 */
public class RequestLayoutPacket implements IByteStream {

    byte bScreenType;
    byte bMainDisplay;
    byte bReserved1;
    int dwReserved;
    byte bFullScreen;
    byte bReserved2;
    byte bReserved3;
    short wReserved1;
    short wReserved2;
    short[] wVideoUserID;
    short wReserved3;
    short wWidth;
    short wHeight;
    short wReserved4;

    public RequestLayoutPacket(byte bScreenType, byte bMainDisplay, byte bReserved1, int dwReserved,
                               byte bFullScreen, byte bReserved2, byte bReserved3,
                               short wReserved1, short wReserved2, short[] wVideoUserID,
                               short wReserved3, short wWidth, short wHeight, short wReserved4) {
        this.bScreenType = bScreenType;
        this.bMainDisplay = bMainDisplay;
        this.bReserved1 = bReserved1;
        this.dwReserved = dwReserved;
        this.bFullScreen = bFullScreen;
        this.bReserved2 = bReserved2;
        this.bReserved3 = bReserved3;
        this.wReserved1 = wReserved1;
        this.wReserved2 = wReserved2;
        this.wVideoUserID = wVideoUserID;
        this.wReserved3 = wReserved3;
        this.wWidth = wWidth;
        this.wHeight = wHeight;
        this.wReserved4 = wReserved4;
    }

    @Override
    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(96).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(bScreenType).put(bMainDisplay).put(bReserved1).putInt(dwReserved);
        buffer.put(bFullScreen).put(bReserved2).put(bReserved3);
        buffer.putShort(wReserved1).putShort(wReserved2);
        for (short userId : wVideoUserID) {
            buffer.putShort(userId);
        }
        buffer.putShort(wReserved3).putShort(wWidth).putShort(wHeight).putShort(wReserved4);
        return buffer.array();
    }
}
