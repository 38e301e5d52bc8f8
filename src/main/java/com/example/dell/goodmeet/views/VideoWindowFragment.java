package com.example.dell.goodmeet.views;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.event.BusinessEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频窗口: the three video windows and their screen layout. A fling from one window to another
 * asks for the two windows to be swapped.
 */
public class VideoWindowFragment extends Fragment implements CustomFrameLayout.FrameFlingEventListener {

    @BindView(R.id.video_window_a)
    FMVideoView videoViewA;

    @BindView(R.id.video_window_b)
    FMVideoView videoViewB;

    @BindView(R.id.video_window_c)
    FMVideoView videoViewC;

    public byte currentScreenLayout = Macros.THREESCRENNTYPE;

    public boolean isFullScreen = false;

    private Context mContext;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_window, container, false);
        ButterKnife.bind(this, rootView);
        // the windows are sized from the fragment's size, so they follow every size change
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    layoutWindows();
                }
            }
        });
        layoutWindows();
        return rootView;
    }

    public void setmContext(Context context) {
        mContext = context;
    }

    public FMVideoView getVideoViewA() {
        return videoViewA;
    }

    public FMVideoView getVideoViewB() {
        return videoViewB;
    }

    public FMVideoView getVideoViewC() {
        return videoViewC;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    /**
     * The number of windows that hold a video (the user's own preview included).
     */
    public int getCurrentShowingVideoCount() {
        int count = 0;
        if (videoViewA.isLock()) count++;
        if (videoViewB.isLock()) count++;
        if (videoViewC.isLock()) count++;
        return count;
    }

    /**
     * Shows the windows in the given screen type (Macros *SCRENNTYPE). The automatic type picks
     * one, two or three windows by the number of videos shown.
     */
    public void onChangeToScreenType(byte screenType) {
        if (screenType == Macros.AUTOSCRENNTYPE) {
            int count = getCurrentShowingVideoCount();
            screenType = count <= 1 ? Macros.ONESCRENNTYPE
                    : count == 2 ? Macros.TWOSCRENNTYPE : Macros.THREESCRENNTYPE;
        }
        currentScreenLayout = screenType;
        layoutWindows();
        // picture-in-picture: the own video may have to change places with the big window
        if (screenType == Macros.PIPSCRENNTYPE && getCurrentShowingVideoCount() > 0) {
            EventBus.getDefault().post(new BusinessEvent(Events.PIP_EXCHANGE_WINDOW, null));
        }
    }

    private void layoutWindows() {
        int w = rootView.getWidth();
        int h = rootView.getHeight();
        switch (currentScreenLayout) {
            case Macros.ONESCRENNTYPE:
                placeWindow(videoViewA, 0, 0, w, h);
                videoViewB.setVisibility(View.GONE);
                videoViewC.setVisibility(View.GONE);
                break;
            case Macros.TWOSCRENNTYPE:
                placeWindow(videoViewA, 0, 0, w / 2, h);
                placeWindow(videoViewB, w / 2, 0, w - w / 2, h);
                videoViewC.setVisibility(View.GONE);
                break;
            case Macros.PIPSCRENNTYPE:
                // window B floats over the bottom right corner of window A
                placeWindow(videoViewA, 0, 0, w, h);
                placeWindow(videoViewB, w - w / 4, h - h / 4, w / 4, h / 4);
                videoViewC.setVisibility(View.GONE);
                break;
            default:
                // three windows: A on the left half, B and C stacked on the right half
                placeWindow(videoViewA, 0, 0, w / 2, h);
                placeWindow(videoViewB, w / 2, 0, w - w / 2, h / 2);
                placeWindow(videoViewC, w / 2, h / 2, w - w / 2, h - h / 2);
                break;
        }
    }

    private void placeWindow(View window, int left, int top, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = left;
        params.topMargin = top;
        window.setLayoutParams(params);
        window.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFrameFling(MotionEvent from, MotionEvent to) {
        int oneWindowIndex = windowIndexAt(from.getRawX(), from.getRawY());
        int twoWindowIndex = windowIndexAt(to.getRawX(), to.getRawY());
        if (oneWindowIndex == 0 || twoWindowIndex == 0 || oneWindowIndex == twoWindowIndex) return;
        Bundle extras = new Bundle();
        extras.putInt("oneWindowIndex", oneWindowIndex);
        extras.putInt("twoWindowIndex", twoWindowIndex);
        EventBus.getDefault().post(new BusinessEvent(Events.HAS_TO_SWAP_WINDOW, extras));
    }

    /**
     * Index of the shown window at the screen point, the topmost first; 0 when there is none.
     */
    private int windowIndexAt(float x, float y) {
        FMVideoView[] windows = {videoViewC, videoViewB, videoViewA};
        int[] location = new int[2];
        for (FMVideoView window : windows) {
            if (!window.isShown()) continue;
            window.getLocationOnScreen(location);
            if (x >= location[0] && x < location[0] + window.getWidth()
                    && y >= location[1] && y < location[1] + window.getHeight()) {
                return window.getWindowIndex();
            }
        }
        return 0;
    }
}
