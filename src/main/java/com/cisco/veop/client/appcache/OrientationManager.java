/*
 * Asks the activity for the orientation a screen needs, and tells listeners when the device really
 * turns. The lazily made single instance reads the starting orientation from the application's
 * configuration, then registers component callbacks so each configuration change reaches
 * onOrientation. That method compares the change with the last seen orientation and tells every
 * listener. setOrientation maps a screen orientation to an ActivityInfo constant and hands it to
 * the activity through SingletonBase.
 */
package com.cisco.veop.client.appcache;

import android.content.ComponentCallbacks;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.cisco.veop.client.ClientApplication;
import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.sf_ui.navigation.SingletonBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the activity for the orientation a screen needs, and tells its listeners when the device
 * turns between portrait and landscape.
 */
public class OrientationManager
{
    public enum OrientationChange
    {
        LANDSCAPE_TO_PORTRAIT,
        PORTRAIT_TO_LANDSCAPE
    }

    public interface Listener
    {
        void onOrientationChange(OrientationChange change);
    }

    /**
     * Created on the first getInstance, which must come after ClientApplication exists, since the
     * constructor reads its resources.
     */
    private static OrientationManager instance = null;

    private final List<Listener> listeners = new ArrayList<Listener>();
    /**
     * Starts at the orientation in force at creation, so the first change is compared with that.
     */
    private int orientation;

    public static synchronized OrientationManager getInstance()
    {
        if (instance == null)
        {
            instance = new OrientationManager();
        }
        return instance;
    }

    private OrientationManager()
    {
        orientation = ClientApplication.getInstance().getResources().getConfiguration().orientation;
        ClientApplication.getInstance().registerComponentCallbacks(new ComponentCallbacks()
        {
            @Override
            public void onConfigurationChanged(Configuration configuration)
            {
                onOrientation(configuration.orientation);
            }

            @Override
            public void onLowMemory()
            {
                // NOTE: Do nothing.
            }
        });
    }

    /**
     * HORIZONTAL keeps the activity in landscape, VERTICAL in portrait (either way up); UNKNOWN
     * leaves it free.
     */
    public void setOrientation(ClientUiCommon.ScreenOrientation screenOrientation)
    {
        int requested;
        switch (screenOrientation)
        {
        case HORIZONTAL:
            requested = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            break;
        case VERTICAL:
            requested = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            break;
        default:
            requested = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            break;
        }
        SingletonBase.getInstance().setRequestedOrientation(requested);
    }

    public void addListener(Listener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(Listener listener)
    {
        listeners.remove(listener);
    }

    private void onOrientation(int newOrientation)
    {
        // Other configuration changes, such as a change of language, also arrive here with the
        // orientation unchanged; they and UNDEFINED are dropped, so listeners hear only real
        // turns.
        if ((newOrientation == orientation) || (newOrientation == Configuration.ORIENTATION_UNDEFINED))
        {
            return;
        }

        orientation = newOrientation;
        // Any orientation other than landscape counts as a turn to portrait.
        OrientationChange change = (newOrientation == Configuration.ORIENTATION_LANDSCAPE) ?
                OrientationChange.PORTRAIT_TO_LANDSCAPE : OrientationChange.LANDSCAPE_TO_PORTRAIT;
        // A copy is walked, so a listener may remove itself during its call without breaking the
        // loop.
        for (Listener listener : new ArrayList<Listener>(listeners))
        {
            listener.onOrientationChange(change);
        }
    }
}
