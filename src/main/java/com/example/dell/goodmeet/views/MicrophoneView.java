package com.example.dell.goodmeet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.example.dell.goodmeet.R;

/**
 * Push-to-talk microphone: an image and a hint text. MeetingRoomActivity handles its touches and
 * swaps its image and text.
 */
public class MicrophoneView extends RelativeLayout {

    public MicrophoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_microphone, this);
    }
}
