/*
 * Signs in on a phone or tablet, opens SETTINGS and drives its pages, PIN prompts and choices by
 * taps, then checks both what the screen shows and what was stored: playback settings on
 * AppServer, the closed-caption preference, the current profile and the app language. Each test
 * gets its own AppDriver, and the default locale is kept at construction and put back after each
 * test, so a language change does not leak into later tests.
 */
package com.cisco.veop.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.client.appcache.ProfileRepository;
import com.cisco.veop.sf_sdk.appserver.json.AppServer;
import com.cisco.veop.sf_sdk.core.EventBus;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SETTINGS section, driven from the app's start as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Locale locale = Locale.getDefault();
    private AppDriver app;

    @After
    public void stop() {
        app.stop();
        Locale.setDefault(locale);
    }

    /** Signs in and opens the SETTINGS section; gives what the hub showed. */
    private List<String> openSettings(String size) throws Exception {
        app = new AppDriver(size);
        app.signIn("viewer", "standin");
        // Kept so the language test can wait for a hub of the same size after the restart.
        List<String> hub = app.texts();
        app.tap("Settings");
        return hub;
    }

    /** Taps the keys of the PIN prompt's keypad. */
    private void typePin(String pin) throws InterruptedException {
        for (char digit : pin.toCharArray()) {
            // Each digit clicks the first TextView whose text is that digit; a digit with no such
            // key is skipped without error.
            for (TextView key : app.find(TextView.class)) {
                if (key.getText().toString().equals(String.valueOf(digit))) {
                    key.performClick();
                    break;
                }
            }
        }
        app.settle();
    }

    private void back() throws InterruptedException {
        app.press(KeyEvent.KEYCODE_BACK);
    }

    @Test
    public void eachPageOpensWithItsDataAndBackReturnsToTheMenu() throws Exception {
        openSettings("phone");
        app.tap("PREFERENCES >");
        ScrollView page = app.find(ScrollView.class).get(0); // it reaches down to the screen's bottom margin
        int[] at = new int[2];
        page.getLocationInWindow(at);
        int screen = app.activity.getWindow().getDecorView().getHeight();
        // The page's bottom must be on screen and below nine tenths of it: on a 2000-pixel screen,
        // the bottom must lie in 1801 to 2000.
        assertTrue(at[1] + page.getHeight() <= screen && at[1] + page.getHeight() > screen * 9 / 10);
        String used = AppServer.getInstance().fetchQuota().getValue() + "% USED"; // the recordings' share, which grows while one records
        assertTrue(app.texts().containsAll(Arrays.asList(used, "FRANÇAIS", "YOUNG ADULTS", "DEUTSCH")));
        back();
        app.tap("DEVICE MANAGEMENT >");
        assertTrue(app.texts().contains("HOUSEHOLD-1"));
        back();
        app.tap("LEGAL INFORMATION >");
        assertTrue(app.texts().containsAll(Arrays.asList("TERMS AND CONDITIONS", "CANCELLATION RIGHTS", "IMPRINT")));
        back();
        app.tap("HELP");
        // HELP loads its page in a WebView; Robolectric's shadow gives the last URL loaded.
        assertEquals("https://www.example.com/tv/help", shadowOf(app.find(WebView.class).get(0)).getLastLoadedUrl());
        back();
        app.tap("CONTACT");
        assertTrue(app.texts().containsAll(Arrays.asList("CONTACT", "Call", "Write")));
    }

    @Test
    public void thePinChangesOnlyWithTheRightOldPin() throws Exception {
        openSettings("tablet"); // the horizontal layout opens on the preferences
        app.tap("CHANGE PIN");
        // With a wrong current PIN the prompt stays on the current-PIN step and shows the error.
        typePin("0000");
        typePin("4321");
        typePin("4321");
        assertTrue(app.texts().containsAll(Arrays.asList("Enter your current PIN", "Wrong PIN. Please try again.")));
        // 1234 is the right current PIN; 4321 typed twice sets and confirms the new one, and the
        // prompt closes.
        typePin("1234");
        typePin("4321");
        typePin("4321");
        assertFalse(app.texts().contains("Enter your current PIN"));

        app.tap("TEENS"); // the parental control opens with the new PIN
        typePin("4321");
        // No PIN prompt remains once 4321 is typed, which shows the new PIN took effect.
        assertFalse(app.texts().contains("Enter your PIN"));
    }

    @Test
    public void subtitlesAndCaptionsChosenAreSavedAndThePlayerShowsThem() throws Exception {
        openSettings("tablet");
        app.tap("DEUTSCH");
        app.tap("ON");
        JsonNode saved = AppServer.getInstance().fetchPlaybackSettings();
        // Choices are read back from AppServer as JSON: the subtitle language and both enabled
        // flags.
        assertEquals("de", saved.path("subtitles").path("language").asText());
        assertTrue(saved.path("subtitles").path("enabled").asBoolean());
        assertTrue(saved.path("closedCaptions").path("enabled").asBoolean());
        // Captions are also stored in the default shared preferences under
        // closed_captions_enabled.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app.activity).getBoolean("closed_captions_enabled", false));

        app.tap("TV");
        app.tap(app.texts().stream().filter(text -> text.startsWith("Stand-in One\n")).findFirst().get()); // its programme on air
        app.play();
        // Playing a channel afterwards must turn subtitles on in the media player and pick the
        // German track.
        assertTrue(EventBus.getInstance().getMediaPlayer().getShowSubtitles());
        assertEquals("de", PlaybackController.getSubtitleTrack().getLanguage());
    }

    @Test
    public void aParentalProfileIsChosenBehindThePin() throws Exception {
        openSettings("phone");
        app.tap("PREFERENCES >");
        app.tap("YOUNG ADULTS");
        typePin("0000");
        // A wrong PIN keeps the prompt with its error; the right one, 1234, then lets the profile
        // be chosen.
        assertTrue(app.texts().containsAll(Arrays.asList("Enter your PIN", "Wrong PIN. Please try again.")));
        typePin("1234");
        app.tap("YOUNG ADULTS");
        assertTrue(app.texts().contains("PROGRAMMES FOR ADULTS NEED A PIN."));

        // Reloads before comparing; the chosen profile must be the third in getAll(), index 2.
        ProfileRepository.getInstance().load();
        assertEquals(ProfileRepository.getInstance().getAll().get(2), ProfileRepository.getInstance().getCurrent());
    }

    @Test
    public void aLanguageChangeRestartsTheSameHubInThatLanguage() throws Exception {
        List<String> hub = openSettings("phone");
        app.tap("PREFERENCES >");
        TextView appLanguage = null; // the last DEUTSCH: the first is a subtitle language
        for (TextView view : app.find(TextView.class)) {
            appLanguage = view.getText().toString().equals("DEUTSCH") ? view : appLanguage;
        }
        appLanguage.performClick();
        app.settle();
        // OK confirms the change, after which the app restarts on the hub.
        app.tap("OK");

        app.await(() -> app.texts().size() == hub.size()); // the same hub: its rows and tiles, as they load
        // The hub's first five labels must now be in German.
        assertEquals(Arrays.asList("TV", "Mediathek", "Videothek", "Programm", "Einstellungen"), app.texts().subList(0, 5));
    }

    @Test
    public void theLicenceDocumentShowsInFull() throws Exception {
        openSettings("phone");
        app.tap("LEGAL INFORMATION >");
        app.tap("READ MORE");
        List<String> texts = app.texts();
        assertTrue(texts.contains("OPEN SOURCE LICENCES -"));
        assertFalse(texts.contains("READ MORE"));
        // The text right after the heading is the licence body; the missing READ MORE shows it is
        // no longer cut short.
        String licence = texts.get(texts.indexOf("OPEN SOURCE LICENCES -") + 1);
        assertTrue(licence.startsWith("Open source software in this app"));
        assertTrue(licence.contains("Apache Commons Lang - Apache License 2.0"));
    }
}
