/*
 * Signs in on a tablet or phone and drives the search as a user would: typing into the first
 * EditText, tapping Search and results, and checking the texts shown. Suggestions appear from the
 * typed text alone, results only after Search is tapped, and the phone guide's bar buttons are
 * found by their image resource.
 */
package com.cisco.veop.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vodafone.pearlandroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search: opened from the tablet's main bar or the phone guide's search button, and the guide's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private AppDriver app;

    @After
    public void stop() {
        app.stop();
    }

    /** Signs in on a tablet and taps Search in the main bar. */
    private void openSearch() throws Exception {
        app = new AppDriver("tablet");
        app.signIn("viewer", "standin");
        app.tap("Search");
    }

    private void type(String text) throws InterruptedException {
        // Setting the text and then letting the app settle is what brings the suggestions in; no
        // key is typed.
        app.find(EditText.class).get(0).setText(text);
        app.settle();
    }

    /** Taps the guide bar's button that shows the image. */
    private void tapBarButton(int imageResId) throws InterruptedException {
        for (ImageView button : app.find(ImageView.class)) {
            // Found by the resource id Robolectric's shadow records for the drawable; the first
            // button with that image is clicked.
            if (button.getDrawable() != null && shadowOf(button.getDrawable()).getCreatedFromResId() == imageResId) {
                button.performClick();
                app.settle();
                return;
            }
        }
        // Reaching here means no shown button has that image.
        throw new AssertionError("no bar button");
    }

    @Test
    public void aQueryShowsItsSuggestionsAndResultsAndAResultOpensItsActionMenu() throws Exception {
        openSearch();
        type("harb");
        // A four-letter prefix suggests both titles containing "harbour", case aside, and none
        // without it.
        assertTrue(app.texts().containsAll(Arrays.asList("Harbour Lights", "The Long Harbour")));
        assertFalse(app.texts().contains("Evening News"));

        type("long harbour");
        // Results come only after Search: the Store row holds the exact title, not the other
        // harbour title.
        app.tap("Search");
        List<String> results = app.texts();
        assertTrue(results.containsAll(Arrays.asList("Store", "The Long Harbour")));
        assertFalse(results.contains("Harbour Lights"));

        app.tap("The Long Harbour");
        // The rental offer shows that the result's action menu is open.
        assertTrue(app.texts().contains("RENT FOR 3.99EUR"));
        app.press(KeyEvent.KEYCODE_BACK);
        // Back closes the menu, and Cancel leaves search for the hub.
        app.tap("Cancel");
        assertTrue(app.texts().contains("Featured")); // the hub
    }

    @Test
    public void aRowTitleShowsItsContextInFullAndClearEmptiesTheField() throws Exception {
        openSearch();
        type("harbour");
        app.tap("Search");
        List<TextView> library = new ArrayList<>();
        for (TextView view : app.find(TextView.class)) {
            if (view.getText().toString().equals("Library")) {
                library.add(view);
            }
        }
        library.get(1).performClick(); // the row's title, below the filter
        app.settle();
        // Opening the row's title shows its row in full: at positions 7 and 8 of the texts come
        // the Library heading and its one title.
        assertEquals(Arrays.asList("Library", "Harbour Lights"), app.texts().subList(7, 9));
        assertFalse(app.texts().contains("The Long Harbour"));

        app.tap("Clear");
        assertEquals("", app.find(EditText.class).get(0).getText().toString());
        app.tap("Search"); // an empty field searches nothing
        assertFalse(app.texts().contains("Harbour Lights"));
    }

    @Test
    public void theGuideBarOpensTheSearchAndTheSettings() throws Exception {
        app = new AppDriver("phone");
        app.signIn("viewer", "standin");
        app.tap("Guide");
        app.swipe(600, 1300, 600, 1300); // the first-time tip goes on a tap
        app.settle();
        tapBarButton(R.drawable.navigation_bar_search_button);
        type("zzz");
        assertTrue(app.texts().contains("No suggestions available"));
        app.tap("Search");
        assertTrue(app.texts().contains("No results found"));

        // Back leaves the search; tapping Guide again brings the guide bar back for the settings
        // button.
        app.press(KeyEvent.KEYCODE_BACK);
        app.tap("Guide");
        tapBarButton(R.drawable.navigation_bar_settings_button);
        assertTrue(app.texts().contains("PREFERENCES >"));
    }
}
