/*
 * Vibrates the device for the given number of milliseconds through the activity's vibrator
 * service, and does nothing when that service is absent.
 */
package com.example.dell.goodmeet.tools;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

/**
 * Short haptic feedback.
 */
public class TipHelper {

    public static void Vibrate(final Activity activity, long milliseconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator == null) return;
        vibrator.vibrate(milliseconds);
    }
}
