/*
 * Stand-in for the service base of the outside DRM SDK (com.nds.vgdrm). The app sets
 * useConfigPropsFromSDCard; the stand-in talks to no DRM server and reads no props file. The rest
 * is the stand-in's own plumbing: the application context given to the controller, one worker
 * thread for the asynchronous calls, and the SDK's local broadcasts.
 */
package com.nds.vgdrm.impl.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VGDrmBaseService {
    public static boolean useConfigPropsFromSDCard = false;

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "VGDrm");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile Context context = null;

    public static void setContext(Context value) {
        context = value.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void execute(Runnable task) {
        WORKER.execute(task);
    }

    /**
     * Sends the SDK's notification with the given categories and extras; it arrives on the main
     * thread.
     */
    public static void broadcast(Bundle extras, String... categories) {
        Intent intent = new Intent("com.nds.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
        for (String category : categories) {
            intent.addCategory(category);
        }
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
