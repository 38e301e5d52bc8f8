/*
 * Holds small helpers used by several screens: the pixel size of the default display, a
 * large-screen test, toasts that also work off the main thread by going through EventBus, the
 * microphone permission check, and the touch-to-speak setting stored through SharedPreferenceUtil.
 */
package com.example.dell.goodmeet.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.event.BusinessEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Small helpers shared by the screens: screen size, device kind, toasts, permissions and the
 * touch-to-speak setting.
 */
public class FMUtil {

    /**
     * 获取屏幕分辨率 {宽, 高}
     */
    public static int[] getWindowDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Returned as {width, height} in pixels of the default display, in its current
        // orientation.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 是否为平板（大屏）设备
     */
    public static boolean isTabletDevice(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // SCREENLAYOUT_SIZE_LARGE and SCREENLAYOUT_SIZE_XLARGE pass; normal and small fail, and so
        // does an undefined size of 0.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void makeToast(Context context, String text) {
        // Off the main thread the message goes to the screen's EXCEPTION_MSG_NOTIFY handler.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // A Toast needs a thread with a Looper, so off the main thread the text goes to
            // whichever subscriber handles EXCEPTION_MSG_NOTIFY instead of being shown here.
            EventBus.getDefault().post(new BusinessEvent(Events.EXCEPTION_MSG_NOTIFY, text));
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 是否已获得麦克风权限
     */
    public static boolean isVoicePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 按住发言开关，默认开启
     */
    public static boolean getTouchSpeakingValue(Context context) {
        // The cast holds because the Boolean default makes SharedPreferenceUtil.get read the key
        // with getBoolean; a key never saved gives true.
        return (Boolean) SharedPreferenceUtil.get(context, Macros.KEY_TOUCH_SPEAKING, true);
    }

    public static void saveTouchSpeakingSwitchValue(Context context, boolean isOn) {
        SharedPreferenceUtil.put(context, Macros.KEY_TOUCH_SPEAKING, isOn);
    }

    /**
     * index 是否为 list 中的有效下标
     */
    public static boolean checkSafetyForArray(List list, int index) {
        // E.g. size 3 accepts 0, 1 and 2 and rejects -1 and 3; a null list is always rejected.
        return list != null && index >= 0 && index < list.size();
    }
}
