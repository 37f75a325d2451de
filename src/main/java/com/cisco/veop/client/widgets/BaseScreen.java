package com.cisco.veop.client.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_ui.navigation.ScreenStack;
import com.cisco.veop.sf_ui.parser.OverlayScreen;
import com.cisco.veop.sf_ui.utils.StackBase;

/**
 * The content view of a screen on the hub's stack. This is only the part the action menu uses, in
 * the framework's (issue 6) names; the framework's BaseScreen replaces it.
 */
@SuppressLint("ViewConstructor")
public abstract class BaseScreen extends RelativeLayout
{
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

    protected boolean isLoading = false;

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

    public BaseScreen(Context context, StackBase.ScreenDescriptor descriptor)
    {
        super(context);

        this.descriptor = descriptor;
    }

    public abstract String getContentViewName();

    /**
     * The screen is about to come in.
     */
    public void onShow(OverlayScreen overlayScreen, ScreenStack.TransitionType transitionType)
    {
        // NOTE: Do nothing.
    }

    public void onHide(OverlayScreen overlayScreen, ScreenStack.TransitionType transitionType)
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
     * The first time the screen comes in: it starts loading its data (into screenDataCallback).
     */
    protected void initOnce(Context context)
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

    protected void setViewsVisible(boolean show, boolean animate, View... views)
    {
        setViewsVisible(show, animate, null, views);
    }

    /**
     * Shows or hides the views, fading them when animated; onDone runs once they are done.
     */
    protected void setViewsVisible(final boolean show, boolean animate, final Runnable onDone, final View... views)
    {
        if (!animate)
        {
            for (View view : views)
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
        for (View view : views)
        {
            view.setVisibility(VISIBLE);
            set.play(ObjectAnimator.ofFloat(view, View.ALPHA, show ? 0.0f : 1.0f, show ? 1.0f : 0.0f));
        }
        set.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                for (View view : views)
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
