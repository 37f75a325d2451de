/*
 * Stand-in for the in-home secure session of the outside DRM SDK (com.nds.vgdrm). Opening it tries
 * a TCP connection to the peer (the home base) on the DRM worker thread: if the peer answers, the
 * device is in home and the session status and proximity status are both 0; if not, both are
 * COMMUNICATION_ERROR. The result is broadcast with the category
 * com.nds.vgdrm.security.category.VGDRM_CATEGORY_SECURE_SESSION_STATUS, unless the session was
 * closed meanwhile. Proximity is checked once per open.
 */
package com.nds.vgdrm.api.security;

import android.os.Bundle;

import com.nds.vgdrm.impl.base.VGDrmBaseService;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;

public class VGDrmSecureSession implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final int COMMUNICATION_ERROR = -35651578;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private String peerIp = null;
    private int peerPort = 0;
    private transient volatile boolean closed = false;

    public void setPeerIP(String peerIp) {
        this.peerIp = peerIp;
    }

    public void setPeerPort(int peerPort) {
        this.peerPort = peerPort;
    }

    public void openAsync() {
        closed = false;
        VGDrmBaseService.execute(() -> {
            int status = 0;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(peerIp, peerPort), CONNECT_TIMEOUT_MS);
            } catch (IOException e) {
                status = COMMUNICATION_ERROR;
            }
            if (closed) {
                return;
            }
            Bundle extras = new Bundle();
            extras.putSerializable("vgdrmSecureSessionObj", this);
            extras.putSerializable("vgdrmSecureSessionStatus", new VGDrmSecureSessionStatus(status, status));
            VGDrmBaseService.broadcast(extras, "com.nds.vgdrm.security.category.VGDRM_CATEGORY_SECURE_SESSION_STATUS");
        });
    }

    public void close() {
        closed = true;
    }
}
