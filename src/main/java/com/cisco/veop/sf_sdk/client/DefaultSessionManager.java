package com.cisco.veop.sf_sdk.client;

import android.content.Context;

import com.cisco.veop.sf_sdk.SessionManager;
import com.cisco.veop.sf_sdk.auth.AuthService;
import com.cisco.veop.sf_sdk.auth.core.AuthController;
import com.cisco.veop.sf_sdk.log.ComponentBase;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.cisco.veop.sf_sdk.vgdrm.VGDrmAssetCatalog;
import com.cisco.veop.sf_ui.navigation.SingletonBase;

import java.util.Map;

/**
 * The app's session manager: signing in at the operator's back end starts the session, which
 * starts the app's components; signing out stops them and shows sign-in again.
 */
public class DefaultSessionManager extends SessionManager {
    private final AuthController authController;

    /**
     * @param components started with each session and stopped when it ends, as is the session's
     *                   catalog of downloads
     */
    public DefaultSessionManager(ComponentBase... components) {
        authController = new AuthController(loginCallbacks);

        for (final ComponentBase component : components) {
            listeners.add(new LifecycleTask() {
                @Override
                protected void onInit() {
                    // NOTE: Do nothing.
                }

                @Override
                protected void onActivate() {
                    component.startComponent();
                }

                @Override
                protected void onDeactivate() {
                    component.shutdown();
                }

                @Override
                protected void onPause() {
                    component.pauseComponent();
                }

                @Override
                protected void onResume() {
                    component.resumeComponent();
                }

                @Override
                protected void onRelease() {
                    component.release();
                }

                @Override
                protected void onRefresh() {
                    // NOTE: Do nothing.
                }
            });
        }
        listeners.add(new VGDrmAssetCatalog(this).lifecycle);
    }

    public static DefaultSessionManager getInstance() {
        return (DefaultSessionManager) SessionManager.getInstance();
    }

    /**
     * Signs in with the "username" and "password" parameters; the callback hears the outcome on
     * the main thread (on success with the account id, on refusal with the reason).
     */
    public void login(Map<String, Object> params, AuthService.LoginResultCallback callback) {
        authController.login(params, callback);
    }

    /**
     * Ends the session and shows sign-in again.
     */
    public void signOut() {
        authController.logout();
        SingletonBase.getInstance().logoutAndRestart();
    }

    /**
     * Starts the session's components afresh, so they load their data again.
     */
    public void reset() {
        TaskRunner.runOnWorker(new TaskRunner.Task() {
            @Override
            public void execute() {
                notifyDeactivate();
                notifyRelease();
                if (authController.getState() == AuthService.AuthState.LOGGED_IN) {
                    notifyInit();
                    notifyActivate();
                }
            }
        });
    }

    /**
     * After a change of language: the session's data and the screen's activity are built again.
     */
    public void reload(Context context) {
        reset();
        ((SingletonBase) context).restartUi(true);
    }
}
