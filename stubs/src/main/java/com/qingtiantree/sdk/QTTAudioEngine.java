// Stand-in for the vendor audio SDK's engine (no codec: payloads are raw 16-bit PCM).
package com.qingtiantree.sdk;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

/**
 * Records the microphone with AudioRecord in 20 ms frames and hands each one to the payload
 * callback; streams play what is written to them.
 */
public class QTTAudioEngine {

    private static final QTTAudioEngine INSTANCE = new QTTAudioEngine();

    private int micChannels = 1;

    private int micSampleRate = 8000;

    private int micBitRate = 32000;

    private Thread micThread;

    private volatile boolean micRunning;

    public static QTTAudioEngine me() {
        return INSTANCE;
    }

    /**
     * The licence check: no key is accepted by this stand-in.
     */
    public void init(Context context, String key) throws QTTException {
        throw new QTTException("audio engine licence refused: " + key);
    }

    /**
     * Routing to the speaker is left to AudioManager in this stand-in.
     */
    public void enableSpeaker(boolean enable) {
    }

    public void setMicCodecParams(String codec, int channels, int sampleRate, int bitRate) {
        micChannels = channels;
        micSampleRate = sampleRate;
        micBitRate = bitRate;
    }

    public synchronized void setMicPayloadCallback(final PayloadCallback callback, final Object sender) {
        stopMic();
        if (callback == null) return;
        micRunning = true;
        micThread = new Thread(new Runnable() {
            @Override
            public void run() {
                recordMic(callback, sender);
            }
        }, "QTTMic");
        micThread.start();
    }

    private void recordMic(PayloadCallback callback, Object sender) {
        int channelConfig = micChannels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int frameBytes = micSampleRate / 50 * 2 * micChannels;
        int minSize = AudioRecord.getMinBufferSize(micSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, micSampleRate,
                    channelConfig, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, frameBytes * 4));
            record.startRecording();
        } catch (RuntimeException e) {
            micRunning = false;
            return;
        }
        long start = SystemClock.elapsedRealtime();
        long frames = 0;
        while (micRunning) {
            byte[] frame = new byte[frameBytes];
            int n = record.read(frame, 0, frameBytes);
            if (n > 0) {
                callback.onPayloadBuffer(frame, n, micSampleRate, micBitRate, sender);
            }
            // Keeps real time where read() does not block.
            long wait = start + ++frames * 20 - SystemClock.elapsedRealtime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        record.stop();
        record.release();
    }

    private void stopMic() {
        micRunning = false;
        if (micThread != null) {
            micThread.interrupt();
            micThread = null;
        }
    }

    public QTTAudioStream createStream() {
        return new QTTAudioStream();
    }

    public synchronized void free() {
        stopMic();
    }
}
