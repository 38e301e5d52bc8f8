/*
 * Shows the privacy dialog from the dialog_privacy layout in the given theme; its close button
 * dismisses it, and the dialog keeps no state of its own.
 */
package com.example.dell.goodmeet.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.example.dell.goodmeet.R;

/**
 * 隐私说明：摄像头、麦克风、存储和网络的用途
 */
public class FMPrivacyDialog extends Dialog {

    public FMPrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_privacy);

        // findViewById only finds the close button after setContentView has inflated the layout.
        findViewById(R.id.privacy_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
