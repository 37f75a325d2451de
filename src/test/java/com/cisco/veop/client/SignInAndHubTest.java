/*
 * Drives the app through AppDriver on a phone-sized screen to check sign-in, sign-out and moving
 * between the hub's sections. Each screen is judged only by the texts it shows. startApp makes a
 * fresh AppDriver before each test and stopApp stops it afterwards, so no signed-in state carries
 * from one test to the next. texts() is read again after every step, because each tap or key press
 * can change what is visible.
 */
package com.cisco.veop.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.Button;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in, sign-out and the hub's sections, driven from MainActivity as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SignInAndHubTest {
    private AppDriver app;

    @Before
    public void startApp() throws Exception {
        app = new AppDriver("phone");
    }

    @After
    public void stopApp() {
        app.stop();
    }

    @Test
    public void aRefusedPasswordShowsWhyAndTheLoginScreenStaysTheAccountsPasswordOpensTheHub() throws Exception {
        app.signIn("viewer", "wrong");
        // A refused password leaves the login screen in place: the error text shows and the first
        // button still reads Sign in.
        assertTrue(app.texts().contains("The username or password is incorrect."));
        assertEquals("Sign in", app.find(Button.class).get(0).getText().toString());

        // The second attempt, made from the same screen with the accepted password, reaches the
        // hub. The old error text must be gone, not merely covered.
        app.signIn("viewer", "standin");
        assertTrue(app.texts().containsAll(Arrays.asList("TV", "Library", "Store", "Guide", "Settings", "On air")));
        assertFalse(app.texts().contains("The username or password is incorrect."));
    }

    @Test
    public void signingOutFromTheSettingsAfterConfirmingShowsTheLoginScreenAgain() throws Exception {
        app.signIn("viewer", "standin");
        app.tap("Settings");
        app.tap("SIGN OUT");
        // Tapping SIGN OUT only asks for confirmation; the session ends only when the dialog's own
        // Sign out button is tapped.
        assertTrue(app.texts().contains("Do you really want to sign out?"));

        app.tapButton("Sign out");
        // Comparing the whole text list proves the login screen is all that is left, with nothing
        // of the hub beneath it.
        assertEquals("[Sign in]", app.texts().toString());
        app.signIn("viewer", "standin");
        assertTrue(app.texts().contains("On air"));
        app.tap("Guide");
        app.press(KeyEvent.KEYCODE_BACK);
        // After signing out and in again, Back from the Guide must still leave the Guide.
        assertFalse(app.texts().contains("CHANNELS"));
    }

    @Test
    public void theNavigationBarOpensEachSectionAndBackReturnsToTheMainHub() throws Exception {
        app.signIn("viewer", "standin");
        // Each pair is a navigation bar label and a text that only that section shows. TV comes
        // last, so the loop ends on the main hub.
        String[][] sections = {{"Library", "Recordings"}, {"Store", "The Long Harbour"}, {"Guide", "CHANNELS"},
                {"Settings", "SIGN OUT"}, {"TV", "On air"}};
        for (String[] section : sections) {
            app.tap(section[0]);
            assertTrue(section[0] + " shows " + app.texts(), app.texts().contains(section[1]));
        }

        app.tap("Guide");
        app.press(KeyEvent.KEYCODE_BACK);
        assertTrue(app.texts().contains("On air"));
        assertFalse(app.texts().contains("CHANNELS"));

        // The main hub is the bottom of the stack: Back there asks before leaving the app.
        app.press(KeyEvent.KEYCODE_BACK);
        assertTrue(app.texts().contains("Do you want to exit the app?"));
        // Cancel keeps the app open and the hub on screen.
        app.tapButton("Cancel");
        assertTrue(app.texts().contains("On air"));
    }
}
