package com.example.dell.goodmeet.models.core;

/**
 * This user's layout, to be transmitted to the others: sender, screen type, main display (2
 * video, 4 whiteboard), full screen flag and the users shown.
 */
public class LayoutContext {

    private short wUserSourceId;
    private byte winMode;
    private byte bMainDisplay;
    private byte bIsFullMode;
    private short[] broadcastArray;

    public LayoutContext(short wUserSourceId, byte winMode, byte bMainDisplay, byte bIsFullMode,
                         short[] broadcastArray) {
        this.wUserSourceId = wUserSourceId;
        this.winMode = winMode;
        this.bMainDisplay = bMainDisplay;
        this.bIsFullMode = bIsFullMode;
        this.broadcastArray = broadcastArray;
    }

    public short getwUserSourceId() {
        return wUserSourceId;
    }

    public byte getWinMode() {
        return winMode;
    }

    public byte getbMainDisplay() {
        return bMainDisplay;
    }

    public byte getbIsFullMode() {
        return bIsFullMode;
    }

    public short[] getBroadcastArray() {
        return broadcastArray;
    }
}
