package com.example.dell.goodmeet.contract;

public interface H264FrameListener {

    /**
     * One encoded frame; flag is 1 for a key frame, else 0.
     */
    void onEncodedFrame(byte[] buffer, int flag);
}
