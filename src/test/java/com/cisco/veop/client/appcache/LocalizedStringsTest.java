/*
 * Reads an app string through LocalizedStrings by resource id. Id 0, which no resource has, gives
 * null rather than an exception.
 */
package com.cisco.veop.client.appcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.vodafone.pearlandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LocalizedStringsTest {
    @Test
    public void readsTheAppsTextByIdAndNullForAnIdWithoutText() {
        // The English text for DIC_UNSUBSCRIBED.
        assertEquals("Not subscribed", LocalizedStrings.getInstance().getString(R.string.DIC_UNSUBSCRIBED));
        assertNull(LocalizedStrings.getInstance().getString(0));
    }
}
