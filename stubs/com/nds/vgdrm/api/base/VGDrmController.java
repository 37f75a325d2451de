/*
 * Stand-in for the controller of the outside DRM SDK (com.nds.vgdrm). There is no DRM server:
 * initialisation gives the install a unique identifier, and activation accepts any non-empty user
 * and credential and gives the device an id. Both are kept in the "vgdrm" shared preferences, so
 * the device stays activated until deactivated. Results arrive on the DRM worker thread.
 */
package com.nds.vgdrm.api.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nds.vgdrm.impl.base.VGDrmBaseService;

import java.util.HashMap;
import java.util.UUID;

public class VGDrmController {

    public enum VGDrmActivationReason {
        VGDRM_ACTIVATION_REASON_FIRST_TIME
    }

    public enum VGDrmActivationType {
        VGDRM_ACTIVATION_TYPE_DEFAULT
    }

    private static final int WRONG_USERNAME_OR_SECURITY_PARAMETER = -35651582;
    private static final String KEY_UNIQUE_DEVICE_ID = "unique_device_id";
    private static final String KEY_DEVICE_ID = "device_id";

    private volatile VGDrmOnInitializationListener initializationListener = null;
    private volatile VGDrmOnActivationListener activationListener = null;

    public String getDrmVersion() {
        return "VGDrm stand-in 1.0";
    }

    public byte[] getCiscoCertificate() {
        // The stand-in holds no certificate.
        return new byte[0];
    }

    /**
     * Only the context is used: the server settings would point at a DRM server, which the
     * stand-in does not talk to.
     */
    public void setConfiguration(Context context, HashMap<String, String> configuration) {
        VGDrmBaseService.setContext(context);
    }

    /**
     * Null until activated.
     */
    public String getDeviceID() {
        return preferences().getString(KEY_DEVICE_ID, null);
    }

    /**
     * Null until initialised.
     */
    public String getUniqueDeviceIdentifier() {
        return preferences().getString(KEY_UNIQUE_DEVICE_ID, null);
    }

    public void setOnInitializationListener(VGDrmOnInitializationListener listener) {
        initializationListener = listener;
    }

    public void initDrm(Context context) {
        VGDrmBaseService.setContext(context);
        VGDrmBaseService.execute(() -> {
            if (getUniqueDeviceIdentifier() == null) {
                preferences().edit().putString(KEY_UNIQUE_DEVICE_ID, UUID.randomUUID().toString()).apply();
            }
            VGDrmOnInitializationListener listener = initializationListener;
            if (listener != null) {
                listener.onInitializationResult(0);
            }
        });
    }

    public void setOnActivationListener(VGDrmOnActivationListener listener) {
        activationListener = listener;
    }

    public void shutDownDrm(Context context) {
        // Nothing runs between calls, so there is nothing to stop.
    }

    public boolean isConnectionRequired() {
        // No DRM server is needed.
        return false;
    }

    public boolean isDeviceActivated() {
        return getDeviceID() != null;
    }

    public void activateDevice(int authenticationType, final String user, final String credential,
            VGDrmActivationReason reason, String deviceName, VGDrmActivationType type) {
        VGDrmBaseService.execute(() -> {
            boolean accepted = !TextUtils.isEmpty(user) && !TextUtils.isEmpty(credential);
            if (accepted) {
                preferences().edit().putString(KEY_DEVICE_ID, UUID.randomUUID().toString().replace("-", "")).apply();
            }
            VGDrmOnActivationListener listener = activationListener;
            if (listener != null) {
                listener.onActivationResult(accepted ? 0 : WRONG_USERNAME_OR_SECURITY_PARAMETER, 0);
            }
        });
    }

    public void deactivateDevice() {
        preferences().edit().remove(KEY_DEVICE_ID).apply();
    }

    private static SharedPreferences preferences() {
        return VGDrmBaseService.getContext().getSharedPreferences("vgdrm", Context.MODE_PRIVATE);
    }
}
