/*
 * Stack of ContentScreens that turns each push, replace or pop into a call to the navigator's
 * performTransition. Each hook fetches the content views of the screen leaving and the screen
 * arriving, creating them on demand with the navigator's context, and passes classes and views in
 * leaving-then-arriving order. Navigator registers the static current stack on resume.
 */
package com.cisco.veop.sf_ui.navigation;

import android.content.Context;
import android.view.View;

import com.cisco.veop.sf_ui.utils.Screen;
import com.cisco.veop.sf_ui.utils.StackBase;
import com.cisco.veop.sf_ui.utils.StackFactory;

public class ScreenStack
        extends StackBase
{
    public static enum TransitionType
    {
        NONE,
        PUSH,
        REPLACE,
        POP
    }

    private final Navigator navigator;

    /**
     * Shared by all instances; holds whichever stack Navigator.onResume last registered.
     */
    private static ScreenStack current = null;

    public static ScreenStack getCurrent()
    {
        return current;
    }

    public static void setCurrent(ScreenStack screenStack)
    {
        current = screenStack;
    }

    public ScreenStack(Navigator navigator, StackFactory.StackCallback callback)
    {
        super(callback);

        this.navigator = navigator;
    }

    // Implementation of the abstract methods of StackBase.
    @Override
    protected void onPush(Screen<?> previousScreen, Screen<?> nextScreen)
    {
        Context context = navigator.getContext();
        // Without a context no view can be built, so the push starts no transition at all.
        if (context != null)
        {
            // Both screens must be ContentScreens; the first screen pushed has no previous one,
            // which gives null for its class and view.
            ContentScreen n = (ContentScreen) nextScreen;
            ContentScreen p = (ContentScreen) previousScreen;

            View nextView = n.getView(ViewSlot.CONTENT);
            if (nextView == null)
            {
                nextView = n.createView(context, ViewSlot.CONTENT);
            }

            View previousView =
                    (p == null) ? null : p.getView(ViewSlot.CONTENT);
            if (previousView == null)
            {
                previousView =
                        ((p == null) ? null : p.createView(context, ViewSlot.CONTENT));
            }

            navigator.performTransition(
                    TransitionType.PUSH,
                    (p != null) ? p.getClass() : null,
                    n.getClass(),
                    previousView, nextView);
        }
    }

    @Override
    protected void onReplace(Screen<?> previousScreen, Screen<?> nextScreen)
    {
        // Same steps as onPush, differing only in the REPLACE type handed to the navigator.
        Context context = navigator.getContext();
        if (context != null)
        {
            ContentScreen n = (ContentScreen) nextScreen;
            ContentScreen p = (ContentScreen) previousScreen;

            View nextView = n.getView(ViewSlot.CONTENT);
            if (nextView == null)
            {
                nextView = n.createView(context, ViewSlot.CONTENT);
            }

            View previousView =
                    (p == null) ? null : p.getView(ViewSlot.CONTENT);
            if (previousView == null)
            {
                previousView =
                        ((p == null) ? null : p.createView(context, ViewSlot.CONTENT));
            }

            navigator.performTransition(
                    TransitionType.REPLACE,
                    (p != null) ? p.getClass() : null,
                    n.getClass(),
                    previousView, nextView);
        }
    }

    @Override
    protected void onPop(int numPops)
    {
        Context context = navigator.getContext();
        if (context != null)
        {
            ContentScreen previousScreen = null;

            int historySize = history.size();
            if (historySize > numPops)
            {
                // Picks the entry that will be on top once numPops entries go. Example: four
                // entries and two pops read index 4 - 3 = 1; with two entries and two pops nothing
                // remains, so the arriving side is null.
                previousScreen = (ContentScreen) (history.get(historySize - (numPops + 1)).first);
            }

            // Expects history to still hold the entries being popped, so the top is the screen
            // that is leaving.
            ContentScreen currentScreen = (ContentScreen) (history.peek().first);

            View previousView =
                    (previousScreen == null) ? null : previousScreen.getView(ViewSlot.CONTENT);
            if (previousView == null)
            {
                previousView =
                        ((previousScreen == null) ?
                                null : previousScreen.createView(context, ViewSlot.CONTENT));
            }

            View currentView = currentScreen.getView(ViewSlot.CONTENT);
            if (currentView == null)
            {
                currentView = currentScreen.createView(context, ViewSlot.CONTENT);
            }

            // The leaving screen comes first, as in push and replace, so the transition always
            // runs from the current screen to the one revealed.
            navigator.performTransition(
                    TransitionType.POP,
                    currentScreen.getClass(),
                    (previousScreen != null) ? previousScreen.getClass() : null,
                    currentView, previousView);
        }
    }
}
