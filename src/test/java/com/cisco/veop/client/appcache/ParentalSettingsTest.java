/*
 * Checks, against the local OperatorBackend, that a profile can be chosen only while the settings
 * lock is open after a right PIN. The lock closes again exactly at
 * ParentalSettings.RELOCK_DELAY_MS. verify and select each make a fresh Answer, start the call and
 * block in await until a callback fills it.
 */
package com.cisco.veop.client.appcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.cisco.veop.sf_sdk.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.OperatorBackend;

/** The parental PIN, checked by the back end, and the profile it guards for 30 s. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ParentalSettingsTest {
    private OperatorBackend backend;

    /** The answer to a PIN or to a change of profile. */
    private static class Answer implements ParentalSettings.PinListener, ProfileRepository.ProfileListener {
        /**
         * Set by whichever callback fires: a Boolean for a PIN, the new current Profile for a
         * change, or the exception.
         */
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onPinChecked(boolean accepted) {
            result.set(accepted);
        }

        @Override
        public void onError(Exception exception) {
            result.set(exception);
        }

        @Override
        public void onProfileChanged(ProfileRepository.Profile current, ProfileRepository.Profile previous) {
            result.set(current);
        }

        @Override
        public void onProfileLoadFailed(Exception exception, ProfileRepository.Profile previous) {
            result.set(exception);
        }

        Object await() throws InterruptedException {
            // Has no limit: it waits until some callback answers, idling the main looper and
            // sleeping 10 ms each round so background work can post its result.
            while (result.get() == null) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return result.get();
        }
    }

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        backend = OperatorBackend.start(0, new File("stubs/backend"));
        // commit writes synchronously, so the URL is stored before any call in the test reads it.
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putString("app_server_base_url", backend.baseUrl()).commit();
    }

    @After
    public void stopStandIn() {
        backend.stop();
    }

    private static Object verify(String pin) throws InterruptedException {
        Answer answer = new Answer();
        ParentalSettings.getInstance().verifyPin(ScreenRouter.PinSource.SETTINGS, pin, answer);
        return answer.await();
    }

    private static Object select(ProfileRepository.Profile profile) throws InterruptedException {
        Answer answer = new Answer();
        ProfileRepository.getInstance().selectProfile(profile, answer);
        return answer.await();
    }

    @Test
    public void aProfileIsChosenOnlyWithinThirtySecondsOfTheRightPin() throws Exception {
        ProfileRepository.getInstance().load();
        List<ProfileRepository.Profile> profiles = ProfileRepository.getInstance().getAll();
        // After load, the current profile is the second one in the list.
        assertEquals(profiles.get(1), ProfileRepository.getInstance().getCurrent());
        // With no recent right PIN, the change is refused with an IllegalStateException.
        assertTrue(select(profiles.get(2)) instanceof IllegalStateException);

        // The backend accepts 1234, and true comes back through onPinChecked.
        assertEquals(true, verify("1234"));
        assertEquals(profiles.get(2), select(profiles.get(2)));
        // Young adults: the playback lock covers the programmes rated 17 and above.
        assertEquals(17, ParentalSettings.getInstance().getLock(ScreenRouter.PinSource.PLAYBACK).rating);

        // One millisecond before the relock delay, the settings lock is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ParentalSettings.RELOCK_DELAY_MS - 1));
        assertFalse(ParentalSettings.getInstance().getLock(ScreenRouter.PinSource.SETTINGS).active);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // One more millisecond closes the lock, so the next change is refused again.
        assertTrue(select(profiles.get(3)) instanceof IllegalStateException);
    }
}
