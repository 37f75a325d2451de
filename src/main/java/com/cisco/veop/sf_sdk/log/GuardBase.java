package com.cisco.veop.sf_sdk.log;

import android.content.Context;
import android.os.PowerManager;

import com.cisco.veop.sf_sdk.BaseApplication;

/**
 * Keeps the device awake while held: acquire() holds a wake lock that keeps the screen on (as
 * streaming needs), release() lets it go. Holds are counted, so each acquire needs a release.
 */
public class GuardBase {

    private static final String TAG = "veop:StreamingGuard";

    private PowerManager.WakeLock wakeLock = null;

    @SuppressWarnings("deprecation")
    protected synchronized void acquire() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) BaseApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        }
        wakeLock.acquire();
    }

    protected synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
