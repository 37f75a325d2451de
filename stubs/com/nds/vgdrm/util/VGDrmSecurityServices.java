/*
 * Stand-in for the security services of the outside DRM SDK (com.nds.vgdrm). A SessionGuard
 * challenge is answered with a JSON object of the device id ("drmDeviceId", empty until activated)
 * and the lowercase hex SHA-256 of "<device id>:<challenge>" ("chResponse"). The field names are
 * the stand-in's own.
 */
package com.nds.vgdrm.util;

import com.nds.vgdrm.api.generic.VGDrmFactory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VGDrmSecurityServices {

    public static String getSessionGuardParameters(String challenge) throws NoSuchAlgorithmException {
        String deviceId = VGDrmFactory.getInstance().getVGDrmController().getDeviceID();
        if (deviceId == null) {
            deviceId = "";
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((deviceId + ":" + challenge).getBytes(StandardCharsets.UTF_8));
        StringBuilder response = new StringBuilder();
        for (byte b : digest) {
            response.append(String.format("%02x", b));
        }
        return "{\"drmDeviceId\":\"" + deviceId + "\",\"chResponse\":\"" + response + "\"}";
    }
}
