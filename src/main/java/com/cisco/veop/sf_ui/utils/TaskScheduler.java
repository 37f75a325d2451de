/*
 * Arbitrates among queued tasks so that at most one task per priority value is active, and times
 * active tasks out after their delay. Tasks enter through addTask and leave through removeTask;
 * both do their work on the main thread, posting through handler from other threads, and then call
 * updateActiveTasks. That method picks the winners with selectActiveTasks and PRIORITY_ORDER,
 * swaps at most one task into and one out of activeTasks, tells the weakly held observers, and
 * starts or stops the expiry timer on handler. When a task's timer fires, the task removes itself,
 * and pause and resume stop and restart that timer without losing the elapsed time. setInstance
 * must install the singleton before any Task method is used.
 */
package com.cisco.veop.sf_ui.utils;

import android.os.Handler;

import com.cisco.veop.sf_sdk.log.Clock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.WeakHashMap;

public abstract class TaskScheduler {
    /**
     * Two scales share this int: these multiples of ten and the 1 to 4 values below. The
     * comparator puts lower values first.
     */
    public static final int PRIORITY_NONE = 0;
    public static final int PRIORITY_LOWEST = 10;
    public static final int PRIORITY_VERY_LOW = 20;
    public static final int PRIORITY_LOW = 30;
    public static final int PRIORITY_MID_LOW = 40;
    public static final int PRIORITY_MID = 50;
    public static final int PRIORITY_MID_HIGH = 60;
    public static final int PRIORITY_ABOVE_NORMAL = 70;
    public static final int PRIORITY_HIGH = 80;
    public static final int PRIORITY_VERY_HIGH = 90;
    public static final int PRIORITY_HIGHEST = 100;
    public static final int PRIORITY_OVERRIDE = 110;

    public static final int PRIORITY_CRITICAL = 1;
    public static final int PRIORITY_URGENT = 2;
    public static final int PRIORITY_ELEVATED = 3;
    public static final int PRIORITY_NORMAL = 4;

    /**
     * Delays are in milliseconds, and a zero delay means the task never expires on its own.
     */
    public static final long DELAY_NONE = 0L;
    public static final long DELAY_3_SECONDS = 3 * 1000L;
    public static final long DELAY_6_SECONDS = 6 * 1000L;

    public interface TaskListener {
        void onTaskAdded(Task task);

        void onTaskUpdated(Task task, Object object);

        void onTaskRemoved(Task task);

        void onTaskExpired(Task task);
    }

    /**
     * Observers hear about changes to the active set: a newly active task, a dropped one, or both
     * in one update reported as a replacement.
     */
    public interface TaskObserver {
        void onTaskScheduled(Task task);

        void onTaskUnscheduled(Task task);

        void onTaskReplaced(Task newTask, Task replacedTask);

        void onDetached();
    }

    // Same priority: higher sub-priority first, then older first. A critical task with a higher
    // sub-priority goes ahead of any other; otherwise the lower priority value comes first.
    protected static final Comparator<Task> PRIORITY_ORDER = new Comparator<Task>() {
        @Override
        public int compare(Task leftOperand, Task rightOperand) {
            return compareTasks(leftOperand, rightOperand);
        }

        public int compareTasks(Task leftOperand, Task rightOperand) {
            // Stays -1 when the left task is critical and has the higher sub-priority, which places
            // it ahead of the right one.
            int difference = -1;
            if (leftOperand.priority == rightOperand.priority) {
                // Example: sub-priorities 5 and 3 give -2, so the 5 goes first. Equal
                // sub-priorities with createdAt 1000 and 1500 give -1, so the older task goes
                // first.
                difference = leftOperand.subPriority == rightOperand.subPriority ? Long.compare(leftOperand.createdAt, rightOperand.createdAt) : (rightOperand.subPriority - leftOperand.subPriority);
            } else if (leftOperand.priority == PRIORITY_CRITICAL && leftOperand.subPriority > rightOperand.subPriority) {} else {
                if (rightOperand.priority == PRIORITY_CRITICAL && rightOperand.subPriority > leftOperand.subPriority) {
                    difference = 1;
                } else {
                    // Example: priorities 2 and 4 give -2, so the priority-2 task goes first.
                    difference = (leftOperand.priority - rightOperand.priority);
                }
            }
            return difference;
        }
    };

    /**
     * A queued unit with its ordering keys and an optional timeout; createdAt breaks ties in
     * PRIORITY_ORDER.
     */
    public static final class Task {
        public final TaskListener listener;
        public final Object payload;
        public final long delayMillis;
        private final Runnable expiryAction;
        public final long createdAt;
        public final int priority;
        public final int subPriority;
        public boolean cancelled = false;
        /**
         * Set to the time pause was called and back to 0 by resume; scheduleTask uses it to work
         * out the remaining delay.
         */
        public long startTime = 0L;
        /**
         * Time the task last became active, moved forward on resume by the paused span; it is 0
         * while inactive, which makes scheduleTask do nothing.
         */
        private long activatedAt = 0L;

        public Task(int priority, int subPriority, long delayMillis, Object payload, TaskListener listener) {
            this.priority = priority;
            this.subPriority = subPriority;
            this.delayMillis = Math.max(0L, delayMillis);
            this.payload = payload;
            this.listener = listener;
            this.cancelled = false;
            this.createdAt = Clock.getInstance().now();
            // Only tasks with a delay get a timer action, and when it runs it removes the task
            // from the scheduler.
            expiryAction = this.delayMillis == 0L ? null : new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        cancel();
                    }
                }
            };
        }

        public Task(int priority, int subPriority, long delayMillis, Object payload) {
            this(priority, subPriority, delayMillis, payload, null);
        }

        /**
         * Goes through the installed singleton, so setInstance must have been called first.
         */
        public void post() {
            TaskScheduler.getInstance().addTask(this);
        }

        public void cancel() {
            TaskScheduler.getInstance().removeTask(this);
        }

        /**
         * Records the pause time before stopping the timer, so resume can work out how much of the
         * delay is left.
         */
        public void pause() {
            this.startTime = Clock.getInstance().now();
            TaskScheduler.getInstance().unscheduleTask(this);
        }

        public void resume() {
            TaskScheduler.getInstance().scheduleTask(this);
            // Cleared only after scheduling, because scheduleTask reads it.
            this.startTime = 0L;
        }
    }

    private static TaskScheduler instance = null;

    public static void setInstance(TaskScheduler instance) {
        TaskScheduler.instance = instance;
    }

    public static TaskScheduler getInstance() {
        return instance;
    }

    /**
     * Every added and not yet removed task, ordered by PRIORITY_ORDER.
     */
    protected Collection<Task> pendingTasks = new PriorityQueue<>(12, PRIORITY_ORDER);
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the scheduler, so
     * posts from other threads run there.
     */
    protected final Handler handler = new Handler();
    /**
     * Tasks currently chosen as active, at most one per priority value; observers are told about
     * changes to this list.
     */
    protected final List<Task> activeTasks = new ArrayList<>();
    /**
     * The WeakHashMap serves as a set that holds observers weakly, so an observer no longer
     * referenced elsewhere drops out without removeObserver.
     */
    protected final Map<TaskObserver, Object> observers = new WeakHashMap<>();
    private final List<Task> snapshot = new ArrayList<>();
    private final Map<Integer, Task> tasksByPriority = new HashMap<>();

    public void addObserver(TaskObserver observer) {
        // A newly added observer is told about every task already active, so it starts in step
        // with the scheduler.
        if (observer != null && !observers.containsKey(observer)) {
            observers.put(observer, null);
            for (Task task : activeTasks) {
                observer.onTaskScheduled(task);
            }
        }
    }

    public void removeObserver(TaskObserver observer) {
        if (observer != null) {
            observers.remove(observer);
            observer.onDetached();
        }
    }

    public Task createTask(int priority, int subPriority, long delayMillis, Object payload) {
        return new Task(priority, subPriority, delayMillis, payload);
    }

    public Task createTask(int priority, int subPriority, long delayMillis, Object payload, TaskListener listener) {
        return new Task(priority, subPriority, delayMillis, payload, listener);
    }

    public void addTask(final Task task) {
        if (task != null) {
            // Thread id 1 is the main thread; other threads hand the work over to it.
            if (Thread.currentThread().getId() == 1L) {
                pendingTasks.add(task);
                if (task.listener != null) {
                    task.listener.onTaskAdded(task);
                }
                updateActiveTasks();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingTasks.add(task);
                        if (task.listener != null) {
                            task.listener.onTaskAdded(task);
                        }
                        updateActiveTasks();
                    }
                });
            }
        }
    }

    public void removeTask(final Task task) {
        if (task != null) {
            if (Thread.currentThread().getId() == 1L) {
                // Removing a task that is not pending leaves the queue unchanged, but the listener
                // is still told and the active set is re-evaluated.
                pendingTasks.remove(task);
                if (task.listener != null) {
                    task.listener.onTaskRemoved(task);
                }
                updateActiveTasks();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingTasks.remove(task);
                        if (task.listener != null) {
                            task.listener.onTaskRemoved(task);
                        }
                        updateActiveTasks();
                    }
                });
            }
        }
    }

    public void removeAllTasks() {
        // Only active tasks are removed, and pending tasks that were not active stay queued and
        // may become active as these go. The copy is needed because, on the main thread,
        // removeTask changes activeTasks during the loop.
        for (Task task : new ArrayList<>(activeTasks)) {
            removeTask(task);
        }
    }

    public void scheduleTask(Task task) {
        if (task != null) {
            // Acts only on a task that was paused (startTime set) while it was active (activatedAt
            // set).
            if (task.startTime > 0L && task.activatedAt > 0L) {
                // Remaining time of the delay counted from the task's activation.
                final long elapsed = task.startTime - task.activatedAt;
                // Example: activated at 1000, paused at 4000 with a 6000 delay gives elapsed 3000
                // and 3000 remaining; resumed at 10000, activatedAt becomes 7000 and the timer is
                // posted for 3000.
                final long delay = task.delayMillis - elapsed;
                // The paused time does not count towards the delay.
                task.activatedAt = Clock.getInstance().now() - elapsed;
                // If the delay has already run out, no timer is posted and the task stays active.
                if (handler != null && delay > 0L) {
                    handler.postDelayed(task.expiryAction, delay);
                }
            }
        }
    }

    public void unscheduleTask(Task task) {
        if (task != null && handler != null) {
            handler.removeCallbacks(task.expiryAction);
        }
    }

    protected void updateActiveTasks() {
        boolean areDifferent;
        Task expiredTask = null;
        Task schedulableTask = null;
        snapshot.clear();
        selectActiveTasks(snapshot);
        // Compares the two lists as sets, so any task added to or dropped from the selection makes
        // them differ.
        areDifferent = !activeTasks.containsAll(snapshot) || !snapshot.containsAll(activeTasks);
        if (areDifferent) {
            // Only the first newly selected task is added per call; other differences wait for
            // later calls.
            for (Task queuedOperation : snapshot) {
                boolean contains = activeTasks.contains(queuedOperation);
                if (!contains) {
                    activeTasks.add(queuedOperation);
                    schedulableTask = queuedOperation;
                    break;
                }
            }
            // Likewise, only the first task no longer selected is removed, and the loop stops
            // right after the removal.
            for (Task queuedOperation : activeTasks) {
                boolean contains = snapshot.contains(queuedOperation);
                if (!contains) {
                    expiredTask = queuedOperation;
                    activeTasks.remove(queuedOperation);
                    break;
                }
            }
            // When both changes happen in one pass, observers get a single replacement; when only
            // one happens, they get a schedule or an unschedule.
            if (schedulableTask != null && expiredTask != null) {
                for (TaskObserver observer : observers.keySet()) {
                    observer.onTaskReplaced(schedulableTask, expiredTask);
                }
            } else if (schedulableTask != null) {
                for (TaskObserver observer : observers.keySet()) {
                    observer.onTaskScheduled(schedulableTask);
                }
            } else {
                for (TaskObserver observer : observers.keySet()) {
                    observer.onTaskUnscheduled(expiredTask);
                }
            }
            // The dropped task's timer is stopped and its activation cleared, so a later resume
            // will not restart it.
            if (expiredTask != null && expiredTask.expiryAction != null) {
                handler.removeCallbacks(expiredTask.expiryAction);
                expiredTask.activatedAt = 0L;
            }
            if (schedulableTask != null && schedulableTask.expiryAction != null) {
                schedulableTask.activatedAt = Clock.getInstance().now();
                handler.postDelayed(schedulableTask.expiryAction, schedulableTask.delayMillis);
            }
        }
        snapshot.clear();
    }

    // Keeps the first pending task of each priority; an elevated task hides the urgent one.
    protected void selectActiveTasks(List<Task> activeTasks) {
        tasksByPriority.clear();

        // A PriorityQueue iterates in no particular order, so the tasks are taken in order from a copy.
        PriorityQueue<Task> ordered = new PriorityQueue<>(pendingTasks.size() + 1, PRIORITY_ORDER);
        ordered.addAll(pendingTasks);
        for (Task task; (task = ordered.poll()) != null; ) {
            // The first task polled for each priority value wins, so lower-ranked tasks of the
            // same priority stay pending.
            if (!tasksByPriority.containsKey(task.priority)) {
                tasksByPriority.put(task.priority, task);
            }
        }

        if (tasksByPriority.containsKey(PRIORITY_ELEVATED)) {
            tasksByPriority.remove(PRIORITY_URGENT);
        }

        activeTasks.clear();
        activeTasks.addAll(tasksByPriority.values());
        tasksByPriority.clear();
    }

    /**
     * No-op TaskListener to extend when only some callbacks are needed.
     */
    public static class TaskListenerAdapter implements TaskListener {
        @Override
        public void onTaskAdded(Task task) {
        }

        @Override
        public void onTaskUpdated(Task task, Object payload) {
        }

        @Override
        public void onTaskRemoved(Task task) {
        }

        @Override
        public void onTaskExpired(Task task) {
        }
    }
}
