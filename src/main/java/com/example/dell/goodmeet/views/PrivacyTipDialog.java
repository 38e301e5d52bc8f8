/*
 * Shows a tip whose text hands off to a caller-supplied listener to open the full privacy text,
 * and whose OK button dismisses the tip.
 */
package com.example.dell.goodmeet.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.example.dell.goodmeet.R;

/**
 * First-start tip about privacy. Its text opens the full privacy text through TextClickListener.
 */
public class PrivacyTipDialog extends Dialog {

    private TextClickListener textClickListener;

    public PrivacyTipDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_privacy_tip);

        findViewById(R.id.privacy_tip_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the text does nothing while no listener is set, and the tip stays open
                // in either case.
                if (textClickListener != null) textClickListener.onTextClick();
            }
        });
        findViewById(R.id.privacy_tip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTextClickListener(TextClickListener textClickListener) {
        this.textClickListener = textClickListener;
    }

    public interface TextClickListener {
        void onTextClick();
    }
}
