/*
 * Checks ErrorLogger's level filter through Robolectric's ShadowLog: with the level at WARNING, a
 * warning reaches logcat and an info message does not. The level is static, so restoreLevel sets
 * it back to VERBOSE after the test.
 */
package com.cisco.veop.sf_sdk.log;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Log;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorLoggerTest {

    @After
    public void restoreLevel() {
        ErrorLogger.setLogLevel(ErrorLogger.LogLevel.VERBOSE);
    }

    @Test
    public void messagesAtOrAboveTheSetLevelReachLogcatAndLowerOnesDoNot() {
        ErrorLogger.setLogLevel(ErrorLogger.LogLevel.WARNING);

        ErrorLogger.warning("LevelTest", "disk almost full");
        ErrorLogger.info("LevelTest", "cache trimmed");

        // Only entries under this test's own tag are read, so other logging does not affect the
        // count.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LevelTest");
        assertEquals(1, logs.size());
        // The WARN priority must be kept, not just the message text.
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("disk almost full", logs.get(0).msg);
    }
}
