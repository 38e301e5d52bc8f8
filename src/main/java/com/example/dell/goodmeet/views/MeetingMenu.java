/*
 * A menu bar view with speak, video, whiteboard, chat and settings buttons whose clicks are
 * forwarded to an IMenuItemClickListener. Click handlers are attached only inside
 * setMenuItemClickListener, so the buttons do nothing before it is called. The video and data
 * buttons swap between two icon pairs to show which main display is active. handleMainDisplaySync
 * performs the same switch from a synced setting by calling the listener as if a button had been
 * pressed. The speak button's icon and label follow a stored speaking-status byte, and a badge
 * shows the unread count, capped at "99+".
 */
package com.example.dell.goodmeet.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.contract.IMenuItemClickListener;

public class MeetingMenu extends LinearLayout {

    @BindView(R.id.speaking_image)
    ImageView speakingImage;

    @BindView(R.id.speaking_text)
    TextView speakingText;

    @BindView(R.id.speek_button)
    View speekButton;

    @BindView(R.id.show_video_image)
    ImageView showVideoImage;

    @BindView(R.id.show_video_button)
    View showVideoButton;

    @BindView(R.id.show_data_image)
    ImageView showDataImage;

    @BindView(R.id.show_data_button)
    View showDataButton;

    @BindView(R.id.setting_button)
    View settingButton;

    @BindView(R.id.show_chatting_button)
    View showChattingButton;

    @BindView(R.id.message_corner)
    TextView messageCorner;

    /**
     * The last status passed to updateSpeekButtonStatus, starting at 0x00; getSpeakingStatus
     * returns it.
     */
    private byte speakingStatus = (byte) 0x00;

    private IMenuItemClickListener menuItemClickListener;

    public MeetingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as the root attaches the layout's views as children of this
        // LinearLayout, which is what lets ButterKnife.bind(this) find them.
        LayoutInflater.from(context).inflate(R.layout.fragment_meetroom_menu, this);
        ButterKnife.bind(this);

    }

    /**
     * Every handler dereferences menuItemClickListener without a null check, so this runs only
     * from setMenuItemClickListener, after the field has been set.
     */
    private void setupEventListeners() {
        // 发言按钮点击
        speekButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuItemClickListener.onSpeekButtonClick(v);
            }
        });
        // 视频显示
        showVideoButton.setOnClickListener(new OnClickListener() {
            // The icon swap happens before the listener is notified, so the button shows the video
            // state even if the listener changes nothing.
            @Override
            public void onClick(View v) {
                // 切换图片
                updateButtonImageSource(true);
                // 向控制器发出切换主显示屏内容的消息
                menuItemClickListener.onVideoButtonClick(v);
            }
        });
        // 会议讯息 资料显示
        showDataButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // false selects the data-active icon pair before the listener switches the main
                // display to the whiteboard.
                updateButtonImageSource(false);
                menuItemClickListener.onWhiteBoardButtonClick(v);
            }
        });
        // 聊天
        showChattingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuItemClickListener.onChatButtonClick(v);
            }
        });
        // 设置
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuItemClickListener.onSettingButtonClick(v);
            }
        });

    }

    public void setMenuItemClickListener(IMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
        // Calling this again replaces each button's click listener with a new one that reads the
        // same field.
        setupEventListeners();
    }

    /**
     * 更新文字说话按钮的状态
     * 放弃说话 放弃申请 请求发言
     * @param status
     */
    public void updateSpeekButtonStatus(byte status) {
        speakingStatus = status;
        // The status is stored even when it matches none of the three constants, and in that case
        // the icon and label are left as they were.
        if(status == Macros.SPEEKSTATUS_ACTIVE) {
            // 放弃说话
            speakingImage.setImageResource(R.mipmap.wantc);
            speakingText.setText("放弃发言");
            speakingText.setTextColor(Color.parseColor("#5493c6"));
        }else if(status == Macros.SPEEKSTATUS_WAIT) {
            // 放弃申请
            speakingImage.setImageResource(R.mipmap.want);
            speakingText.setText("放弃申请");
            speakingText.setTextColor(Color.parseColor("#454545"));
        }else if(status == Macros.SPEEKSTATUS_NONE){
            // 空闲 请求发言
            speakingImage.setImageResource(R.mipmap.want);
            speakingText.setText("请求发言");
            speakingText.setTextColor(Color.parseColor("#454545"));
        }
    }

    /**
     * 主显示按钮触发
     * @param mainDisplaySetting
     */
    public void handleMainDisplaySync(byte mainDisplaySetting) {
        boolean showData = false; // 是否在显示资料
        // Only a setting of 0x04 selects the whiteboard; every other value falls through to the
        // video branch.
        if(mainDisplaySetting == (byte)0x04) {
            // 显示白板
            showData = true;
        }
        // 触发按钮
        if(showData) {
            menuItemClickListener.onWhiteBoardButtonClick(showDataButton);
        }else {
            menuItemClickListener.onVideoButtonClick(showVideoButton);
        }
        // Trace: setting 0x04 gives showData true, so updateButtonImageSource(false) highlights
        // the data icon; any other setting passes true and highlights video.
        updateButtonImageSource(!showData); // 切换图片
    }

    /**
     * 更新按钮上的图片
     * @param statusVideo
     */
    private void updateButtonImageSource(boolean statusVideo) {
        // true shows the video-active pair (plain data icon, highlighted move icon); false shows
        // the data-active pair (highlighted data icon, plain move icon).
        if(statusVideo) {
            showDataImage.setImageResource(R.mipmap.data);
            showVideoImage.setImageResource(R.mipmap.movec);
        }else {
            showDataImage.setImageResource(R.mipmap.datac);
            showVideoImage.setImageResource(R.mipmap.move);
        }
    }

    public void updateMessageCount(int count, boolean showDot) {
        String countText;
        // For example, 150 becomes "99+" and 5 becomes "5".
        if(count > 99) {
            countText = "99+";
        }else {
            countText = count + "";
        }
        // Visibility depends only on showDot, not on the count, so a count of 0 with showDot true
        // shows "0". The text is set even when the badge is hidden.
        messageCorner.setVisibility(showDot ? VISIBLE : GONE);
        messageCorner.setText(countText);
    }

    /**
     * 把未读消息的数字去掉
     */
    public void hideMessageCount() {
        messageCorner.setVisibility(GONE);
    }

    public byte getSpeakingStatus() {
        return speakingStatus;
    }
}
