package com.example.dell.goodmeet.contract;

import android.view.View;

/**
 * Buttons of the meeting room's bottom menu (views.MeetingMenu).
 */
public interface IMenuItemClickListener {

    void onSpeekButtonClick(View v);

    void onVideoButtonClick(View v);

    void onWhiteBoardButtonClick(View v);

    void onChatButtonClick(View v);

    void onSettingButtonClick(View v);
}
