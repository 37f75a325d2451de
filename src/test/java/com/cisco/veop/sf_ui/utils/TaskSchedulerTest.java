/*
 * Checks two rules of TaskScheduler. Within one priority only the task with the highest
 * sub-priority is active, alongside the active task of another priority. PRIORITY_ORDER puts a
 * critical task before a mid one whatever their sub-priorities. The scheduler is an empty
 * anonymous subclass, so only base behaviour is tested.
 */
package com.cisco.veop.sf_ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskSchedulerTest {

    @Test
    public void eachPriorityShowsItsHighestSubPriorityTask() {
        TaskScheduler scheduler = new TaskScheduler() {
        };
        TaskScheduler.Task normal = scheduler.createTask(TaskScheduler.PRIORITY_NORMAL, 0, 0L, "normal");
        TaskScheduler.Task low = scheduler.createTask(TaskScheduler.PRIORITY_MID, 1, 0L, "low");
        TaskScheduler.Task high = scheduler.createTask(TaskScheduler.PRIORITY_MID, 5, 0L, "high");

        // Idling after each add lets the scheduler settle before the next. high, with sub-priority
        // 5, then displaces low, with 1, in PRIORITY_MID, while normal stays.
        for (TaskScheduler.Task task : Arrays.asList(normal, low, high)) {
            scheduler.addTask(task);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(new HashSet<>(Arrays.asList(normal, high)), new HashSet<>(scheduler.activeTasks));
    }

    @Test
    public void aCriticalTaskWithTheHigherSubPriorityGoesFirst() {
        TaskScheduler.Task critical = new TaskScheduler.Task(TaskScheduler.PRIORITY_CRITICAL, 5, 0L, null);
        TaskScheduler.Task other = new TaskScheduler.Task(TaskScheduler.PRIORITY_MID, 1, 0L, null);

        assertTrue(TaskScheduler.PRIORITY_ORDER.compare(critical, other) < 0);
        assertTrue(TaskScheduler.PRIORITY_ORDER.compare(other, critical) > 0);
    }
}
