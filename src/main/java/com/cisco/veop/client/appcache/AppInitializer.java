package com.cisco.veop.client.appcache;

import com.cisco.veop.client.ClientApplication;
import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.cisco.veop.sf_ui.parser.ClientUiConfigurationParser;
import com.cisco.veop.sf_ui.parser.ClientUiConfigs.ClientUiConfig;
import com.cisco.veop.sf_ui.utils.PlaybackSettings;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs once per session, after sign-in: the UI configuration the app ships is read and put where
 * the screens take it from (the hub's sections and rows, the settings menu, the image shapes, the
 * zapping direction).
 */
public class AppInitializer
{
    private static final String UI_CONFIGURATION = "config/ui_configuration.json";

    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance()
    {
        return instance;
    }

    public void initialize()
    {
        // What the settings show of the account comes from the back end.
        TaskRunner.runOnWorker(new TaskRunner.Task()
        {
            @Override
            public void execute()
            {
                PlaybackSettings.getInstance().applyDefaults();
            }
        });

        // The image shapes and the zapping direction start from the app's defaults, which the
        // document may change; a horizontal screen, which does not read it, keeps them.
        ClientUiCommon.orientationMap.putAll(ClientUiCommon.createContentOrientationMap());
        ClientUiCommon.zappingDirectionMap.putAll(ClientUiCommon.createZappingDirectionMap());

        ClientUiConfig config = new ClientUiConfig();
        try (InputStream input = ClientApplication.getInstance().getAssets().open(UI_CONFIGURATION))
        {
            new ClientUiConfigurationParser().parse(input, config);
        }
        catch (IOException e)
        {
            ErrorLogger.logException(e);
            return;
        }

        // Not read at all on a horizontal screen, whose layout keeps its own menus.
        if (config.parsed)
        {
            apply(config);
        }
    }

    /**
     * The lists and maps the document fills replace those of ClientUiCommon; what it leaves empty
     * stays as it was.
     */
    private static void apply(ClientUiConfig config)
    {
        if (!config.hubTopItems.isEmpty())
        {
            ClientUiCommon.menuItems.clear();
            ClientUiCommon.menuItems.addAll(config.hubTopItems);
            ClientUiCommon.menuSections.clear();
            ClientUiCommon.menuSections.putAll(config.filterMenuItems);
            ClientUiCommon.mapFilters.clear();
            ClientUiCommon.mapFilters.putAll(config.customFilterMenuItems);
        }
        if (!config.settingsMenuItems.isEmpty())
        {
            ClientUiCommon.settingsItems.clear();
            ClientUiCommon.settingsItems.addAll(config.settingsMenuItems);
        }
        ClientUiCommon.orientationMap.putAll(config.contentImageOrientations);
        ClientUiCommon.zappingDirectionMap.putAll(config.gestures);
        // The level says how much of the video shows through the dimmer.
        if (config.dimmerTransparencyLevel > 0.0f)
        {
            ClientUiCommon.dimAlpha = 1.0f - config.dimmerTransparencyLevel;
        }
    }
}
