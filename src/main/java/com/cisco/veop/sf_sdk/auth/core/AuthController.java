package com.cisco.veop.sf_sdk.auth.core;

import com.cisco.veop.sf_sdk.auth.AuthService;

import java.util.Map;

/**
 * The sign-in engine's side of a session: what it asks of the session manager when a sign-in ends.
 */
public class AuthController {

    /** Handles the outcome of a sign-in for the session manager. */
    public interface Delegate {
        /**
         * Handles a finished sign-in.
         * @return the authentication state it leads to
         */
        AuthService.AuthState handleLogin(AuthService.AuthState state, boolean networkError, Map<String, Object> params, AuthService.LoginResultCallback callback, Object userData, Object errorData);

        /** The account is no longer signed in. */
        void onLoginFailure(AuthService.AuthCallback callback);

        /** A sign-in was restored for another account; the session starts afresh. */
        void onAuthRestored(AuthService.AuthCallback callback);
    }
}
