/*
 * Lets the user view and save the server address kept in shared preferences; both saving and
 * cancelling close the dialog.
 */
package com.example.dell.goodmeet.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.utils.SharedPreferenceUtil;

/**
 * Edits the login server address, kept under the preference key HDSIPADDRESS.
 */
public class IPAddressSetDialog extends Dialog {

    private EditText ipAddressText;

    public IPAddressSetDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_ip_address);
        ipAddressText = (EditText) findViewById(R.id.ip_address_edit);

        findViewById(R.id.ip_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the surrounding spaces are trimmed, so an empty field stores an empty
                // string under the key.
                String address = ipAddressText.getText().toString().trim();
                SharedPreferenceUtil.put(getContext(), "HDSIPADDRESS", address);
                dismiss();
            }
        });
        findViewById(R.id.ip_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void updateIPAddressText(String address) {
        ipAddressText.setText(address);
        // Puts the cursor after the last character, so editing continues at the end of the shown
        // address.
        ipAddressText.setSelection(ipAddressText.getText().length());
    }
}
