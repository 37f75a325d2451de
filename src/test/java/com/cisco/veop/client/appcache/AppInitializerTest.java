/*
 * Runs AppInitializer once and checks that the UI configuration it loads lands in ClientUiCommon's
 * static tables: the hub's main sections in order, the third TV filter, the third settings entry
 * and the zapping direction.
 */
package com.cisco.veop.client.appcache;

import static org.junit.Assert.assertEquals;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.screens.ContentFilters.ContentFilterType;
import com.cisco.veop.client.screens.SettingsScreen.SettingsMenuType;
import com.cisco.veop.client.widgets.MenuModel.MainSection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    @Test
    public void theShippedUiConfigurationReachesTheHubAndTheSettings() {
        AppInitializer.getInstance().initialize();

        List<MainSection> hub = new ArrayList<>();
        // Collects only each menu item's type, so one assertion compares the whole order.
        for (int i = 0; i < ClientUiCommon.menuItems.size(); i++) {
            hub.add(ClientUiCommon.menuItems.get(i).type);
        }
        assertEquals(Arrays.asList(MainSection.TV, MainSection.LIBRARY, MainSection.STORE, MainSection.GUIDE, MainSection.SETTINGS), hub);
        // get(2) is the third entry in the TV section's list.
        assertEquals(ContentFilterType.FAVORITE_CHANNELS, ClientUiCommon.menuSections.get(MainSection.TV).get(2).type);
        assertEquals(SettingsMenuType.INFORMATION, ClientUiCommon.settingsItems.get(2).menuType);
        assertEquals(ClientUiCommon.ZappingDirection.NATURAL, ClientUiCommon.zappingDirectionMap.get(ClientUiCommon.ZAPPING_DIRECTION_KEY));
    }
}
