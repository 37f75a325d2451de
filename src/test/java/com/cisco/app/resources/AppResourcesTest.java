/*
 * Checks under Robolectric that the app's resources resolve through the application Context: the
 * playback error array holds exactly two non-empty entries, a title and a message, and the OK
 * string reads "OK".
 */
package com.cisco.app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.vodafone.pearlandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's resources resolve through its own Context: error arrays hold a title and a message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppResourcesTest {

    @Test
    public void errorArrayAndStringResolve() {
        // The configured plain Application keeps the app's own startup out of this test, so only
        // the resource lookup is exercised.
        Context context = RuntimeEnvironment.getApplication();

        String[] error = context.getResources().getStringArray(R.array.DIC_ERROR_PLAYBACK);
        assertEquals(2, error.length);
        assertFalse(error[0].isEmpty());
        assertFalse(error[1].isEmpty());
        assertEquals("OK", context.getString(R.string.DIC_OK));
    }
}
