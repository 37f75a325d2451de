/*
 * Runs one VGDrmManager through initialising, an activation refused for an empty password, a
 * successful activation and deactivation, in that order. Each callback writes a string into a
 * shared AtomicReference, and await polls it while pumping the main looper. The reference is
 * cleared before each step so that each wait ends only on that step's answer.
 */
package com.cisco.veop.sf_sdk.vgdrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.nds.vgdrm.api.base.VGDrmController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VGDrmManagerTest {

    @Test
    public void initialisesThenActivatesWithTheAccountAndRefusesAnEmptyCredential() throws Exception {
        VGDrmManager manager = new VGDrmManager(new HashMap<String, String>());
        VGDrmManager.setInstance(manager);
        AtomicReference<String> result = new AtomicReference<>();
        // Joins the flag and the status into one string such as "true/0", so a single comparison
        // checks both.
        manager.initialize((isInitialized, status) -> result.set(isInitialized + "/" + status));
        await(result);
        assertEquals("true/0", result.get());

        // Cleared so that await waits for this activation's callback instead of returning at once
        // on the previous value.
        result.set(null);
        manager.activateDevice(activation(""), callback(result));
        await(result);
        assertEquals("failed FAIL_VGDRM -35651582", result.get());
        // A refused activation must leave no device id behind: getDeviceId stays the empty string.
        assertEquals("", manager.getDeviceId());

        result.set(null);
        manager.activateDevice(activation("standin"), callback(result));
        await(result);
        assertEquals("activated 0", result.get());
        assertTrue(manager.isActivated());
        // Only the length of the new device id, 32 characters, is checked, not its value.
        assertEquals(32, manager.getDeviceId().length());

        // There is no await here, so deactivateDevice must clear isActivated synchronously for the
        // next assertion to pass.
        manager.deactivateDevice();
        assertFalse(manager.isActivated());
    }

    /**
     * Builds the parameter map that activateDevice reads. Only the password differs between the
     * two calls, so the empty one alone accounts for the refusal.
     */
    private static Map<String, Object> activation(String password) {
        Map<String, Object> params = new HashMap<>();
        params.put(VGDrmManager.KEY_AUTH_TYPE, VGDrmManager.CODE_0);
        params.put(VGDrmManager.KEY_USERNAME, "viewer");
        params.put(VGDrmManager.KEY_PASSWORD, password);
        params.put(VGDrmManager.KEY_DEVICE_NAME, "test device");
        params.put(VGDrmManager.KEY_AUTH_REASON, VGDrmController.VGDrmActivationReason.VGDRM_ACTIVATION_REASON_FIRST_TIME);
        params.put(VGDrmManager.KEY_ACTIVATION_TYPE, VGDrmController.VGDrmActivationType.VGDRM_ACTIVATION_TYPE_DEFAULT);
        return params;
    }

    /**
     * Turns both outcomes into one string: "activated" plus the status, or "failed" plus the
     * reason name and status. The detail argument is ignored in both.
     */
    private static VGDrmManager.ActivationCallback callback(AtomicReference<String> result) {
        return new VGDrmManager.ActivationCallback() {
            @Override
            public void onActivated(int status, int detail) {
                result.set("activated " + status);
            }

            @Override
            public void onActivationFailed(VGDrmManager.ActivationFailure reason, int status, int detail) {
                result.set("failed " + reason + " " + status);
            }
        };
    }

    /** The DRM answers on its own thread and the manager calls back on the main looper. */
    static void await(AtomicReference<?> result) throws InterruptedException {
        // Tries up to 500 times, 10 ms apart, about five seconds, idling the main looper on each
        // pass so posted callbacks run. On timeout it returns quietly, and the following
        // assertEquals fails on null.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
