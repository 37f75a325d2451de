/*
 * Covers how the app reacts to the device: volume and back keys, a time-zone change, leaving and
 * resuming, and a playback refused for an unknown device. Teardown stops the app and back end and
 * restores the JVM-wide default zone that the zone test changes, then has EventTextFormatter
 * update its zone.
 */
package com.cisco.veop.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.cisco.veop.client.screens.SplashView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device's keys, leaving the app and coming back, and a playback refused for the device. */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {
    private AppDriver app;

    @Before
    public void startApp() throws Exception {
        app = new AppDriver("phone");
        app.signIn("viewer", "standin");
    }

    @After
    public void stopApp() {
        app.stop();
        TimeZone.setDefault(zone);
        EventTextFormatter.updateTimeZone();
    }

    private final TimeZone zone = TimeZone.getDefault();

    /** The times the screen shows for the stand-in's Evening News, 8 to 9 PM UTC each day, in the default zone. */
    private static String eveningNews() {
        // Rounds now down to a multiple of GuideTest.DAY and adds 20 hours, the day's 8 PM UTC; in
        // a UTC default zone this formats as 8:00—9:00 PM, in GMT+02:00 as 10:00—11:00 PM.
        long start = System.currentTimeMillis() / GuideTest.DAY * GuideTest.DAY + 20 * 3600000L;
        return new SimpleDateFormat("h:mm").format(start) + "\u2014" + new SimpleDateFormat("h:mm a").format(start + 3600000L);
    }

    @Test
    public void aChangeOfTheDevicesTimeZoneShiftsTheTimesShown() throws Exception {
        app.tap("Library");
        app.tap("Evening News");
        assertTrue(app.texts().toString(), app.showsAtEnd(eveningNews()));

        app.press(KeyEvent.KEYCODE_BACK);
        // GMT+02:00 is chosen from a zero offset and GMT otherwise, so the expected times always
        // move.
        TimeZone.setDefault(TimeZone.getTimeZone(zone.getRawOffset() == 0 ? "GMT+02:00" : "GMT"));
        app.activity.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        app.settle();
        app.tap("Evening News");
        assertTrue(app.texts().toString(), app.showsAtEnd(eveningNews()));
    }

    @Test
    public void theVolumeKeysRaiseAndLowerTheMediaVolume() throws Exception {
        AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 7 makes each press visible as one step: up gives 8, and two downs give 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        app.press(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        app.press(KeyEvent.KEYCODE_VOLUME_DOWN);
        app.press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void comingBackShowsTheSplashThenTheScreenLeft() throws Exception {
        app.tap("Library");
        app.controller.pause().stop();
        // The splash must show at once on resume and, two settles later, give way to the Library
        // screen left before.
        app.controller.restart().resume();
        assertEquals(1, app.find(SplashView.class).size());
        app.settle();
        app.settle();
        assertEquals(0, app.find(SplashView.class).size());
        assertTrue(app.texts().contains("Recordings"));
    }

    @Test
    public void aChannelThatDoesNotKnowTheDeviceShowsDeviceNotFoundWhoseButtonClearsTheAppsData() throws Exception {
        // Taps the first shown text starting with the partner channel's name, then stops, since
        // the screen has changed.
        for (String text : app.texts()) {
            if (text.startsWith("Stand-in Partner")) {
                app.tap(text);
                break;
            }
        }
        app.tap("PLAY");
        assertTrue(app.texts().contains("DEVICE NOT REGISTERED"));
        app.tapButton("Dismiss");
        assertFalse(app.texts().contains("DEVICE NOT REGISTERED"));
        ActivityManager manager = (ActivityManager) app.activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Dismiss must clear the app's user data, which the shadow ActivityManager records.
        assertTrue(shadowOf(manager).isApplicationUserDataCleared());
    }
}
