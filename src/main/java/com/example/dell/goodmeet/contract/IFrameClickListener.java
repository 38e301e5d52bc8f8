package com.example.dell.goodmeet.contract;

import android.view.View;

/**
 * Taps on the meeting room's content frame (views.CustomFrameLayout).
 */
public interface IFrameClickListener {

    void onFrameSingleTapClick(View view);

    void onFrameDoubleTapClick(View view);
}
