package com.cisco.veop.sf_sdk.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.appserver.AppServerClient;
import com.cisco.veop.sf_sdk.auth.AuthService;
import com.vodafone.pearlandroid.R;

import backend.OperatorBackend;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DefaultSessionManagerTest {

    @Test
    public void theAccountInTheBackEndsDataSignsInAndAWrongPasswordIsRefused() throws Exception {
        OperatorBackend backend = OperatorBackend.start(0, new File("stubs/backend"));
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_name_app_server_base_url), backend.baseUrl()).commit();
        DefaultSessionManager sessionManager = new DefaultSessionManager();
        try {
            assertEquals("signed in household-1", signIn(sessionManager, "standin"));
            Object refusal = signIn(sessionManager, "wrong");
            assertEquals("401", ((AppServerClient.ServerException) refusal).errorCode);
        } finally {
            sessionManager.logout(null);
            backend.stop();
        }
    }

    private static Object signIn(DefaultSessionManager sessionManager, String password) throws InterruptedException {
        final Object[] outcome = new Object[1];
        Map<String, Object> params = new HashMap<>();
        params.put("username", "viewer");
        params.put("password", password);
        sessionManager.login(params, new AuthService.LoginResultCallback() {
            @Override
            public void onSuccess(Map<String, Object> params, Object userData) {
                outcome[0] = "signed in " + userData;
            }

            @Override
            public void onFailure(Map<String, Object> params, Object userData, Object errorData) {
                outcome[0] = errorData;
            }
        });
        for (int i = 0; i < 500 && outcome[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome[0];
    }
}
