/*
 * Shows a bar of eight image buttons: four pick a screen layout, and four forward video or file
 * selection, camera, microphone and speaker actions. No button reacts until setLayoutClickListener
 * stores a listener and attaches the click handlers. Each layout button first marks itself
 * selected and then notifies the listener; the other four buttons only notify.
 */
package com.example.dell.goodmeet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.contract.IScreenLayoutClickListener;

/**
 * Layout menu over the room's bottom menu: screen layouts, video/file select, camera, microphone
 * and speaker.
 */
public class ScreenLayoutMenu extends LinearLayout {

    @BindView(R.id.layout_auto_button)
    ImageView autoButton;

    @BindView(R.id.layout_three_button)
    ImageView threeButton;

    @BindView(R.id.layout_pip_button)
    ImageView pipButton;

    @BindView(R.id.layout_one_button)
    ImageView oneButton;

    @BindView(R.id.video_select_button)
    ImageView videoSelectButton;

    @BindView(R.id.camera_select_button)
    ImageView cameraSelectButton;

    @BindView(R.id.microphone_enable_button)
    ImageView microphoneEnableButton;

    @BindView(R.id.mute_button)
    ImageView muteButton;

    /**
     * Null until setLayoutClickListener is called; the click handlers call it directly, so they
     * are attached only after it is set.
     */
    private IScreenLayoutClickListener layoutClickListener;

    public ScreenLayoutMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_screen_layout_menu, this);
        ButterKnife.bind(this);
    }

    /**
     * Each call replaces every button's handler, so calling setLayoutClickListener again still
     * leaves exactly one handler per button.
     */
    private void setupEventListeners() {
        autoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is updated before the listener runs, so the listener already sees
                // the new button marked.
                updateButtonImageStatusByLayout(Macros.AUTOSCRENNTYPE);
                layoutClickListener.onAutoScreenButtonClick(v);
            }
        });
        threeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateButtonImageStatusByLayout(Macros.THREESCRENNTYPE);
                layoutClickListener.onThreeScreenButtonClick(v);
            }
        });
        pipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateButtonImageStatusByLayout(Macros.PIPSCRENNTYPE);
                layoutClickListener.onPipScreenButtonClick(v);
            }
        });
        oneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateButtonImageStatusByLayout(Macros.ONESCRENNTYPE);
                layoutClickListener.onOneScreenButtonClick(v);
            }
        });
        videoSelectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button and the three below change no selection state; their effect is left
                // entirely to the listener.
                layoutClickListener.onVideoSelectButtonClick(v);
            }
        });
        cameraSelectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutClickListener.onCameraSelectButtonClick(v);
            }
        });
        microphoneEnableButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutClickListener.onMicrophoneEnableButtonClick(v);
            }
        });
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutClickListener.onMuteButtonClick(v);
            }
        });
    }

    public void setLayoutClickListener(IScreenLayoutClickListener layoutClickListener) {
        this.layoutClickListener = layoutClickListener;
        // The handlers are attached only after the field is set, since every click calls the
        // listener.
        setupEventListeners();
    }

    /**
     * Marks the button of the given screen type. The two-window type is only reached by the
     * automatic layout, so it marks the auto button.
     */
    public void updateButtonImageStatusByLayout(byte screenType) {
        // Each button is set or cleared on every call, so at most one stays selected. For example,
        // ONESCRENNTYPE selects oneButton and clears the other three, and a type matching no
        // button clears all four.
        oneButton.setSelected(screenType == Macros.ONESCRENNTYPE);
        threeButton.setSelected(screenType == Macros.THREESCRENNTYPE);
        pipButton.setSelected(screenType == Macros.PIPSCRENNTYPE);
        autoButton.setSelected(screenType == Macros.AUTOSCRENNTYPE || screenType == Macros.TWOSCRENNTYPE);
    }

    /**
     * On the video screen the button picks videos; on the whiteboard it opens the file list.
     */
    public void updateVideoSelectButton(boolean isVideoWindow) {
        // Only the icon changes; the click still goes to onVideoSelectButtonClick, and the
        // listener decides what it means.
        videoSelectButton.setImageResource(isVideoWindow ? R.mipmap.layout_video_select : R.mipmap.layout_file_select);
    }
}
