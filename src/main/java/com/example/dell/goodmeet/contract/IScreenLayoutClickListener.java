/*
 * One callback per menu button: four screen layouts, video and camera selection, microphone enable
 * and mute. Each callback gets the clicked view.
 */
package com.example.dell.goodmeet.contract;

import android.view.View;

/**
 * Buttons of views.ScreenLayoutMenu.
 */
public interface IScreenLayoutClickListener {

    void onAutoScreenButtonClick(View view);

    void onThreeScreenButtonClick(View view);

    void onPipScreenButtonClick(View view);

    void onOneScreenButtonClick(View view);

    void onVideoSelectButtonClick(View view);

    void onCameraSelectButtonClick(View view);

    void onMicrophoneEnableButtonClick(View view);

    void onMuteButtonClick(View view);
}
