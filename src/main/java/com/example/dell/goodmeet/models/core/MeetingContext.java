package com.example.dell.goodmeet.models.core;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The conference's layout as last synchronised by the leader: the broadcast users, the main
 * display (2 video, 4 whiteboard) and the screen type.
 */
public class MeetingContext implements Serializable {

    private ArrayList<Short> broadcastArray = new ArrayList<>();
    private byte bMainDisplay;
    private byte bScreenType;

    public void resetAllParams() {
        broadcastArray = new ArrayList<>();
        bMainDisplay = 0;
        bScreenType = 0;
    }

    public ArrayList<Short> getBroadcastArray() {
        return broadcastArray;
    }

    public void setBroadcastArray(ArrayList<Short> broadcastArray) {
        this.broadcastArray = broadcastArray;
    }

    public byte getbMainDisplay() {
        return bMainDisplay;
    }

    public void setbMainDisplay(byte bMainDisplay) {
        this.bMainDisplay = bMainDisplay;
    }

    public byte getbScreenType() {
        return bScreenType;
    }

    public void setbScreenType(byte bScreenType) {
        this.bScreenType = bScreenType;
    }
}
