/*
 * Checks ProximityMonitor's in-home state on Robolectric, with Wi-Fi reported as connected and the
 * app pointed at the OperatorBackend. During the first part a loopback ServerSocket is open on
 * port 49152, and the monitor, started through PlaybackStartup.start, is expected to find it as
 * the home base. The listener records every validity change, so the exact list of values checks
 * both what was reported and how often. After shutdown and the socket closing, the monitor starts
 * again and must report out of home, with the recorded list unchanged.
 */
package com.cisco.veop.sf_sdk.appserver.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cisco.veop.client.appcache.PlaybackStartup;
import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.vgdrm.VGDrmManager;
import com.nds.vgdrm.impl.base.VGDrmBaseService;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.OperatorBackend;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ProximityMonitorTest {
    private OperatorBackend backend;

    @Before
    public void startOnWifiWithTheStandIn() throws Exception {
        backend = OperatorBackend.start(0, new File("stubs/backend"));
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putString("app_server_base_url", backend.baseUrl()).commit();
        ConnectivityManager connectivity = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to a connected Wi-Fi NetworkInfo, so the code under test sees
        // Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stop() {
        ProximityMonitor.getInstance().shutdown();
        VGDrmManager.getInstance().shutdown();
        backend.stop();
    }

    @Test
    public void inHomeWhileTheListedHomeBaseAnswersOutOfHomeOtherwise() throws Exception {
        // A copy-on-write list, because the listener may be called on a thread other than the
        // test's.
        List<Boolean> validity = new CopyOnWriteArrayList<>();
        ProximityMonitor.ProximityListener listener = validity::add;
        // The socket only has to be open, with backlog 1; try-with-resources closes it once the
        // first part ends.
        try (ServerSocket homeBase = new ServerSocket(49152, 1, InetAddress.getLoopbackAddress())) {
            PlaybackStartup.start();
            ProximityMonitor monitor = ProximityMonitor.getInstance();
            monitor.addListener(listener);
            // await never fails by itself, so the asserts that follow report a timeout.
            await(() -> monitor.isProximityValid() && monitor.isHomeBaseFound());
            assertEquals(List.of(true), validity);
            assertTrue(monitor.isHomeBaseFound());

            // leaving: the listeners hear of it before stop returns
            monitor.shutdown();
            // Checked right after shutdown returns with no waiting, so the false must already have
            // been delivered by then.
            assertEquals(List.of(true, false), validity);
        }

        // The home-base socket is closed now, so this second start has nothing to find.
        ProximityMonitor.getInstance().startComponent();
        await(() -> VGDrmManager.getInstance().getSecureSession() != null);
        CountDownLatch probed = new CountDownLatch(1);
        // The latch task is queued on VGDrmBaseService's executor. Waiting for it and then
        // draining the main looper gives earlier work there and its posted results a chance to
        // finish before the check.
        VGDrmBaseService.execute(probed::countDown);
        probed.await();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ProximityMonitor.getInstance().isProximityValid());
        assertEquals(List.of(true, false), validity);
    }

    /**
     * Up to 500 rounds of a 10 ms sleep and a main-looper drain, ending early once the condition
     * holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
