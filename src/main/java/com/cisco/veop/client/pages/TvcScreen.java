/*
 * Hosts a screen stack saved under the "tvc" session key and shows its screens in a container that
 * applies insets to every child except dialogs. Stack changes reach performTransition, which
 * queues an action. That action adds the incoming view, runs the outgoing and incoming animators,
 * then removes the outgoing view and dequeues itself. The transitioner lives from onCreateView to
 * onDestroyView, is enabled only between onResume and onPause, and is registered as a
 * TaskScheduler observer meanwhile. Application pause and resume are forwarded to each stacked
 * screen's content view and to the dialog view; after a long absence the stack is reset to the
 * main hub.
 */
package com.cisco.veop.client.pages;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cisco.veop.client.ClientApplication;
import com.cisco.veop.client.screens.DialogScreen;
import com.cisco.veop.client.screens.MainHubScreen;
import com.cisco.veop.client.widgets.BaseScreen;
import com.cisco.veop.sf_sdk.log.Clock;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_ui.navigation.ContentScreen;
import com.cisco.veop.sf_ui.navigation.Navigator;
import com.cisco.veop.sf_ui.navigation.ScreenStack;
import com.cisco.veop.sf_ui.navigation.ViewSlot;
import com.cisco.veop.sf_ui.parser.OverlayScreen;
import com.cisco.veop.sf_ui.utils.NavigationSessionStore;
import com.cisco.veop.sf_ui.utils.TaskScheduler;

public class TvcScreen extends OverlayScreen
{
	public TvcScreen()
	{
		stack = new ScreenStack(this, new NavigationSessionStore(ClientApplication.getInstance(), "tvc"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Context context = getContext();

		// Dialog screens are drawn without insets, so they can cover the full area.
		this.container = new InsetsLayout(context)
		{
			@Override
			protected boolean shouldApplyInsets(View child)
			{
				return(!(child instanceof DialogScreen));
			}
		};

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.container.setLayoutParams(layoutParams);

		// Created with the view and undone in reverse order in onDestroyView: the observer is
		// removed first, then the transition is finished.
		transitioner = new Transitioner(this);
		transitioner.prepareTransition();

		TaskScheduler.getInstance().addObserver(transitioner);

		return(this.container);
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);

		if (!hidden)
		{
			if (pendingOverlay != null)
			{
				pendingOverlay.detachScreen(this, ScreenStack.TransitionType.NONE);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		transitioner.enable();

		if (active)
		{
			// The flag is cleared before pushing, so the main hub is pushed at most once; a failed
			// push is only logged.
			active = false;

			try
			{
				stack.push(MainHubScreen.class, null);
			}
			catch (Exception e)
			{
				ErrorLogger.logException(e);
			}
		}
		else
		{
			// When the hub is not pushed, the current overlay is detached again with no
			// transition, as happens when the fragment becomes visible.
			if (pendingOverlay != null)
			{
				pendingOverlay.detachScreen(this, ScreenStack.TransitionType.NONE);
			}
		}
	}

	@Override
	public void onPause()
	{
		transitioner.disable();

		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		TaskScheduler.getInstance().removeObserver(transitioner);
		transitioner.finishTransition();

		super.onDestroyView();
	}

	@Override
	public boolean onBackPressed()
	{
		// Back is consumed while a transition runs or a blocking overlay is shown.
		boolean result = true;

		// The stack pops only if the transitioner did not take the key and no blocking overlay is
		// showing. With one screen left, or when pop throws, false is returned so the caller
		// handles back.
		if (!transitioner.handleBackPressed() && ((pendingOverlay == null) || !pendingOverlay.isBlocking()))
		{
			try
			{
				if (stack.getScreenCount() > 1)
				{
					stack.pop();
				}
				else
				{
					result = false;
				}
			}
			catch (Exception e)
			{
				result = false;
				ErrorLogger.logException(e);
			}
		}

		return(result);
	}
	
	@Override
	public void onApplicationResumed()
	{
		super.onApplicationResumed();
		
		// After ten minutes away, start again from the main hub.
		if (Clock.getInstance().now() - lastActivityTime >= (600 * 1000))
		{
			try
			{
				// An empty stack gets a fresh push; otherwise replace is called with the current
				// screen count.
				int i = stack.getScreenCount();

			    if (i == 0)
			    {
			    	stack.push(MainHubScreen.class, null);
			    }
			    else
			    {
			    		stack.replace(i, MainHubScreen.class, null);
			    }
			}
			catch (Exception e)
			{
				ErrorLogger.logException(e);
			}
		}
		else
		{
	        int contentScreenCount = stack.getScreenCount();
	
	        for (int i = 0;i < contentScreenCount;i++)
	        {
	            // Every stacked screen must be a ContentScreen whose CONTENT view is a BaseScreen,
	            // or the cast throws; null views are skipped.
	            ContentScreen screen = (ContentScreen)stack.getScreen(i);
	            BaseScreen view = (BaseScreen)screen.getView(ViewSlot.CONTENT);
	
	            if (view != null)
	            {
	            		view.resumeContent();
	            }
	        }
		}
		
		// The dialog is resumed in both branches, including after a reset.
		if (dialogView != null)
		{
			dialogView.resumeContent();
		}
	}

    @Override
    public void onApplicationPaused()
    {
        super.onApplicationPaused();

        // Mirrors the resume loop in onApplicationResumed, pausing each content view and then the
        // dialog.
        int contentScreenCount = stack.getScreenCount();

        for (int i = 0;i < contentScreenCount;i++)
        {
            ContentScreen screen = (ContentScreen)stack.getScreen(i);
            BaseScreen view = (BaseScreen)screen.getView(ViewSlot.CONTENT);

            if (view != null)
            {
                view.pauseContent();
            }
        }

        if (dialogView != null)
        {
    			dialogView.pauseContent();
        }
    }

	@Override
	public void performTransition(final ScreenStack.TransitionType transitionType, Class<? extends ContentScreen> fromClass, Class<? extends ContentScreen> toClass, View fromView, View toView)
	{
		// Without a context, nothing is queued and the views are left untouched.
		if (getContext() != null)
		{
			final BaseScreen incoming = (BaseScreen)toView;
			final BaseScreen outgoing = (BaseScreen)fromView;
			final TvcScreen hub = this;

			enqueue(new Navigator.PendingAction()
			{
				@Override
				public void run()
				{
					// Set before any animation runs, so back handling and the resume callbacks see
					// the new screen at once.
					pendingOverlay = incoming;

					if (outgoing != null)
					{
						outgoing.onShow();
					}

					if (incoming != null)
					{
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

						incoming.setLayoutParams(layoutParams);
						// Added hidden; it becomes visible when its animator starts, or at the end
						// when there is none.
						incoming.setVisibility(RelativeLayout.INVISIBLE);
						container.addView(incoming);
						incoming.attachScreen(hub, transitionType);

						// Keeps the dialog and notification views above the screen just added.
						if (dialogView != null)
						{
							dialogView.bringToFront();
						}

						if (notificationView != null)
						{
							notificationView.bringToFront();
						}
					}

					Animator out = (outgoing != null) ? outgoing.createTransitionAnimator(false, transitionType) : null;
					Animator in = (incoming != null) ? incoming.createTransitionAnimator(true, transitionType) : null;

					// Timing when both animators exist: out runs from 0 to 500 ms, and in runs
					// from 250 to 750 ms. With only one animator, it plays from 0 to 500 ms.
					if ((out != null) || (in != null))
					{
						AnimatorSet set = new AnimatorSet();

						if (out != null)
						{
							out.setDuration(500);

							set.play(out);
						}

						if (in != null)
						{
							in.setDuration(500);
							in.addListener(new AnimatorListenerAdapter()
							{
								@Override
								public void onAnimationStart(Animator animation)
								{
									incoming.setVisibility(RelativeLayout.VISIBLE);
								}
							});

							if (out != null)
							{
								set.play(in).after(250);
							}
							else
							{
								set.play(in);
							}
						}

						final Navigator.PendingAction action = this;

						set.addListener(new AnimatorListenerAdapter()
						{
							@Override
							public void onAnimationEnd(Animator animation)
							{
								if (outgoing != null)
								{
									outgoing.setVisibility(RelativeLayout.INVISIBLE);
									outgoing.onHide();
									container.removeView(outgoing);

								    // After a replace or pop, onResume is also called on the
								    // outgoing view once it is hidden.
								    if ((transitionType == ScreenStack.TransitionType.REPLACE) || (transitionType == ScreenStack.TransitionType.POP))
								    {
								    		outgoing.onResume();
								    }
								}

								if (incoming != null)
								{
									incoming.setVisibility(RelativeLayout.VISIBLE);
									incoming.detachScreen(hub, transitionType);
								}

								// Dequeuing only when the set ends holds back the next queued
								// action until the animation is over.
								dequeue(action);
							}
						});

						set.start();
					}
					else
					{
						if (outgoing != null)
						{
							outgoing.setVisibility(RelativeLayout.INVISIBLE);
							outgoing.onHide();

						    if ((transitionType == ScreenStack.TransitionType.REPLACE) || (transitionType == ScreenStack.TransitionType.POP))
						    {
						    		outgoing.onResume();
						    }

							container.removeView(outgoing);
						}

						if (incoming != null)
						{
							// No fade ran, so alpha is forced to full before the view is shown.
							incoming.setAlpha(1f);
							incoming.setVisibility(RelativeLayout.VISIBLE);
							incoming.detachScreen(hub, transitionType);
						}

						final Navigator.PendingAction action = this;

						// Dequeue is posted rather than called directly, so it runs after this
						// action's run() has returned.
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								dequeue(action);
							}
						});
					}
				}
			});
		}
	}
}
