package com.example.dell.goodmeet.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Wired headset plugged in: the speaker is turned off; unplugged: the speaker is turned on again.
 */
public class HeadSetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) return;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return;
        // "state" is 1 while a headset is plugged in and 0 once it is removed.
        boolean headsetIn = intent.getIntExtra("state", 0) == 1;
        audioManager.setSpeakerphoneOn(!headsetIn);
    }
}
