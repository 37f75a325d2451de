package com.cisco.veop.client.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.appcache.LocalizedStrings;
import com.cisco.veop.client.appcache.ScreenRouter;
import com.cisco.veop.client.screens.Action;
import com.cisco.veop.client.screens.GuideContentScreen;
import com.cisco.veop.client.screens.MainHubScreen;
import com.cisco.veop.client.screens.PinPromptScreen;
import com.cisco.veop.client.screens.SearchScreen;
import com.cisco.veop.client.screens.SettingsContentScreen;
import com.cisco.veop.client.transition.ScreenTransition;
import com.cisco.veop.client.widgets.MenuModel.MainSection;
import com.cisco.veop.client.widgets.MenuModel.MenuItem;
import com.cisco.veop.client.widgets.NavigationBar.NavigationBarAction;
import com.cisco.veop.sf_sdk.json.export.Exportable;
import com.cisco.veop.sf_sdk.log.DisplayUtils;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_ui.navigation.ScreenStack;
import com.cisco.veop.sf_ui.parser.OverlayScreen;
import com.cisco.veop.sf_ui.utils.StackBase;
import com.cisco.veop.sf_ui.views.StyledTextView;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The content view of a screen on the hub's stack. The hub drives it through ScreenTransition:
 * attachScreen before it comes in (will appear: its data is loaded the first time), detachScreen
 * once it is in (did appear), onShow/onHide around its way out, onResume when it has left the
 * stack. Subclasses override the hooks they need. Over its views the screen may show a popup menu
 * of actions or the PIN prompt (its overlays).
 */
@SuppressLint("ViewConstructor")
public abstract class BaseScreen extends RelativeLayout implements ScreenTransition, Exportable
{
    /**
     * Hears what became of a popup menu of actions.
     */
    public interface PopupListener
    {
        void onActionSelected(Action.ActionType action);

        /**
         * The user closed the menu without a choice.
         */
        void onCancelled();
    }

    /**
     * Posts to the main thread; the data callbacks of AppCache may arrive on a worker.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    protected final StackBase.ScreenDescriptor descriptor;
    /**
     * The screen hosting the stack, known from the first attachScreen.
     */
    protected OverlayScreen hostActivity = null;
    protected NavigationBar navigationBar = null;
    /**
     * A bar of the main sections at the bottom, for a screen that keeps its own actions in the top
     * bar; see buildMainNavigation.
     */
    protected NavigationBar mainNavigationBar = null;

    /**
     * True until the first time the view comes in, when initOnce loads its data (a screen may clear
     * it there itself).
     */
    protected boolean needsDataLoad = true;
    /**
     * True until the view has come in for the first time.
     */
    protected boolean isFirstShow = true;
    protected boolean isScreenShown = false;
    protected boolean isLoading = false;
    protected boolean animateInPending = true;
    /**
     * True until the screen has first shown its data (the subclass clears it).
     */
    protected boolean firstLoad = true;
    /**
     * Set by the subclass once the user has sent the screen away: it takes no more touches.
     */
    protected boolean closing = false;

    /**
     * The PIN prompt over the screen while pincodeMode is set; Back goes to it.
     */
    protected PinPromptScreen screenStack = null;
    protected boolean pincodeMode = false;
    /**
     * Whether the popup menu of actions is open.
     */
    protected boolean menuOpen = false;
    /**
     * Where a popup menu goes, in the screen's coordinates.
     */
    protected final int[] anchorLocation = new int[2];

    private View popupMenu = null;
    private PopupListener popupListener = null;

    private boolean userInteractionEnabled = true;

    /**
     * Strongly held here, because AppCache keeps its callbacks only weakly.
     */
    protected final AppCache.DataCallback screenDataCallback = new AppCache.DataCallback()
    {
        @Override
        public void onData(final AppCache.ScreenData data)
        {
            deliver(data, null);
        }

        @Override
        public void onError(Exception e)
        {
            deliver(null, e);
        }
    };

    /**
     * Until the screen sets its own listener, Back and Close pop the screen and a main section
     * opens that section.
     */
    private final NavigationBar.NavigationListener barListener = new NavigationBar.NavigationListener()
    {
        @Override
        public boolean onNavigationAction(NavigationBarAction action, Object item)
        {
            switch (action)
            {
            case BACK:
            case CLOSE:
                // The screen at the bottom of the stack stays.
                if (hostActivity.getNavigationStack().getScreenCount() > 1)
                {
                    hostActivity.getNavigationStack().pop();
                }
                return true;
            case MAIN_SECTIONS:
                onMainSectionSelected(true, (MenuItem) item);
                return true;
            default:
                return false;
            }
        }
    };

    /**
     * Takes the bar's Settings and Search that the screen's listener does not: they open the
     * settings section and the search, as the main sections do.
     */
    private final NavigationBar.NavigationListener appListener = new NavigationBar.NavigationListener()
    {
        @Override
        public boolean onNavigationAction(NavigationBarAction action, Object item)
        {
            if ((action != NavigationBarAction.SETTINGS) && (action != NavigationBarAction.SEARCH))
            {
                return false;
            }
            onMainSectionSelected(true, new MenuItem((action == NavigationBarAction.SETTINGS) ? MainSection.SETTINGS : MainSection.SEARCH));
            return true;
        }
    };

    public BaseScreen(Context context, StackBase.ScreenDescriptor descriptor)
    {
        super(context);

        this.descriptor = descriptor;
    }

    public abstract String getContentViewName();

    // Implementation of ScreenTransition.
    @Override
    public void attachScreen(OverlayScreen to, ScreenStack.TransitionType type)
    {
        hostActivity = to;
        if (needsDataLoad)
        {
            initOnce(getContext());
            needsDataLoad = false;
        }
        onShow(to, type);
    }

    @Override
    public void detachScreen(OverlayScreen from, ScreenStack.TransitionType type)
    {
        isScreenShown = true;
        onShown(from, type);
        animateIn(getContext());
        isFirstShow = false;
        // Back on top after the screen above it left.
        if (type == ScreenStack.TransitionType.POP)
        {
            onScreenUncovered();
        }
    }

    /**
     * The screen starts to leave.
     */
    @Override
    public void onShow()
    {
        onWillDisappear();
    }

    /**
     * The screen has left.
     */
    @Override
    public void onHide()
    {
        isScreenShown = false;
        onHide(hostActivity, ScreenStack.TransitionType.NONE);
        onScreenCovered();
    }

    /**
     * The screen has left the stack for good.
     */
    @Override
    public void onResume()
    {
        onDetach();
    }

    /**
     * Whether the screen takes Back itself, so the hub does not pop it.
     */
    @Override
    public boolean isBlocking()
    {
        return handleBack();
    }

    /**
     * Fades the screen in or out; nothing animates without a transition.
     */
    @Override
    public Animator createTransitionAnimator(boolean in, ScreenStack.TransitionType type)
    {
        if (type == ScreenStack.TransitionType.NONE)
        {
            return null;
        }
        return in ? ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f, 1.0f) : ObjectAnimator.ofFloat(this, View.ALPHA, 1.0f, 0.0f);
    }

    @Override
    public void export(JsonGenerator generator, Rect rect)
    {
        try
        {
            generator.writeStringField("contentView", getContentViewName());
        }
        catch (IOException e)
        {
            ErrorLogger.logException(e);
        }
    }

    /**
     * The app comes back; the screen's content carries on.
     */
    public void resumeContent()
    {
        // NOTE: Do nothing.
    }

    /**
     * The app goes away; the screen's content holds still.
     */
    public void pauseContent()
    {
        // NOTE: Do nothing.
    }

    /**
     * The screen is about to come in.
     */
    public void onShow(OverlayScreen overlayScreen, ScreenStack.TransitionType transitionType)
    {
        // NOTE: Do nothing.
    }

    /**
     * The screen has come in.
     */
    public void onShown(OverlayScreen overlayScreen, ScreenStack.TransitionType transitionType)
    {
        // NOTE: Do nothing.
    }

    public void onHide(OverlayScreen overlayScreen, ScreenStack.TransitionType transitionType)
    {
        // NOTE: Do nothing.
    }

    public void onWillDisappear()
    {
        // NOTE: Do nothing.
    }

    /**
     * The screen left the stack: it lets go of what it holds.
     */
    public void onDetach()
    {
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The screen is out of sight, under the screen that came in (or on its way off the stack).
     */
    public void onScreenCovered()
    {
        // NOTE: Do nothing.
    }

    /**
     * The screen is on top again, after the screen over it left.
     */
    public void onScreenUncovered()
    {
        // NOTE: Do nothing.
    }

    /**
     * Returns true when the screen took Back.
     */
    public boolean handleBack()
    {
        if (pincodeMode)
        {
            screenStack.handleBack();
            return true;
        }
        if (menuOpen)
        {
            dismissMenu(true, true);
            return true;
        }
        return false;
    }

    /**
     * The first time the screen comes in: it starts loading its data (into screenDataCallback).
     */
    protected void initOnce(Context context)
    {
        // NOTE: Do nothing.
    }

    /**
     * The subclass has created its views.
     */
    protected void onViewsCreated(Context context)
    {
        // NOTE: Do nothing.
    }

    /**
     * Shows the screen's views anew after its state changed under them (a prompt closed, a
     * setting changed).
     */
    protected void refreshScreen()
    {
        requestLayout();
        invalidate();
    }

    /**
     * Lets go of what the screen holds for the moment; the subclass calls it where it gives that up.
     */
    protected void releaseResources()
    {
        // NOTE: Do nothing.
    }

    /**
     * A popup menu or the PIN prompt has come over the screen.
     */
    protected void onOverlayShown()
    {
        // NOTE: Do nothing.
    }

    /**
     * The popup menu or the PIN prompt has gone.
     */
    protected void onOverlayHidden()
    {
        // NOTE: Do nothing.
    }

    /**
     * The screen's data, or the error that stopped it (the error goes to onError too).
     */
    protected void onDataLoaded(AppCache.ScreenData screenData, Exception exception)
    {
        if (exception != null)
        {
            onError(screenData, exception);
        }
    }

    protected void onError(AppCache.ScreenData screenData, Exception exception)
    {
        ErrorLogger.logException(exception);
    }

    /**
     * Called each time the screen has come in, to animate its views in.
     */
    protected void animateIn(Context context)
    {
        // NOTE: Do nothing.
    }

    /**
     * Adds the navigation bar at the top. Until the screen sets its own listener, Back and Close
     * pop the screen and a main section opens that section.
     */
    protected void initNavigationBar(Context context)
    {
        navigationBar = new NavigationBar(context);
        addView(navigationBar, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ClientUiCommon.navigationBarHeight));
        navigationBar.setNavigationBarListener(barListener);
        navigationBar.setAppListener(appListener);
    }

    /**
     * Adds the bar of the main sections at the bottom.
     */
    protected void buildMainNavigation(Context context)
    {
        mainNavigationBar = new NavigationBar(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ClientUiCommon.BOTTOM_BAR_HEIGHT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(mainNavigationBar, params);
        mainNavigationBar.setAppListener(appListener);
    }

    /**
     * Adds the bar of the main sections at the bottom, the section the screen was opened with (its
     * first argument) selected.
     */
    protected void initNavigation(Context context)
    {
        buildMainNavigation(context);
        mainNavigationBar.setNavigationBarContentsMainSections(false);
        mainNavigationBar.setNavigationBarListener(barListener);
        if (descriptor != null && descriptor.arguments != null && !descriptor.arguments.isEmpty()
                && descriptor.arguments.get(0) instanceof MenuItem)
        {
            mainNavigationBar.setNavigationBarContentsMainSectionsSelected((MenuItem) descriptor.arguments.get(0));
        }
    }

    /**
     * Opens a main section. The guide and the settings come over the screen at the bottom of the
     * stack (the main hub), so Back returns there; any other section is the main hub itself on that
     * section, in place of the whole stack. The search comes over the main hub too.
     */
    protected void onMainSectionSelected(boolean animated, MenuItem item)
    {
        StackBase stack = hostActivity.getNavigationStack();
        try
        {
            switch (item.type)
            {
            case GUIDE:
                stack.replace(stack.getScreenCount() - 1, GuideContentScreen.class, Arrays.asList((Serializable) item));
                break;
            case SETTINGS:
                stack.replace(stack.getScreenCount() - 1, SettingsContentScreen.class, Arrays.asList((Serializable) item));
                break;
            case SEARCH:
                stack.replace(stack.getScreenCount() - 1, SearchScreen.class, Arrays.asList((Serializable) item));
                break;
            default:
                stack.replace(stack.getScreenCount(), MainHubScreen.class, Arrays.asList((Serializable) item));
                break;
            }
        }
        catch (Exception e)
        {
            ErrorLogger.logException(e);
        }
    }

    protected void setViewsVisible(boolean show, boolean animate, View... views)
    {
        setViewsVisible(show, animate, null, views);
    }

    /**
     * Shows or hides the views, fading them when animated; onDone runs once they are done.
     */
    protected void setViewsVisible(final boolean show, boolean animate, final Runnable onDone, final View... views)
    {
        // Pages a layout does not build are null and are passed over.
        final List<View> present = new ArrayList<>(Arrays.asList(views));
        present.removeAll(Collections.singleton(null));
        if (!animate)
        {
            for (View view : present)
            {
                view.setAlpha(1.0f);
                view.setVisibility(show ? VISIBLE : INVISIBLE);
            }
            if (onDone != null)
            {
                onDone.run();
            }
            return;
        }

        AnimatorSet set = new AnimatorSet();
        for (View view : present)
        {
            view.setVisibility(VISIBLE);
            set.play(ObjectAnimator.ofFloat(view, View.ALPHA, show ? 0.0f : 1.0f, show ? 1.0f : 0.0f));
        }
        set.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                for (View view : present)
                {
                    view.setVisibility(show ? VISIBLE : INVISIBLE);
                }
                if (onDone != null)
                {
                    onDone.run();
                }
            }
        });
        set.start();
    }

    /**
     * Opens a menu of the actions over the screen: below the anchor (in the screen's coordinates),
     * or in the middle without one. The choice goes to the listener.
     */
    protected void showPopupMenu(boolean animated, int[] anchor, String title, List<Action.ActionType> actions, PopupListener listener)
    {
        dismissMenu(false, false);

        LinearLayout menu = new LinearLayout(getContext());
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setClickable(true);
        ClientUiCommon.setBackgroundGradient(menu, ClientUiCommon.popupGradient);
        menu.addView(createMenuText(title));
        for (final Action.ActionType action : actions)
        {
            View item = createMenuText(LocalizedStrings.getInstance().getString(action.titleResId));
            item.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (v.getParent() != popupMenu)
                    {
                        return;
                    }
                    PopupListener listener = popupListener;
                    dismissMenu(true, false);
                    listener.onActionSelected(action);
                }
            });
            menu.addView(item);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (anchor != null)
        {
            params.leftMargin = anchor[0];
            params.topMargin = anchor[1];
        }
        else
        {
            params.addRule(CENTER_IN_PARENT);
        }
        addView(menu, params);

        popupMenu = menu;
        popupListener = listener;
        menuOpen = true;
        setViewsVisible(true, animated, menu);
        onOverlayShown();
    }

    /**
     * Closes the popup menu, if open; cancelled tells its listener that the user closed it.
     */
    protected void dismissMenu(boolean animated, boolean cancelled)
    {
        if (!menuOpen)
        {
            return;
        }

        final View menu = popupMenu;
        PopupListener listener = popupListener;
        popupMenu = null;
        popupListener = null;
        menuOpen = false;
        setViewsVisible(false, animated, new Runnable()
        {
            @Override
            public void run()
            {
                removeView(menu);
            }
        }, menu);
        onOverlayHidden();
        if (cancelled)
        {
            listener.onCancelled();
        }
    }

    /**
     * Puts the PIN prompt over the screen; it goes when the listener hears the outcome (Back
     * cancels it).
     */
    public void showPinPrompt(PinPromptScreen.Mode mode, ScreenRouter.PinSource source, final PinPromptScreen.PinPromptListener listener)
    {
        final PinPromptScreen[] prompt = new PinPromptScreen[1];
        prompt[0] = new PinPromptScreen(getContext(), mode, source, new PinPromptScreen.PinPromptListener()
        {
            @Override
            public void onAccepted()
            {
                removePinPrompt(prompt[0]);
                listener.onAccepted();
            }

            @Override
            public void onCancelled()
            {
                removePinPrompt(prompt[0]);
                listener.onCancelled();
            }
        });
        addView(prompt[0], new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        screenStack = prompt[0];
        pincodeMode = true;
        onOverlayShown();
    }

    /**
     * Closes the popup menu and cancels the PIN prompt.
     */
    protected void dismissOverlays()
    {
        dismissMenu(false, false);
        if (pincodeMode)
        {
            screenStack.handleBack();
        }
    }

    /**
     * Gives the view's position within the ancestor.
     */
    public static void getLocationInView(View view, View ancestor, int[] location)
    {
        location[0] = 0;
        location[1] = 0;
        View v = view;
        while (v != ancestor && v != null)
        {
            location[0] += v.getLeft() - v.getScrollX();
            location[1] += v.getTop() - v.getScrollY();
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
    }

    /**
     * While disabled, touches stop at the screen (during its own animations).
     */
    protected void setUserInteractionEnabled(boolean enabled)
    {
        userInteractionEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return closing || !userInteractionEnabled || super.onInterceptTouchEvent(event);
    }

    protected void scheduleRunnable(Runnable runnable, long delayMillis)
    {
        uiHandler.postDelayed(runnable, delayMillis);
    }

    protected void cancelRunnable(Runnable runnable)
    {
        uiHandler.removeCallbacks(runnable);
    }

    /**
     * Draws the view's edges chosen by the flags as one-pixel lines in the divider colour.
     */
    protected void drawBorders(boolean left, boolean top, boolean right, boolean bottom, Canvas canvas, View view)
    {
        drawRowBackground(left, top, right, bottom, canvas, view, ClientUiCommon.textColors.getDividerColor());
    }

    /**
     * Draws the view's edges chosen by the flags as lines of the colour.
     */
    public static void drawRowBackground(boolean left, boolean top, boolean right, boolean bottom, Canvas canvas,
                                         View view, int color)
    {
        Paint paint = new Paint();
        paint.setColor(color);
        int width = view.getWidth();
        int height = view.getHeight();
        int line = Math.max(1, DisplayUtils.dpToPx(1.0f));
        if (left)
        {
            canvas.drawRect(0, 0, line, height, paint);
        }
        if (top)
        {
            canvas.drawRect(0, 0, width, line, paint);
        }
        if (right)
        {
            canvas.drawRect(width - line, 0, width, height, paint);
        }
        if (bottom)
        {
            canvas.drawRect(0, height - line, width, height, paint);
        }
    }

    private StyledTextView createMenuText(String text)
    {
        StyledTextView view = new StyledTextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.REGULAR_FONT));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.BUTTON_TEXT_SIZE);
        view.setTextColor(ClientUiCommon.popupTextColors.getColor());
        view.setPadding(ClientUiCommon.SPACING, ClientUiCommon.SPACING, ClientUiCommon.SPACING, ClientUiCommon.SPACING);
        return view;
    }

    private void removePinPrompt(PinPromptScreen prompt)
    {
        removeView(prompt);
        if (screenStack == prompt)
        {
            screenStack = null;
            pincodeMode = false;
            onOverlayHidden();
        }
    }

    private void deliver(final AppCache.ScreenData data, final Exception exception)
    {
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                isLoading = false;
                onDataLoaded(data, exception);
            }
        });
    }
}
