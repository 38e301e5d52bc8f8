/*
 * Encodes 1280x720 camera frames to H.264 and hands each encoded frame to the registered
 * H264FrameListener, tagged 1 for key frames and 0 otherwise. The MediaCodec path needs
 * configureMediaCodec first. After that, onFrameMediaCodec converts each frame to NV12, queues it
 * and drains every ready output, and releaseDecoder ends the path. If configuring fails, the
 * static AudioAssistant.m_supportHardCoding flag is cleared and the assistant's x264 encoder is
 * started, and onFrameX264 then detects key frames itself. The MediaCodec methods are synchronized
 * on this object, so conversion, encoding, bitrate changes and release never overlap.
 */
package com.example.dell.goodmeet.tools;

import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;

import com.example.dell.goodmeet.contract.H264FrameListener;
import com.example.dell.goodmeet.utils.BytesTransfer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Camera frames (NV21 or YV12, 1280x720) to H.264: through MediaCodec, or through
 * AudioAssistant's X264Encoder when MediaCodec cannot be configured.
 */
public class H264Encoder {

    private static final String TAG = "H264Encoder";

    private static final String MIME_TYPE = "video/avc";

    private static final int WIDTH = 1280;

    private static final int HEIGHT = 720;

    private static final int FRAME_RATE = 18;

    private static final int BIT_RATE = 384000;

    private final AudioAssistant assistant;

    private MediaCodec mediaCodec;

    private H264FrameListener frameListener;

    private byte[] configBytes = new byte[0]; // SPS and PPS, sent before each key frame

    /**
     * One NV12 buffer is reused for every frame: 1280 * 720 * 3 / 2 = 1,382,400 bytes, made of
     * 921,600 luma bytes and then 460,800 bytes of interleaved chroma.
     */
    private byte[] nv12 = new byte[WIDTH * HEIGHT * 3 / 2];

    public H264Encoder(AudioAssistant assistant) throws IOException {
        this.assistant = assistant;
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
    }

    public void setFrameListener(H264FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public synchronized void configureMediaCodec(SurfaceHolder holder) {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, WIDTH, HEIGHT);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // An interval of 1 asks for a key frame about every second. onFrameMediaCodec prefixes
        // each key frame with the stored SPS and PPS.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
        } catch (RuntimeException e) {
            Log.w(TAG, "MediaCodec encoder unavailable, using x264: " + e);
            // The flag is static and shared. mediaCodec is left as created and is never started.
            AudioAssistant.m_supportHardCoding = false;
            assistant.startX264Encoder();
        }
    }

    public synchronized void onFrameMediaCodec(byte[] data, int length) {
        // A frame is dropped silently after releaseDecoder, or when it is shorter than a full
        // 1280x720 YUV frame.
        if (mediaCodec == null || !toNV12(data, length)) return;
        try {
            // Waits up to 10,000 microseconds for an input buffer. If none frees up, this frame is
            // skipped, but pending output is still drained below.
            int inIndex = mediaCodec.dequeueInputBuffer(10000);
            if (inIndex >= 0) {
                ByteBuffer input = mediaCodec.getInputBuffer(inIndex);
                ((Buffer) input).clear();
                input.put(nv12);
                // Timestamps are in microseconds, as MediaCodec expects.
                mediaCodec.queueInputBuffer(inIndex, 0, nv12.length, System.nanoTime() / 1000, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outIndex;
            // A zero timeout takes only output that is already ready, so one call may deliver no
            // frames or several.
            while ((outIndex = mediaCodec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (outIndex < 0) continue; // output format or buffers changed
                ByteBuffer output = mediaCodec.getOutputBuffer(outIndex);
                byte[] frame = new byte[info.size];
                ((Buffer) output).position(info.offset);
                output.get(frame);
                // The bytes are copied out first because the buffer goes back to the codec here
                // and may be overwritten.
                mediaCodec.releaseOutputBuffer(outIndex, false);
                // The codec config buffer holds the SPS and PPS. It is stored rather than
                // delivered, and each new one replaces the last.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    configBytes = frame;
                } else if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                    // Each key frame goes out with the config bytes in front, so it carries
                    // everything needed to decode it on its own.
                    deliver(BytesTransfer.byteMerger(configBytes, frame), 1);
                } else {
                    deliver(frame, 0);
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "encoding failed: " + e);
        }
    }

    public void onFrameX264(byte[] data, int length) {
        byte[] frame = assistant.x264Encoder.x_encode(data, length);
        if (frame != null) deliver(frame, keyFrameFlag(frame));
    }

    /**
     * Bitrate is in bits per second and can change while encoding. If the codec is in the wrong
     * state, the old rate stays.
     */
    public synchronized void modifyVideoBitrate(int bitrate) {
        if (mediaCodec == null) return;
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
        try {
            mediaCodec.setParameters(params);
        } catch (IllegalStateException e) {
            Log.w(TAG, "bitrate not changed: " + e);
        }
    }

    public synchronized void releaseDecoder() {
        if (mediaCodec == null) return;
        try {
            // stop throws IllegalStateException when the codec never started, as after a failed
            // configure. release still runs, and nulling the field makes later frame and bitrate
            // calls return early.
            mediaCodec.stop();
        } catch (IllegalStateException e) {
            Log.w(TAG, "encoder was not running");
        }
        mediaCodec.release();
        mediaCodec = null;
    }

    private void deliver(byte[] frame, int keyFrame) {
        // Empty frames, and any frame when no listener is set, are dropped.
        if (frameListener != null && frame.length > 0) frameListener.onEncodedFrame(frame, keyFrame);
    }

    /**
     * Camera NV21 or YV12 into the encoder's NV12; false when the frame is short.
     */
    private boolean toNV12(byte[] data, int length) {
        int ySize = WIDTH * HEIGHT;
        int quarter = ySize / 4;
        // A full frame is 921,600 + 2 * 230,400 = 1,382,400 bytes. Any extra trailing bytes are
        // ignored.
        if (length < ySize + 2 * quarter) return false;
        System.arraycopy(data, 0, nv12, 0, ySize);
        boolean yv12 = AudioAssistant.m_supportColorFormat == ImageFormat.YV12;
        for (int i = 0; i < quarter; i++) {
            if (yv12) {
                // YV12 stores the whole V plane and then the whole U plane. U for pair i therefore
                // comes from the second plane at ySize + quarter + i, and V comes from the first.
                nv12[ySize + 2 * i] = data[ySize + quarter + i];
                nv12[ySize + 2 * i + 1] = data[ySize + i];
            } else {
                // NV21 interleaves V then U, so swapping each pair gives NV12's U-then-V order.
                nv12[ySize + 2 * i] = data[ySize + 2 * i + 1];
                nv12[ySize + 2 * i + 1] = data[ySize + 2 * i];
            }
        }
        return true;
    }

    /**
     * 1 when the first NAL unit is an SPS or an IDR slice.
     */
    private static int keyFrameFlag(byte[] h264) {
        // Scans for a 00 00 01 start code, and a 4-byte 00 00 00 01 code matches one byte later.
        // For example, 00 00 00 01 67 matches at i = 1, and 0x67 & 0x1F = 7, so it returns 1. A
        // 0x41 header byte gives type 1 and returns 0.
        for (int i = 0; i + 3 < h264.length; i++) {
            if (h264[i] == 0 && h264[i + 1] == 0 && h264[i + 2] == 1) {
                int type = h264[i + 3] & 0x1F;
                // Only the first NAL unit found decides the result. Type 5 is an IDR slice and
                // type 7 is an SPS.
                return (type == 5 || type == 7) ? 1 : 0;
            }
        }
        // An array with no start code, including any array under 4 bytes, counts as not a key
        // frame.
        return 0;
    }
}
