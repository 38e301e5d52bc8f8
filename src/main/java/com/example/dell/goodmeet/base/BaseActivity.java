/*
 * Base screen that listens for connectivity broadcasts from onCreate until onDestroy and owns one
 * progress HUD, built on first use. Subclasses call showHUDWithText to show or relabel it,
 * hideProgressHUD to dismiss it, and handleException to print a stack trace and dismiss it in one
 * step.
 */
package com.example.dell.goodmeet.base;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.example.dell.goodmeet.tools.NetworkChangeReceiver;
import com.kaopiz.kprogresshud.KProgressHUD;

public class BaseActivity extends AppCompatActivity {

    private NetworkChangeReceiver mNetBroadcastReceiver;
    private KProgressHUD progressHUD = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNetBroadcastReceiver = new NetworkChangeReceiver();
        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered.
        registerReceiver(mNetBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }




    public void showHUDWithText(String label) {
        // The first call builds the HUD and later calls reuse it with the new label. It is
        // cancellable, so the user can close it.
        if(progressHUD == null)
        {
            progressHUD = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(label)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }
        else {
            progressHUD.setLabel(label).show();
        }
    }

    public void hideProgressHUD() {
        if(progressHUD!=null) {
            progressHUD.dismiss();
        }
    }

    public void handleException(Exception ex) {
        ex.printStackTrace();
        hideProgressHUD();
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNetBroadcastReceiver);
        // The HUD goes with the screen; after this, hideProgressHUD does nothing.
        if (progressHUD != null) {
            progressHUD.dismiss();
            progressHUD = null;
        }
    }

}
