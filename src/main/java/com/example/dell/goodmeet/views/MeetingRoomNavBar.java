/*
 * Builds the meeting room's top bar, whose two buttons share one click listener and one touch
 * listener supplied by the caller. Each button carries an Integer tag, so the shared listeners can
 * tell quit from full screen. The people count text is set from outside.
 */
package com.example.dell.goodmeet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.dell.goodmeet.R;

/**
 * Top bar of the meeting room: quit button, people count, full screen button.
 */
public class MeetingRoomNavBar extends LinearLayout {

    // Integer tags read by MeetingRoomActivity: 101 quits, any other tag goes full screen.
    private static final int TAG_QUIT = 101;
    private static final int TAG_FULL_SCREEN = 102;

    @BindView(R.id.nav_quit_button)
    Button quitButton;

    @BindView(R.id.nav_people_text)
    TextView peopleText;

    @BindView(R.id.nav_full_screen_button)
    Button fullScreenButton;

    public MeetingRoomNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_meeting_nav_bar, this);
        // Binding must follow the inflate, which attaches the layout to this bar; otherwise the
        // fields stay null.
        ButterKnife.bind(this);
        quitButton.setTag(TAG_QUIT);
        fullScreenButton.setTag(TAG_FULL_SCREEN);
    }

    public void updatePeopleText(String text) {
        peopleText.setText(text);
    }

    /**
     * Both buttons receive the same listener, so the listener must read the view's tag to pick the
     * action.
     */
    public void setmButtonClickListener(View.OnClickListener listener) {
        quitButton.setOnClickListener(listener);
        fullScreenButton.setOnClickListener(listener);
    }

    public void setmButtonTouchListener(View.OnTouchListener listener) {
        quitButton.setOnTouchListener(listener);
        fullScreenButton.setOnTouchListener(listener);
    }
}
