/*
 * Wraps a DRM controller obtained from a factory and tracks initialization, activation and at most
 * one secure session, with that state guarded by this object's monitor. initialize installs a
 * one-shot result listener before starting the controller; on success it registers two local
 * broadcast receivers on a worker thread and then posts the result to the caller. activateDevice
 * only proceeds after a successful initialization. Status broadcasts carrying one specific code
 * lead to deactivateDevice. Secure-session broadcasts update the session and proximity codes, and
 * registered SessionStateListeners are told only when one of the two derived flags changes.
 */
package com.cisco.veop.sf_sdk.vgdrm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.JsonMapper;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.nds.vgdrm.api.base.VGDrmController;
import com.nds.vgdrm.api.base.VGDrmOnActivationListener;
import com.nds.vgdrm.api.base.VGDrmOnInitializationListener;
import com.nds.vgdrm.api.generic.VGDrmFactory;
import com.nds.vgdrm.api.generic.VGDrmStatus;
import com.nds.vgdrm.api.security.VGDrmSecureSession;
import com.nds.vgdrm.api.security.VGDrmSecureSessionStatus;
import com.nds.vgdrm.util.VGDrmSecurityServices;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class VGDrmManager {
    /**
     * Reasons passed to onActivationFailed: FAIL_VGDRM when the controller reports a non-zero
     * activation status, the others when activateDevice stops before contacting the controller.
     */
    public enum ActivationFailure {
        FAIL_VGDRM,
        FAIL_VGDRM_NEED_CONNECTION,
        FAIL_OTHER_NOT_INITIALIZED,
        FAIL_OTHER_SILENT_LOGIN_FAILED
    }

    public interface InitializationCallback {
        void onInitialized(boolean isInitialized, int initializationStatus);
    }

    public interface ActivationCallback {
        void onActivated(int activationStatus, int activationStatusDetail);

        void onActivationFailed(ActivationFailure failureReason,
                int activationStatus, int activationStatusDetail);
    }

    /**
     * isValid is true only when the session status code is 0 and isProximityOk only when the
     * proximity code is 0; callbacks run inside this manager's synchronized blocks, so
     * implementations should return quickly.
     */
    public interface SessionStateListener {
        void onSessionStateChanged(boolean isValid, boolean isProximityOk);
    }

    //is called when the device is deactivated
    public interface SessionCloseListener {
        /**
         * Invoked by deactivateDevice while this manager's lock is held, after the local
         * activation state has been cleared.
         */
        void onSessionClosed();
    }

    /**
     * Keys read by activateDevice from its params map; the auth type, username, password, token
     * and device name values are cast to String, while the reason and activation type are cast to
     * the controller's enum types.
     */
    public static final String KEY_AUTH_REASON = "activation_authentication_reason";
    public static final String KEY_ACTIVATION_TYPE = "activation activation_type";
    public static final String KEY_AUTH_TYPE = "activation_authentication_type";
    public static final String KEY_USERNAME = "activation_username";
    public static final String KEY_PASSWORD = "activation_password";
    public static final String KEY_TOKEN = "activation_token";
    public static final String KEY_DEVICE_NAME = "activation_device_name";
    public static final String CODE_0 = "0";
    public static final String CODE_1 = "1";
    public static final String CODE_2 = "2";
    public static final String CODE_3 = "3";
    public static final String CODE_4 = "4";
    private static final String LOG_TAG = "VGDrm";
    private static final int DEFAULT_ZERO_ONE = 0;
    private static final int DEFAULT_ZERO_TWO = 0;
    /**
     * Integer.MIN_VALUE is the "no status received" marker; since only 0 counts as valid or in
     * range, the marker reads as false for both flags.
     */
    private static final int MIN_SESSION_STATUS = Integer.MIN_VALUE;
    private static final int MIN_PROXIMITY_STATUS = Integer.MIN_VALUE;
    /**
     * Matched case-sensitively, including the trailing space, by buildSessionParams; SIM_PREFIX is
     * tested first and yields a device-id response rather than a challenge response.
     */
    private static final String LOWER_PREFIX = "cisco_vgdrm ";
    private static final String UPPER_PREFIX = "CISCO-VGDRM ";
    private static final String SIM_PREFIX = "CISCO-VGDRM-SIM ";
    public static final String LOWER_NAME = "vgDrm".toLowerCase();

    /**
     * Shared slot filled only by setInstance; getInstance returns null until then.
     */
    private static VGDrmManager instance = null;

    private final VGDrmController drmController;
    /**
     * Weak keys mean a listener no longer referenced elsewhere can drop out without
     * removeListener; values are always null, and every access synchronizes on the map itself.
     */
    private final Map<SessionStateListener, Object> listeners;
    /**
     * Both receivers are created here but registered only after a successful initialization, and
     * unregistered in shutdown.
     */
    private final BroadcastReceiver sessionReceiver;
    private final BroadcastReceiver statusReceiver;

    //should be locked
    private boolean initialized;
    private boolean activated;
    private int initStatus;
    /**
     * Last codes from a secure-session broadcast for the current session; reset to the markers
     * whenever the session is closed.
     */
    private int sessionStatus;
    private int proximityStatus;
    /**
     * Set by openSecureSession and reset to 0 and "" by closeSecureSession.
     */
    private int peerPort;
    private String peerIp;
    /**
     * Lazily filled caches; deviceId is cleared on deactivation and shutdown, uniqueDeviceId only
     * on shutdown.
     */
    private String deviceId;
    private String uniqueDeviceId;
    /**
     * Status and detail of the last controller activation result, reset to (0, 0) on deactivation
     * and shutdown.
     */
    private Pair<Integer, Integer> activationResult;
    private VGDrmSecureSession secureSession;

    private SessionCloseListener sessionCloseListener;

    /**
     * Replaces the shared instance without shutting down the previous one.
     */
    public static void setInstance(VGDrmManager instance) {
        VGDrmManager.instance = instance;
    }

    public static VGDrmManager getInstance() {
        return instance;
    }

    /**
     * Decodes with Base64.DEFAULT and writes each byte as two lowercase hex digits; for example
     * "AP8=" decodes to the bytes 0x00 and 0xFF and gives "00ff". Null or empty input gives "",
     * and malformed Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static String base64ToHex(String base64String) {
        if (TextUtils.isEmpty(base64String)) {
            return "";
        }
        byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
        StringBuilder strbld = new StringBuilder();
        for (byte b : bytes) {
            strbld.append(String.format("%02x", b));
        }
        return strbld.toString();
    }

    /**
     * Maps a controller status code to a readable name for logs; any code not listed yields
     * "UNKNOW_ERROR".
     */
    public static String toErrorName(int status) {
        switch (status) {
            case 0x00: return "OK";
            case -41942841: return "3RDPARTY_SERVER_HTTP_ERROR";
            case -35651578: return "COMMUNICATION_ERROR";
            case -35651581: return "DEVICE_PROBLEM";
            case -35651562: return "DEVICE_SUSPENDED";
            case -35651570: return "DRM_SERVER_ERROR";
            case -3: return "GENERAL_ERROR";
            case -35651579: return "INTERNAL_ERROR";
            case -35651580: return "NUM_OF_DEVICES_EXCEEDED";
            case -35651557: return "SGW_CONNECTION_TIMED_OUT";
            case -35651555: return "SGW_FAILURE";
            case -35651556: return "SGW_HTTP_ERROR";
            case -35651558: return "SGW_SERVICE_NOT_AVAILABLE";
            case -35651577: return "THIRD_PARTY_SERVER_ERROR";
            case -34668532: return "USER_ALREADY_ACTIVATED";
            case -35651582: return "WRONG_USERNAME_OR_SECURITY_PARAMETER";
            default: return "UNKNOW_ERROR";
        }
    }

    /**
     * drmController is assigned inside the logging expression, so the factory lookup happens first
     * and the final field is set before anything else uses it.
     */
    public VGDrmManager(HashMap<String, String> config) {
        ErrorLogger.verbose(LOG_TAG, "VGDrm: " + (
                (drmController = VGDrmFactory.getInstance().getVGDrmController()).getDrmVersion()));

        listeners = new WeakHashMap<>();
        sessionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ErrorLogger.verbose(LOG_TAG, "mVGDrmSecureSessionReceiver: action: " +
                        intent.getAction().toString() + ", categories: " +
                        intent.getCategories().toString());
                // Acts only on the secure-session category; a broadcast first delivered as sticky
                // is removed so that later registrations do not receive it again.
                if (intent.getCategories().contains(
                        "com.nds.vgdrm.security.category.VGDRM_CATEGORY_SECURE_SESSION_STATUS")) {
                    if (isInitialStickyBroadcast()) {
                        context.removeStickyBroadcast(intent);
                    }
                    handleSecureSessionEvent(intent);
                }
            }
        };
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ErrorLogger.verbose(LOG_TAG, "mVGDrmStatusReceiver: action: " +
                        intent.getAction().toString() + ", categories: " +
                        intent.getCategories().toString());
                // Same pattern as the session receiver, for the general status category.
                if (intent.getCategories().contains("com.nds.vgdrm.category.VGDRM_CATEGORY_STATUS")) {
                    if (isInitialStickyBroadcast()) {
                        context.removeStickyBroadcast(intent);
                    }
                    handleStatusEvent(intent);
                }
            }
        };
        sessionCloseListener = null;
        initialized = false;
        activated = false;
        initStatus = DEFAULT_ZERO_ONE;
        sessionStatus = MIN_SESSION_STATUS;
        proximityStatus = MIN_PROXIMITY_STATUS;
        peerPort = DEFAULT_ZERO_TWO;
        peerIp = null;
        deviceId = null;
        uniqueDeviceId = null;
        // Starts at (0, 0), the same value deactivateDevice and shutdown restore.
        activationResult = new Pair<>(0, 0);
        secureSession = null;
        // With a null config the controller keeps whatever configuration it already has.
        if (config != null) {
            drmController.setConfiguration(BaseApplication.getInstance(), config);
        }
    }

    public String getDrmVersion() {
        return drmController.getDrmVersion();
    }

    /**
     * Interprets the controller's certificate bytes as UTF-8 text.
     */
    public String getCiscoCertificate() throws UnsupportedEncodingException {
        byte[] bytes = drmController.getCiscoCertificate();
        return new String(bytes, "UTF-8");
    }

    public void addListener(SessionStateListener listener) {
        synchronized (listeners) {
            listeners.put(listener, null);
        }
    }

    public void removeListener(SessionStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setSessionCloseListener(SessionCloseListener listener) {
        sessionCloseListener = listener;
    }

    public boolean isInitialized() {
        synchronized (this) {
            return initialized;
        }
    }

    public boolean isActivated() {
        synchronized (this) {
            return activated;
        }
    }

    /**
     * Returns "" until activation; otherwise it queries the controller once, stores the
     * upper-cased id and reuses it until deactivation or shutdown clears it.
     */
    public String getDeviceId() {
        synchronized (this) {
            if (!activated) {
                return "";
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = drmController.getDeviceID().toUpperCase();
            }
            return deviceId;
        }
    }

    /**
     * Like getDeviceId, but gated on initialization instead of activation, and the value is stored
     * unchanged.
     */
    public String getUniqueDeviceIdentifier() {
        synchronized (this) {
            if (!initialized) {
                return "";
            }
            if (TextUtils.isEmpty(uniqueDeviceId)) {
                uniqueDeviceId = drmController.getUniqueDeviceIdentifier();
            }
            return uniqueDeviceId;
        }
    }

    public VGDrmSecureSession getSecureSession() {
        synchronized (this) {
            return secureSession;
        }
    }

    /**
     * When already initialized, the cached status is reported synchronously on the caller's
     * thread. Otherwise the listener is installed before initDrm so that the result cannot arrive
     * unobserved.
     */
    public void initialize(final InitializationCallback callback) {
        ErrorLogger.verbose(LOG_TAG, "initialize");
        synchronized (this) {
            if (initialized) {
                if (callback != null) {
                    callback.onInitialized(initialized, initStatus);
                }
                return;
            }
            drmController.setOnInitializationListener(new VGDrmOnInitializationListener() {
                @Override
                public void onInitializationResult(final int initializationStatus) {
                    // Detaching itself makes the listener one-shot, so a later initialize call
                    // installs a fresh one.
                    drmController.setOnInitializationListener(null);
                    // Exactly two status codes count as success: 0 and the one other literal code
                    // tested here.
                    final boolean isInitialized = (initializationStatus == 0 ||
                            initializationStatus == 2114978302);
                    ErrorLogger.verbose(LOG_TAG, "onInitializationResult: initializationStatus: " +
                            initializationStatus + ", isInitialized: " + isInitialized);
                    // Locks the outer manager, not the anonymous listener, so state writes share
                    // the monitor used by the getters.
                    synchronized (VGDrmManager.this) {
                        initialized = isInitialized;
                        initStatus = initializationStatus;
                    }
                    // Receivers are registered on the worker before the callback is posted, so by
                    // the time the caller hears of success, broadcasts are already being received.
                    TaskRunner.runOnWorker(new TaskRunner.Task() {
                        @Override
                        public void execute() {
                            if (isInitialized) {
                                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(
                                        BaseApplication.getInstance());
                                IntentFilter statusFilter = new IntentFilter(
                                        "com.nds.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
                                statusFilter.addCategory("com.nds.vgdrm.category.VGDRM_CATEGORY_STATUS");
                                manager.registerReceiver(statusReceiver, statusFilter);
                                IntentFilter sessionFilter = new IntentFilter(
                                        "com.nds.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
                                sessionFilter.addCategory(
                                        "com.nds.vgdrm.security.category.VGDRM_CATEGORY_SECURE_SESSION_STATUS");
                                manager.registerReceiver(sessionReceiver, sessionFilter);
                            }
                            TaskRunner.post(new TaskRunner.Task() {
                                @Override
                                public void execute() {
                                    if (callback != null) {
                                        callback.onInitialized(isInitialized, initializationStatus);
                                    }
                                }
                            });
                        }
                    });
                }
            });
            drmController.initDrm(BaseApplication.getInstance());
        }
    }

    /**
     * Unregisters both receivers, then closes the session (which can notify listeners), clears
     * activation and id caches, detaches both controller listeners and finally shuts the
     * controller down; initStatus keeps its last value.
     */
    public void shutdown() {
        ErrorLogger.verbose(LOG_TAG, "shutdown");
        synchronized (this) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(
                    BaseApplication.getInstance());
            manager.unregisterReceiver(sessionReceiver);
            manager.unregisterReceiver(statusReceiver);
            closeSecureSession();
            initialized = false;
            activated = false;
            activationResult = new Pair<>(0, 0);
            uniqueDeviceId = null;
            deviceId = null;
            drmController.setOnInitializationListener(null);
            drmController.setOnActivationListener(null);
            drmController.shutDownDrm(BaseApplication.getInstance());
        }
    }

    /**
     * The checks run in this order: not initialized, connection required, already activated
     * according to the controller, then no params. Each early exit calls the callback
     * synchronously on the caller's thread while this lock is held. Only the final path waits for
     * the controller's asynchronous result.
     */
    public void activateDevice(Map<String, Object> params, final ActivationCallback callback) {
        ErrorLogger.verbose(LOG_TAG, "activateDevice: params: " + ((params != null) ?
				params.toString() : "none"));
        synchronized (this) {
            if (!initialized) {
                callback.onActivationFailed(ActivationFailure.FAIL_OTHER_NOT_INITIALIZED,
						DEFAULT_ZERO_ONE, DEFAULT_ZERO_TWO);
                return;
            }
            if (drmController.isConnectionRequired()) {
                callback.onActivationFailed(ActivationFailure.FAIL_VGDRM_NEED_CONNECTION,
						DEFAULT_ZERO_ONE, DEFAULT_ZERO_TWO);
                return;
            }
            // The controller's own record of activation wins, so local state is synced without a
            // new request.
            if (drmController.isDeviceActivated()) {
                activated = true;
                callback.onActivated(0, 0);
                return;
            }
            if (params == null) {
                callback.onActivationFailed(ActivationFailure.FAIL_OTHER_SILENT_LOGIN_FAILED,
						DEFAULT_ZERO_ONE, DEFAULT_ZERO_TWO);
                return;
            }
            // Installed before the activateDevice call below so the asynchronous result has a
            // receiver.
            drmController.setOnActivationListener(new VGDrmOnActivationListener() {
                @Override
                public void onActivationResult(final int activationStatus, final int actStatusDetail) {
                    drmController.setOnActivationListener(null);
                    // Only status 0 counts as activated; the detail value is passed through
                    // unchanged in both the success and the failure case.
                    final boolean isActivated = (activationStatus == 0);
                    ErrorLogger.verbose(LOG_TAG, "onActivationResult: activationStatus: " +
                            activationStatus + ", isActivated: " + isActivated);
                    synchronized (VGDrmManager.this) {
                        activated = isActivated;
                        activationResult = new Pair<>(activationStatus, actStatusDetail);
                    }
                    TaskRunner.post(new TaskRunner.Task() {
                        @Override
                        public void execute() {
                            if (callback != null) {
                                if (isActivated) {
                                    callback.onActivated(activationStatus,
                                            actStatusDetail);
                                } else {
                                    callback.onActivationFailed(ActivationFailure.FAIL_VGDRM,
                                            activationStatus, actStatusDetail);
                                }
                            }
                        }
                    });
                }
            });
            // A params map without an auth type is reported as activated at once, without calling
            // the controller.
            String authTypeStr = (String) params.get(KEY_AUTH_TYPE);
            if (authTypeStr == null) {
                activated = true;
                callback.onActivated(0, 0);
                return;
            }
            // Base-10 parse; a non-numeric value throws NumberFormatException out of this method.
            int authType = Integer.parseInt(authTypeStr, 10);
            String user = (String) params.get(KEY_USERNAME);
            // Auth type 0 uses the password entry; any other auth type uses the token entry.
            String credentials = ((authType == 0) ? ((String) params.get(KEY_PASSWORD)) :
					((String) params.get(KEY_TOKEN)));
            String devName = (String) params.get(KEY_DEVICE_NAME);
            VGDrmController.VGDrmActivationReason authReason = (VGDrmController.
					VGDrmActivationReason) params.get(KEY_AUTH_REASON);
            VGDrmController.VGDrmActivationType actType = (VGDrmController.
					VGDrmActivationType) params.get(KEY_ACTIVATION_TYPE);
            drmController.activateDevice(authType, user, credentials, authReason, devName, actType);
        }
    }

    /**
     * Clears local session and activation state first, then asks the controller to deactivate only
     * if it still reports itself activated. Controller exceptions are logged and do not stop the
     * close listener from firing.
     */
    public void deactivateDevice() {
        ErrorLogger.verbose(LOG_TAG, "deactivateDevice");
        synchronized (this) {
            closeSecureSession();
            activated = false;
            activationResult = new Pair<>(0, 0);
            deviceId = null;
            if (drmController.isDeviceActivated()) {
                try {
                    drmController.deactivateDevice();
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                }
            }
            if (sessionCloseListener != null) {
                sessionCloseListener.onSessionClosed();
            }
        }
    }

    /**
     * Pushes the current snapshot to one listener; before any session event or after a close, both
     * flags are false because the marker is non-zero.
     */
    public void reportSessionState(SessionStateListener listener) {
        synchronized (this) {
            listener.onSessionStateChanged((sessionStatus == 0), (proximityStatus == 0));
        }
    }

    /**
     * closeSecureSession takes the lock itself and is called before entering it. The new session
     * is stored before openAsync so that its broadcasts pass the identity check in
     * handleSecureSessionEvent. If openAsync throws, the exception is logged and the session stays
     * stored.
     */
    public void openSecureSession(String ip, int port) {
        closeSecureSession();
        ErrorLogger.verbose(LOG_TAG, "open secure session: ip: " + ip + ", port: " + port);
        synchronized (this) {
            peerIp = ip;
            peerPort = port;
            secureSession = VGDrmFactory.getInstance().createVGDrmSecureSession();
            secureSession.setPeerIP(peerIp);
            secureSession.setPeerPort(peerPort);
            try {
                secureSession.openAsync();
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    }

    public void closeSecureSession() {
        ErrorLogger.verbose(LOG_TAG, "close secure session");
        synchronized (this) {
            peerIp = "";
            peerPort = 0;
            // Listeners are told only if at least one flag was true; for example, session 0 with
            // proximity at the marker leads to one onSessionStateChanged(false, false) call.
            boolean notifyListeners = ((sessionStatus == 0) || (proximityStatus == 0));
            sessionStatus = MIN_SESSION_STATUS;
            proximityStatus = MIN_PROXIMITY_STATUS;
            if (secureSession != null) {
                // The field is cleared before close, so broadcasts for the old session that arrive
                // later fail the identity check and are ignored.
                VGDrmSecureSession session = secureSession;
                secureSession = null;
                try {
                    session.close();
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                }
            }
            if (notifyListeners) {
                synchronized (listeners) {
                    for (SessionStateListener listener : listeners.keySet()) {
                        listener.onSessionStateChanged(false, false);
                    }
                }
            }
        }
    }

    // Builds the challenge response from the "ch" and "chCookie" values of the given challenge
    public String buildSessionParams(String ch) {
        // For example, the input CISCO-VGDRM ch="abc", chCookie="xyz" loses its prefix and every
        // space and becomes ch="abc",chCookie="xyz". It is split on commas, giving abc and xyz.
        // The output is the same prefix followed by chCookie="xyz" and then one key="value" pair
        // per entry in the JSON from getSessionGuardParameters. A SIM challenge gives its prefix
        // plus drmDeviceId, empty when not activated. Unknown prefixes, a missing ch or chCookie,
        // and any exception all return null.
        String data = null;
        if (ch.startsWith(SIM_PREFIX)) {
            data = SIM_PREFIX + "drmDeviceId=" + getDeviceId();
        } else if (ch.startsWith(LOWER_PREFIX) || ch.startsWith(UPPER_PREFIX)) {
            String ch_param = null;
            String chCookie_param = null;
            try {
                String prefix = (ch.startsWith(LOWER_PREFIX) ? LOWER_PREFIX : UPPER_PREFIX);
                // Spaces are removed everywhere, including inside quoted values, and the split on
                // commas would cut any value that contains a comma.
                String pc = ch.substring(prefix.length()).replace(" ", "");
                for (String params : pc.split(",")) {
                    if (params.startsWith("ch=")) {
                        // Limit 2 keeps any further '=' inside the value; quotes are then
                        // stripped.
                        ch_param = params.split("=", 2)[1].replace("\"", "");
                    } else if (params.startsWith("chCookie=")) {
                        chCookie_param = params.split("=", 2)[1].replace("\"", "");
                    }
                }
                if (ch_param != null && chCookie_param != null) {
                    data = VGDrmSecurityServices.getSessionGuardParameters(ch_param);
                    // The response JSON is read as a flat map whose keys and values are written
                    // out in the map's iteration order.
                    Map<String, String> respJsonData = JsonMapper.getObjectMapper().readValue(data, Map.class);
                    StringBuilder strbld = new StringBuilder();
                    strbld.append(prefix);
                    strbld.append("chCookie=\"").append(chCookie_param).append("\",");
                    for (Map.Entry<String, String> entry : respJsonData.entrySet()) {
                        strbld.append(entry.getKey()).append("=\"").append(entry.getValue()).append("\",");
                    }
                    // Drops the trailing comma; the chCookie pair always adds one, so there is
                    // always a character to remove.
                    strbld.deleteCharAt(strbld.length() - 1);
                    data = strbld.toString();
                } else {
                    data = null;
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
                data = null;
            }
        }
        return data;
    }

    /**
     * Only the one status code tested below has an effect, and it triggers a full deactivateDevice
     * including the close listener; every other status is only logged.
     */
    private void handleStatusEvent(Intent intent) {
        VGDrmStatus status = (VGDrmStatus) intent.getSerializableExtra("vgdrmStatusObj");
        ErrorLogger.verbose(LOG_TAG, "handleVGDrmStatusEvent: " + intent.getAction().toString() +
                ", status code: " + status.getStatusCode() + ", status payload: " + status.getStatusPayload());
        if (status.getStatusCode() == -35651576) {
            deactivateDevice();
        }
    }

    /**
     * Ignores events for any session other than the current one, such as events for a replaced or
     * closed session. New codes are always stored, but listeners hear only of flag changes.
     */
    private void handleSecureSessionEvent(Intent intent) {
        VGDrmSecureSession secureSession = (VGDrmSecureSession) intent.getSerializableExtra(
                "vgdrmSecureSessionObj");
        VGDrmSecureSessionStatus status = (VGDrmSecureSessionStatus) intent.getSerializableExtra(
                "vgdrmSecureSessionStatus");
        int sessionStatusNow = status.getSecureSessionStatus();
        int proximityStatusNow = status.getProximityStatus();
        ErrorLogger.verbose(LOG_TAG, "handleVGDrmSecureSessionEvent: " + intent.getAction().toString() +
                ", secureSessionStatus: " + sessionStatusNow + ", proximityStatus: " + proximityStatusNow);
        synchronized (this) {
            if ((this.secureSession == null) || !this.secureSession.equals(secureSession)) {
                return;
            }
            int sessionStatusOld = sessionStatus;
            int proximityStatusOld = proximityStatus;
            sessionStatus = sessionStatusNow;
            proximityStatus = proximityStatusNow;
            boolean isValidOld = (sessionStatusOld == 0);
            boolean isProximityOkOld = (proximityStatusOld == 0);
            boolean isValidNow = (sessionStatusNow == 0);
            boolean isProximityOkNow = (proximityStatusNow == 0);
            // This is equivalent to both flags being unchanged; for example, a session code going
            // from -5 to -7 stays invalid, so the code is stored but no listener is called.
            if (!isValidNow == !isValidOld && !isProximityOkNow == !isProximityOkOld) {
                return;
            }
            synchronized (listeners) {
                for (SessionStateListener listener : listeners.keySet()) {
                    listener.onSessionStateChanged(isValidNow, isProximityOkNow);
                }
            }
        }
    }
}
