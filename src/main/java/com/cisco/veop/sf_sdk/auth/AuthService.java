package com.cisco.veop.sf_sdk.auth;

import java.util.Map;

/**
 * Authentication service interface.
 */
public interface AuthService {
    /**
     * SessionManager.handleLogin returns only LOGGED_IN or LOGGED_OUT, never UNKNOWN. It calls at
     * most one of onSuccess or onFailure, passing params and userData through unchanged.
     */
    enum AuthState {UNKNOWN, LOGGED_IN, LOGGED_OUT}

    /**
     * Callback handler for auth state changes.
     */
    public interface AuthStateListener {
        public void onAuthStateChanged(boolean initial, AuthState state);
    }

    /**
     * Callback interface for use when authenticating via login().
     */
    public static interface LoginResultCallback {
        /**
         * Login success callback.
         * @param params    the user-provided login parameters
         * @param userData  the user-provided callback data object
         */
        public void onSuccess(Map<String,Object> params, Object userData);

        /**
         * Login failure callback.
         * @param params        the user-provided login parameters
         * @param userData      the user-provided callback data object
         * @param errorData     the user-provided auth error data object
         */
        public void onFailure(Map<String,Object> params, Object userData, Object errorData);
    }

    /**
     * Completion callback interface.
     */
    public static interface AuthCallback {
        /**
         * Completion callback.
         */
        public void onComplete();
    }

    /**
     * Log in.
     * @param params start login parameters
     * @param callbacks the callback handlers
     */
    public void login(Map<String,Object> params, LoginResultCallback callbacks);

    /**
     * Add the specified state listener.
     * @param listener  the listener to add
     */
    public void addStateListener(AuthStateListener listener);

    /**
     * Remove the specified state listener.
     * @param listener  the listener to remove
     */
    public void removeStateListener(AuthStateListener listener);

    /**
     * Add the specified completion callback.
     * @param callback  the callback to add
     */
    public void addCallback(AuthCallback callback);
}
