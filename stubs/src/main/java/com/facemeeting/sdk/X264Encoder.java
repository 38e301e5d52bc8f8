// Stand-in for the x264 encoder wrapper: no real codec, so it encodes nothing.
package com.facemeeting.sdk;

public class X264Encoder {

    public void x_init(int threads) {
    }

    public void x_setBitrate(int bitrate) {
    }

    public void x_setFps(int fps) {
    }

    public void x_setVideoSize(int width, int height) {
    }

    public void x_setFrameFormat(int format) {
    }

    public void x_setLevel(int level) {
    }

    public void x_start() {
    }

    public void x_stop() {
    }

    /**
     * The H.264 bytes of one camera frame; this stand-in has no encoder and returns null.
     */
    public byte[] x_encode(byte[] frame, int length) {
        return null;
    }
}
