/*
 * Runs one video window in one of three states: decoding another user's H.264 frames onto the
 * display surface, showing the preview surface for the own camera, or empty with the background
 * image. The bind and unbind methods switch between these states, setting lock for any held window
 * and displaying only for the decoding one. The decoder is built, fed and released only under this
 * view's monitor, so frames from writePayLoadH264 and the surface callbacks never meet a
 * half-built or released decoder. A decoder built before the display surface was valid is rebuilt
 * in surfaceCreated, and surfaceDestroyed releases it.
 */
package com.example.dell.goodmeet.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.tools.H264Decoder;

import java.io.IOException;

/**
 * One video window (index 1 to 3): another user's stream decoded onto the display surface, or
 * the own camera on the preview surface, with the user's name; a background image while empty.
 * A window holding a stream is locked.
 */
public class FMVideoView extends FrameLayout implements SurfaceHolder.Callback {

    private static final String TAG = "FMVideoView";

    private SurfaceView displaySurface;

    private SurfaceView previewSurface;

    private ImageView backImage;

    private TextView usernameText;

    private int windowIndex;

    /**
     * True while the window holds a decoded stream or the own preview; only showEmpty clears it,
     * through unbindStream or unbindMyselfStream.
     */
    private boolean lock;

    /**
     * Set only between bindStreamToDisplay and the next unbind or preview bind, and guarded by
     * this view's monitor; surfaceCreated reads it to decide whether to rebuild the decoder.
     */
    private boolean displaying;

    /**
     * Null whenever no decoder runs: before a display bind, after release, or after startDecoder
     * failed; writePayLoadH264 then drops frames.
     */
    private H264Decoder decoder;

    public FMVideoView(Context context) {
        this(context, null);
    }

    public FMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.fm_video_view, this, true);
        displaySurface = (SurfaceView) findViewById(R.id.fm_video_display);
        previewSurface = (SurfaceView) findViewById(R.id.fm_video_preview);
        backImage = (ImageView) findViewById(R.id.fm_video_back);
        usernameText = (TextView) findViewById(R.id.fm_video_username);
        displaySurface.getHolder().addCallback(this);
        setUsername("");
    }

    public void setWindowIndex(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isLock() {
        return lock;
    }

    public void setBackImageSwitch(boolean on) {
        backImage.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    public void setUsername(String username) {
        usernameText.setText(username);
        usernameText.setVisibility(TextUtils.isEmpty(username) ? View.GONE : View.VISIBLE);
    }

    public SurfaceView getPreviewSurface() {
        return previewSurface;
    }

    /**
     * Shows another user's stream: frames given to writePayLoadH264 are decoded here.
     */
    public void bindStreamToDisplay() {
        lock = true;
        setBackImageSwitch(false);
        previewSurface.setVisibility(View.GONE);
        displaySurface.setVisibility(View.VISIBLE);
        // Uses the same monitor as writePayLoadH264, so no frame reaches the decoder while it is
        // being built.
        synchronized (this) {
            displaying = true;
            startDecoder();
        }
    }

    public void unbindStream() {
        synchronized (this) {
            displaying = false;
            releaseH264Decoder();
        }
        // showEmpty does not change which surface is visible; it only brings back the background
        // image and clears the name and lock.
        showEmpty();
    }

    /**
     * Shows the own camera; the caller points the camera at getPreviewSurface().
     */
    public void bindStreamToPreview() {
        // A decoder left from an earlier display bind is released first, and displaying is cleared
        // so surfaceCreated will not start a decoder in a window that now shows the camera.
        synchronized (this) {
            displaying = false;
            releaseH264Decoder();
        }
        lock = true;
        setBackImageSwitch(false);
        displaySurface.setVisibility(View.GONE);
        previewSurface.setVisibility(View.VISIBLE);
    }

    public void unbindMyselfStream() {
        // Only the label, lock and background image change; the preview surface stays visible, and
        // no decoder is touched because none runs in preview.
        showEmpty();
    }

    public synchronized void writePayLoadH264(byte[] h264) {
        // Frames that arrive before a decoder exists, or after it failed or was released, are
        // dropped.
        if (decoder == null) return;
        try {
            decoder.playH264Frame(h264);
        } catch (RuntimeException e) {
            Log.w(TAG, "window " + windowIndex + " could not decode: " + e);
        }
    }

    public synchronized void releaseH264Decoder() {
        if (decoder == null) return;
        try {
            decoder.releaseDecoder();
        } catch (IllegalStateException e) {
            Log.w(TAG, "decoder was not running");
        }
        // Cleared even when the release failed, so the next startDecoder builds a new decoder
        // instead of returning early.
        decoder = null;
    }

    private void showEmpty() {
        lock = false;
        setBackImageSwitch(true);
        setUsername("");
    }

    private void startDecoder() {
        // Keeps a decoder that is already running; surfaceCreated releases the decoder first to
        // force a rebuild.
        if (decoder != null) return;
        Surface surface = displaySurface.getHolder().getSurface();
        try {
            decoder = new H264Decoder();
            // While the surface is not yet valid the decoder is configured with null;
            // surfaceCreated later rebuilds it with the real surface.
            decoder.configure(surface != null && surface.isValid() ? surface : null);
            decoder.start();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "window " + windowIndex + " has no decoder: " + e);
            // After a failure the whole decoder is discarded, and frames are dropped until a new
            // bind or a surface creation tries again.
            decoder = null;
        }
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        // A decoder made before the surface existed is made again to render onto it.
        if (!displaying) return;
        releaseH264Decoder();
        startDecoder();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        // displaying stays set, so the next surfaceCreated builds a new decoder for the new
        // surface.
        releaseH264Decoder();
    }
}
