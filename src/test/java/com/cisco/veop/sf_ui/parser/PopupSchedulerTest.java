/*
 * Checks that PopupScheduler shows one popup at a time, chosen by priority, and that clicking a
 * dialog button reports that button's value. The observer screen mirrors the scheduler into shown
 * by adding, removing and swapping tasks as it is notified, so shown is what a screen would
 * display. press builds a DialogView for a task, clicks one of its StyledButtons found by a
 * depth-first walk, and idles the main looper so queued main-thread work runs.
 */
package com.cisco.veop.sf_ui.parser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.veop.client.widgets.DialogView;
import com.cisco.veop.client.widgets.StyledButton;
import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_ui.utils.TaskScheduler;
import com.cisco.veop.sf_ui.utils.TaskScheduler.Task;
import com.vodafone.pearlandroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PopupSchedulerTest {
    /**
     * The tasks currently on display, kept up to date by screen.
     */
    private final List<Task> shown = new ArrayList<>();

    private final TaskScheduler.TaskObserver screen = new TaskScheduler.TaskObserver() {
        @Override
        public void onTaskScheduled(Task task) {
            shown.add(task);
        }

        @Override
        public void onTaskUnscheduled(Task task) {
            shown.remove(task);
        }

        @Override
        public void onTaskReplaced(Task newTask, Task replacedTask) {
            shown.remove(replacedTask);
            shown.add(newTask);
        }

        @Override
        public void onDetached() {
        }
    };

    @Test
    public void popupsShowOneAtATimeInPriorityOrderAndAButtonReportsItsChoice() {
        final PopupScheduler scheduler = new PopupScheduler();
        TaskScheduler.setInstance(scheduler);
        scheduler.addObserver(screen);
        final List<Object> choices = new ArrayList<>();
        // Records the button's result and removes the task; the removal is what lets the next
        // queued popup come up.
        TaskScheduler.TaskListener listener = new TaskScheduler.TaskListenerAdapter() {
            @Override
            public void onTaskUpdated(Task task, Object result) {
                choices.add(result);
                scheduler.removeTask(task);
            }
        };

        Task first = scheduler.showDialog("Sign out", "Sure?", Arrays.asList("Cancel", "Sign out"), Arrays.asList(false, true), listener);
        Task second = scheduler.showDialog(R.array.DIC_NOTIFICATION_EXIT_APP, Arrays.asList("OK"), Arrays.asList(true), listener);
        Task error = scheduler.showError(R.array.DIC_ERROR_PLAYBACK);
        idle();
        // Only the error is on display although it was queued last, so it outranks both dialogs.
        assertEquals(Collections.singletonList(error), shown);

        // Dismissing the error brings up the first dialog, which was queued before the second.
        press(error, 0);
        assertEquals(Collections.singletonList(first), shown);

        // Button 1 of the first dialog pairs with true in the results list passed alongside its
        // labels. So choices records true, and removing the task brings up the second dialog.
        press(first, 1);
        assertEquals(Collections.singletonList(true), choices);
        assertEquals(Collections.singletonList(second), shown);
    }

    private static void press(Task task, int index) {
        List<StyledButton> buttons = new ArrayList<>();
        collectButtons(new DialogView(RuntimeEnvironment.getApplication(), task), buttons);
        buttons.get(index).performClick();
        idle();
    }

    /**
     * Walks depth-first in child order, so a button's index follows its position in the view tree.
     */
    private static void collectButtons(View view, List<StyledButton> buttons) {
        if (view instanceof StyledButton) {
            buttons.add((StyledButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
