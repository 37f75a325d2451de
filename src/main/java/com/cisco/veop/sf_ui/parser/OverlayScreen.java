/*
 * Navigator base for screens that show overlay views such as notifications and dialogs above their
 * content. Its inner Transitioner receives overlay views for tasks and routes every show, hide and
 * swap through the inherited action queue, so one overlay animation finishes before the next
 * begins; each action calls dequeue when its AnimatorSet ends. While running, these actions keep
 * notificationView and dialogView pointing at the overlay of each kind currently shown and log
 * shown messages through Analytics. InsetsLayout is a helper container that keeps its children
 * inside the current insets.
 */
package com.cisco.veop.sf_ui.parser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cisco.veop.client.MainActivity;
import com.cisco.veop.client.transition.ScreenTransition;
import com.cisco.veop.client.widgets.DialogView;
import com.cisco.veop.client.widgets.NotificationView;
import com.cisco.veop.sf_sdk.json.export.Exportable;
import com.cisco.veop.sf_sdk.client.Analytics;
import com.cisco.veop.sf_sdk.log.Clock;
import com.cisco.veop.sf_ui.navigation.Navigator;
import com.cisco.veop.sf_ui.utils.TaskScheduler.Task;
import com.fasterxml.jackson.core.JsonGenerator;

public abstract class OverlayScreen
        extends Navigator
        implements Exportable
{
    /**
     * 10 * 60 * 1000 = 600,000 ms, that is ten minutes.
     */
    protected static final long idleTimeoutMs =
            10 * 60 * 1000;

    protected boolean active = true;
    /**
     * Stays 0 until the first user activity is reported.
     */
    protected long lastActivityTime = 0;
    protected ScreenTransition pendingOverlay = null;

    /**
     * Set when a notification or dialog becomes the shown overlay and cleared when it leaves; both
     * are written only inside queued actions.
     */
    protected NotificationView notificationView = null;
    protected DialogView dialogView = null;
    protected Transitioner transitioner = null;

    @Override
    public void export(JsonGenerator generator, Rect rect)
    {
        // NOTE: Do nothing.
    }

    @Override
    public void onUserInactivity()
    {
        // NOTE: Do nothing.
    }

    @Override
    public void onUserActivity()
    {
        // Each report overwrites the previous time, so only the latest activity is kept.
        lastActivityTime = Clock.getInstance().now();
    }

    /**
     * A RelativeLayout that applies the current insets as margins to each of its children.
     */
    public static class InsetsLayout
            extends RelativeLayout
            implements MainActivity.InsetsListener
    {
        /**
         * Last insets received; it starts as an empty Rect, so children added before the first
         * callback get zero margins.
         */
        private Rect insets = new Rect();

        public InsetsLayout(Context context)
        {
            super(context);
        }

        // Implementation of MainActivity.InsetsListener.
        @Override
        public void onInsetsChanged(int left, int top, int right, int bottom)
        {
            // Stored first so that children added later through addView pick up the same margins.
            insets.set(left, top, right, bottom);

            int n = getChildCount();
            for (int i = 0; i < n; i++)
            {
                View child = getChildAt(i);
                if (shouldApplyInsets(child))
                {
                    // Every child passing shouldApplyInsets must carry RelativeLayout.LayoutParams
                    // for this cast; setLayoutParams then requests a new layout with the margins.
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) (child.getLayoutParams());
                    params.leftMargin = insets.left;
                    params.topMargin = insets.top;
                    params.rightMargin = insets.right;
                    params.bottomMargin = insets.bottom;
                    child.setLayoutParams(params);
                }
            }
        }

        @Override
        public void addView(View child, int index, ViewGroup.LayoutParams params)
        {
            // Params of any other type pass through untouched, so such a child keeps its own
            // margins.
            if (shouldApplyInsets(child) && (params instanceof ViewGroup.MarginLayoutParams))
            {
                ((ViewGroup.MarginLayoutParams) params).leftMargin = insets.left;
                ((ViewGroup.MarginLayoutParams) params).topMargin = insets.top;
                ((ViewGroup.MarginLayoutParams) params).rightMargin = insets.right;
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = insets.bottom;
            }

            super.addView(child, index, params);
        }

        protected boolean shouldApplyInsets(View child)
        {
            // By default insets go to every child; subclasses override this to exempt some.
            return true;
        }
    }

    /**
     * Inner class, so its actions use the enclosing screen's queue and overlay fields; animations
     * stay off until enable is called.
     */
    public class Transitioner
            extends Transition
    {
        private boolean enabled = false;

        public Transitioner(OverlayScreen screen)
        {
            super(screen);
        }

        public void prepareTransition()
        {
            // NOTE: Do nothing.
        }

        public void enable()
        {
            enabled = true;
        }

        public void disable()
        {
            enabled = false;
        }

        public void finishTransition()
        {
            // NOTE: Do nothing.
        }

        @Override
        protected Animator createAnimator(final Task task, View view)
        {
            // While disabled the animator is null, so the overlay is added or removed with no
            // animation of its own.
            return !enabled ? null : super.createAnimator(task, view);
        }

        @Override
        protected Animator createExitAnimator(final Task task, View view)
        {
            return !enabled ? null : super.createExitAnimator(task, view);
        }

        @Override
        protected Context getHostContext()
        {
            return container.getContext();
        }

        @Override
        protected void animateIn(final Task task, final View view, final Animator animator)
        {
            if (view == null)
            {
                // A null view enqueues nothing, so the queue never waits on an overlay that does
                // not exist.
                return;
            }

            enqueue(new PendingAction()
            {
                @Override
                public void run()
                {
                    // A fresh set per action; with no animator the set has nothing to play.
                    AnimatorSet animatorSet = new AnimatorSet();
                    if (animator != null)
                    {
                        animatorSet.play(animator);
                    }

                    // Records the overlay by kind and logs its message before the view is
                    // attached; other view types are only attached.
                    if (view instanceof NotificationView)
                    {
                        notificationView = (NotificationView) view;
                        showNotification(task);
                    }
                    else if (view instanceof DialogView)
                    {
                        dialogView = (DialogView) view;
                        showStatusMessage(task);
                    }

                    container.addView(view);
                    // notificationView may be one shown earlier and still tracked; bringing it
                    // forward keeps it above the view just added, a dialog included.
                    if (notificationView != null)
                    {
                        notificationView.bringToFront();
                    }

                    // Captures this action so the listener dequeues exactly it, letting the next
                    // queued overlay start only after this animation ends.
                    final PendingAction pendingAction = this;
                    animatorSet.addListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            dequeue(pendingAction);
                        }
                    });
                    animatorSet.start();
                }
            });
        }

        @Override
        protected void animateOut(final Task task, final View view, final Animator animator)
        {
            if (view == null)
            {
                return;
            }

            // Hiding goes through the same queue as showing, so an overlay never starts leaving
            // while its own entry animation is still running.
            enqueue(new PendingAction()
            {
                @Override
                public void run()
                {
                    AnimatorSet animatorSet = new AnimatorSet();
                    if (animator != null)
                    {
                        animatorSet.play(animator);
                    }

                    // The tracked field is cleared at once, while the view stays in the container
                    // until the exit animation ends.
                    if (view instanceof NotificationView)
                    {
                        notificationView = null;
                    }
                    else if (view instanceof DialogView)
                    {
                        dialogView = null;
                    }

                    final PendingAction pendingAction = this;
                    animatorSet.addListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            // Removal happens only after the animation, and the queue moves on
                            // last.
                            container.removeView(view);

                            // Each overlay kind is released only after it has left the container,
                            // never while still attached.
                            if (view instanceof NotificationView)
                            {
                                ((NotificationView) view).release();
                            }
                            else if (view instanceof DialogView)
                            {
                                ((DialogView) view).release();
                            }

                            dequeue(pendingAction);
                        }
                    });
                    animatorSet.start();
                }
            });
        }

        @Override
        protected void animateSwap(
                final Task task, final View view, final Animator animator,
                final Task replacedTask, final View replacedView, final Animator replacedAnimator)
        {
            // With one side missing, animateIn or animateOut returns early for the null one,
            // leaving only the other enqueued.
            if ((view == null) || (replacedView == null))
            {
                // With one side without a view, the swap is a plain show or removal of the other.
                animateIn(task, view, animator);
                animateOut(replacedTask, replacedView, replacedAnimator);
                return;
            }

            enqueue(new PendingAction()
            {
                @Override
                public void run()
                {
                    AnimatorSet animatorSet = new AnimatorSet();
                    if (animator != null)
                    {
                        animatorSet.play(animator);
                    }
                    // Both animators play together in one set, so the new overlay enters while the
                    // old one leaves.
                    if (replacedAnimator != null)
                    {
                        animatorSet.play(replacedAnimator);
                    }

                    boolean isNotification = (view instanceof NotificationView);
                    boolean replacedIsNotification = (replacedView instanceof NotificationView);
                    // Whenever the incoming view is a notification it becomes the tracked one and
                    // is logged, whatever it replaces; the field is cleared only when a
                    // notification gives way to a non-notification.
                    if (isNotification && replacedIsNotification)
                    {
                        notificationView = (NotificationView) view;
                        showNotification(task);
                    }
                    else if (isNotification)
                    {
                        notificationView = (NotificationView) view;
                        showNotification(task);
                    }
                    else if (replacedIsNotification)
                    {
                        notificationView = null;
                    }

                    boolean isDialog = (view instanceof DialogView);
                    boolean replacedIsDialog = (replacedView instanceof DialogView);
                    // Dialogs follow the same rules as notifications above.
                    if (isDialog && replacedIsDialog)
                    {
                        dialogView = (DialogView) view;
                        showStatusMessage(task);
                    }
                    else if (isDialog)
                    {
                        dialogView = (DialogView) view;
                        showStatusMessage(task);
                    }
                    else if (replacedIsDialog)
                    {
                        dialogView = null;
                    }

                    // The new view is attached before the animation and the replaced one stays
                    // attached until it ends, so both are on screen during the swap.
                    container.addView(view);
                    if (notificationView != null)
                    {
                        notificationView.bringToFront();
                    }

                    final PendingAction pendingAction = this;
                    animatorSet.addListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            // Only the replaced view is removed and released; the new one stays
                            // attached.
                            container.removeView(replacedView);

                            if (replacedView instanceof NotificationView)
                            {
                                ((NotificationView) replacedView).release();
                            }
                            else if (replacedView instanceof DialogView)
                            {
                                ((DialogView) replacedView).release();
                            }

                            dequeue(pendingAction);
                        }
                    });
                    animatorSet.start();
                }
            });
        }

        protected void showNotification(Task task)
        {
            // Only tasks carrying NotificationData are logged; any other task is ignored.
            if ((task == null) || !(task.payload instanceof NotificationView.NotificationData))
            {
                return;
            }

            NotificationView.NotificationData data =
                    (NotificationView.NotificationData) (task.payload);
            // Displays nothing itself; the message is recorded as a NOTIFICATION event with the
            // two middle arguments null.
            Analytics.logEvent("NOTIFICATION",
                    null, null, data.message);
        }

        protected void showStatusMessage(Task task)
        {
            if ((task == null) || !(task.payload instanceof DialogView.DialogData))
            {
                return;
            }

            DialogView.DialogData data = (DialogView.DialogData) (task.payload);
            // A priority of 3 is logged as ERROR and any other value as NOTIFICATION.
            switch (task.priority)
            {
            case 3:
                Analytics.logEvent("ERROR",
                        null, null, data.message);
                break;

            default:
                Analytics.logEvent("NOTIFICATION",
                        null, null, data.message);
                break;
            }
        }
    }
}
