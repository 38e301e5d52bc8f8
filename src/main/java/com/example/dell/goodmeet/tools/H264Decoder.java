/*
 * Decodes H.264 frames with an Android MediaCodec and renders the output straight onto a Surface.
 * The expected order is construction, configure with a surface, start, then one playH264Frame call
 * per encoded frame. flush, resetDecoder, updateOutputSurface, stop and releaseDecoder cover the
 * codec's later life. Each onFrame call queues one input frame and then drains and renders
 * whatever output is ready, so decoding advances only as the caller feeds frames.
 */
package com.example.dell.goodmeet.tools;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 处理H264解码的类
 */
@SuppressWarnings("all")
public class H264Decoder {

    private static final String TAG = "H264Decoder";

    private final String MIME_TYPE = "video/avc";

    private MediaCodec mediaCodec = null;

    private long mCount = 0;

    private MediaFormat mediaFormat;

    public H264Decoder() throws IOException{
        mediaCodec = MediaCodec.createDecoderByType(MIME_TYPE);
    }

    public void configure(Surface surface){
        // The size and input limit are fixed, so frames are expected to be at most 128 KB, because
        // onFrame copies each whole frame into a single input buffer.
        mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, 1280, 720);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 128 * 1024);
        mediaFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
        mediaFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
        mediaCodec.configure(mediaFormat, surface, null, 0);
    }

    public void playH264Frame(byte[] h264Bytes) {
        try {
            // Only IllegalStateException is caught here, and a false return from onFrame, which
            // means the frame was dropped, is ignored.
            onFrame(h264Bytes, 0 , h264Bytes.length);
        } catch (IllegalStateException e) {
            Log.w(TAG, "解码失败", e);
        }
    }

    public boolean onFrame(byte[] buf, int offset, int length)throws MediaCodec.CodecException{
        if (mediaCodec == null){
            // After releaseDecoder, frames are ignored but reported as handled.
            return true;
        }
        // Get input buffer index
        int inputBufferIndex = mediaCodec.dequeueInputBuffer(8000);

        // dequeueInputBuffer waited up to 8000 microseconds; a negative index means no buffer was
        // free, and the frame is dropped with a false result.
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer;
            //当前是否支持 MediaCodec.getInputBuffer()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);
            else {
                ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
                inputBuffer = inputBuffers[inputBufferIndex];
            }

            ((Buffer) inputBuffer).clear();
            inputBuffer.put(buf, offset, length);
            // mCount serves as the presentation time, so timestamps run 0, 1, 2 and so on per
            // queued frame rather than in real microseconds.
            mediaCodec.queueInputBuffer(inputBufferIndex, 0, length, mCount, 0);
            mCount ++;
        } else {
            Log.w(TAG,">>> 不好意思，还没拿到可用的缓冲区。");
            return false;
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // The first output wait is 8000 microseconds and later ones are 0, so only frames already
        // decoded are drained, and releasing with true renders each one to the surface. Any
        // negative index, including format or buffer change notices, ends the loop.
        int outIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 8000);
        while (outIndex >= 0) {
            mediaCodec.releaseOutputBuffer(outIndex, true);
            outIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
        }
        return true;
    }

    /**
     * 相当于是切换解码输出的surface
     */
    public void updateOutputSurface(SurfaceHolder surfaceHolder) {
        try {
            mediaCodec.setOutputSurface(surfaceHolder.getSurface());
        } catch (IllegalStateException e) {
            Log.w(TAG,"");
        }
    }

    /**
     * 开启解码器
     */
    public void start(){
        mediaCodec.start();
        // The scaling mode is set after start and applies to frames rendered on the surface.
        mediaCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
    }

    public void stop(){
        if(mediaCodec == null){
            return ;
        }
        mediaCodec.stop();
    }

    /**
     * 清空解码器
     */
    public void flush(){
        try {
            mediaCodec.flush();
        } catch (IllegalStateException e) {
            Log.w(TAG, "清空解码器失败", e);
        }
    }

    /**
     * 重置解码器
     */
    public void resetDecoder() {
        if (mediaCodec != null) {
            // reset returns the codec to its unconfigured state, so configure and start are needed
            // again before frames are fed.
            mediaCodec.reset();
        }
    }

    /**
     * 删除解码器
     */
    public void releaseDecoder(){
        if (mediaCodec != null) {
            mediaCodec.stop();
            // 释放解码器
            mediaCodec.release();
            // Clearing the field makes onFrame, stop and resetDecoder do nothing from then on.
            mediaCodec = null;
        }
    }
}
