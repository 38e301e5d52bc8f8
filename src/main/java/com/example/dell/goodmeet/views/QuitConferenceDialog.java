/*
 * Asks for confirmation before leaving the conference and hands both answers to a listener, which
 * decides what happens next; neither button dismisses the dialog here.
 */
package com.example.dell.goodmeet.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.contract.IQuitConferenceDialogClickListener;

/**
 * 退出会议确认
 */
public class QuitConferenceDialog extends Dialog {

    @BindView(R.id.quit_confirm_button)
    Button confirmButton;

    @BindView(R.id.quit_cancel_button)
    Button cancelButton;

    private IQuitConferenceDialogClickListener dialogClickListener;

    public QuitConferenceDialog(Context context, int themeResId) {
        super(context, themeResId);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_quit_conference, null);
        setContentView(rootView);
        ButterKnife.bind(this, rootView);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setDialogClickListener must have been called before the dialog is shown, because
                // the listener is used as it stands.
                dialogClickListener.onConfirmButtonClick(v);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does not dismiss either, so the listener has to close the dialog itself.
                dialogClickListener.onCancelButtonClick(v);
            }
        });
    }

    public void setDialogClickListener(IQuitConferenceDialogClickListener listener) {
        this.dialogClickListener = listener;
    }
}
