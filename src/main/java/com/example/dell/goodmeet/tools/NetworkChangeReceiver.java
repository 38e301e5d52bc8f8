/*
 * Warns the user through FMUtil.makeToast when a connectivity broadcast arrives and
 * ConnectivityManager reports no active network, or one that is not available; a broadcast for a
 * network that comes back shows nothing.
 */
package com.example.dell.goodmeet.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.dell.goodmeet.utils.FMUtil;

/**
 * Listens for connectivity changes and tells the user when the network is gone.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) return;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service nothing can be checked, so the broadcast is dropped
        // silently.
        if (cm == null) return;
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isAvailable())
            FMUtil.makeToast(context, "网络似乎已断开连接。");
    }
}
