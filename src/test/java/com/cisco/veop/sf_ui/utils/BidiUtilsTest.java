/*
 * Checks BidiUtils under an RTL and an LTR app language. It covers isRtl, whether wrapRtlEmbed
 * encloses text in the Unicode right-to-left embedding and pop-directional-formatting marks, and
 * whether offsetMirrored flips a rect across a width. The @After hook restores English so one
 * test's language does not leak into the next.
 */
package com.cisco.veop.sf_ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.log.LocaleDirection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BidiUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void backToEnglish() {
        LocaleDirection.applyLanguage(context, "en");
    }

    @Test
    public void anRtlLanguageWrapsTextInEmbeddingMarksAndMirrorsRects() {
        LocaleDirection.applyLanguage(context, "ar");
        Rect rect = new Rect(10, 0, 30, 5);

        // Mirroring across 100 turns left 10 and right 30 into 100 − 30 = 70 and 100 − 10 = 90;
        // top and bottom stay as they are.
        BidiUtils.offsetMirrored(rect, 100);

        assertTrue(BidiUtils.isRtl());
        assertEquals("\u202Babc\u202C", BidiUtils.wrapRtlEmbed("abc"));
        assertEquals(new Rect(70, 0, 90, 5), rect);
    }

    @Test
    public void anLtrLanguageLeavesTextAndRectsAsTheyAre() {
        LocaleDirection.applyLanguage(context, "en");
        Rect rect = new Rect(10, 0, 30, 5);

        BidiUtils.offsetMirrored(rect, 100);

        assertFalse(BidiUtils.isRtl());
        assertEquals("abc", BidiUtils.wrapRtlEmbed("abc"));
        assertEquals(new Rect(10, 0, 30, 5), rect);
    }
}
