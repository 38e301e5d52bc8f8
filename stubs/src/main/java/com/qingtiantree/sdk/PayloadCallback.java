// Stand-in for the vendor audio SDK's microphone payload callback.
package com.qingtiantree.sdk;

public interface PayloadCallback {

    /**
     * One microphone frame: the buffer, its length in bytes, the sample rate, the bit rate and
     * the sender given with the callback.
     */
    void onPayloadBuffer(byte[] buffer, int length, int sampleRate, int bitRate, Object sender);
}
