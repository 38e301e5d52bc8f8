/*
 * Two callbacks, confirm and cancel, each given the clicked view.
 */
package com.example.dell.goodmeet.contract;

import android.view.View;

/**
 * Buttons of views.QuitConferenceDialog.
 */
public interface IQuitConferenceDialogClickListener {

    void onConfirmButtonClick(View view);

    void onCancelButtonClick(View view);
}
