// Stand-in for the vendor audio SDK's playback stream (no codec: payloads are raw 16-bit PCM).
package com.qingtiantree.sdk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the payloads written to it through an AudioTrack while started and not muted.
 */
public class QTTAudioStream {

    private int channels = 1;

    private int sampleRate = 8000;

    private AudioTrack track;

    private volatile boolean muted;

    public void setCodecParams(String codec, int channels, int sampleRate, int bitRate) {
        this.channels = channels;
        this.sampleRate = sampleRate;
    }

    public synchronized void start() {
        if (track == null) {
            int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int size = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, sampleRate / 5 * channels), AudioTrack.MODE_STREAM);
        }
        track.play();
    }

    public synchronized void stop() {
        if (track != null) {
            track.pause();
            track.flush();
        }
    }

    public void mute(boolean mute) {
        muted = mute;
    }

    public synchronized void writePayload(byte[] buffer, int offset, int length) {
        if (track == null || muted || track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) return;
        track.write(buffer, offset, length);
    }

    public synchronized void free() {
        if (track != null) {
            track.release();
            track = null;
        }
    }
}
