package com.cisco.veop.sf_sdk.auth.core;

import android.content.Context;
import android.preference.PreferenceManager;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.appserver.AppServerClient;
import com.cisco.veop.sf_sdk.auth.AuthService;
import com.cisco.veop.sf_sdk.log.DefaultHttpStack;
import com.cisco.veop.sf_sdk.log.JsonMapper;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.cisco.veop.sf_sdk.network.http.NetworkRequest;
import com.cisco.veop.sf_sdk.network.http.ResponseHandler;
import com.fasterxml.jackson.databind.JsonNode;
import com.vodafone.pearlandroid.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Signs in at the operator's back end (POST auth/login with the "username" and "password" login
 * parameters) and keeps the resulting state. The back end's address is the "app_server_base_url"
 * preference, as for the app's other requests. The outcome goes to the delegate on the main thread;
 * the delegate starts or refuses the session and answers the caller.
 */
public class AuthController implements AuthService {
    /**
     * The session side of sign-in.
     */
    public interface Delegate {
        /**
         * @param accepted  whether the back end accepted the account
         * @param userData  the account id when accepted
         * @param errorData the refusal (an AppServerClient.ServerException with the back end's
         *                  error code) or the failure to reach the back end
         * @return the new state
         */
        AuthState handleLogin(AuthState state, boolean accepted, Map<String, Object> params,
                LoginResultCallback callback, Object userData, Object errorData);

        void onLoginFailure(AuthCallback callback);

        void onAuthRestored(AuthCallback callback);
    }

    private final Delegate delegate;
    private AuthState state = AuthState.UNKNOWN;
    private final List<AuthStateListener> stateListeners = new ArrayList<>();
    private final List<AuthCallback> callbacks = new ArrayList<>();

    public AuthController(Delegate delegate) {
        this.delegate = delegate;
    }

    public AuthState getState() {
        return state;
    }

    @Override
    public void login(final Map<String, Object> params, final LoginResultCallback callback) {
        Context context = BaseApplication.getInstance();
        String serverUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.pref_name_app_server_base_url), context.getString(R.string.pref_app_server_base_url));
        final NetworkRequest request = NetworkRequest.create(serverUrl + (serverUrl.endsWith("/") ? "" : "/") + "auth/login");
        request.body = JsonMapper.getObjectMapper().createObjectNode()
                .put("username", String.valueOf(params.get("username")))
                .put("password", String.valueOf(params.get("password"))).toString();

        TaskRunner.runOnWorker(new TaskRunner.Task() {
            @Override
            public void execute() {
                new DefaultHttpStack().newRequest().execute(request, new ResponseHandler() {
                    @Override
                    public void onResponse(NetworkRequest request, int statusCode, Map<String, String> headers, InputStream body) throws IOException {
                        JsonNode answer = JsonMapper.getObjectMapper().readTree(body);
                        if (statusCode == 200) {
                            finishLogin(true, params, callback, answer.path("accountId").asText(), null);
                        } else {
                            finishLogin(false, params, callback, null,
                                    new AppServerClient.ServerException(answer.path("errorResponse").path("errorCode").asText(String.valueOf(statusCode))));
                        }
                    }

                    @Override
                    public void onFailure(NetworkRequest request, IOException error) {
                        finishLogin(false, params, callback, null, error);
                    }
                });
            }
        });
    }

    /**
     * Ends the signed-in state; the delegate ends the session.
     */
    public void logout() {
        setState(AuthState.LOGGED_OUT);
        delegate.onLoginFailure(new AuthCallback() {
            @Override
            public void onComplete() {
                for (AuthCallback callback : new ArrayList<>(callbacks)) {
                    callback.onComplete();
                }
            }
        });
    }

    @Override
    public void addStateListener(AuthStateListener listener) {
        stateListeners.add(listener);
    }

    @Override
    public void removeStateListener(AuthStateListener listener) {
        stateListeners.remove(listener);
    }

    @Override
    public void addCallback(AuthCallback callback) {
        callbacks.add(callback);
    }

    private void finishLogin(final boolean accepted, final Map<String, Object> params, final LoginResultCallback callback,
            final Object userData, final Object errorData) {
        TaskRunner.post(new TaskRunner.Task() {
            @Override
            public void execute() {
                setState(delegate.handleLogin(state, accepted, params, callback, userData, errorData));
            }
        });
    }

    /**
     * Listeners hear of changes only; the first one they hear of is flagged initial.
     */
    private void setState(AuthState newState) {
        if (newState != state) {
            boolean initial = (state == AuthState.UNKNOWN);
            state = newState;
            for (AuthStateListener listener : new ArrayList<>(stateListeners)) {
                listener.onAuthStateChanged(initial, newState);
            }
        }
    }
}
