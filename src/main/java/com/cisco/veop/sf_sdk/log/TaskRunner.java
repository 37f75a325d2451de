package com.cisco.veop.sf_sdk.log;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on the main thread (through a Handler on the main looper) or on a worker thread.
 * A main-thread task is always posted, never run inline, even when the caller is on the main
 * thread. A worker task always runs on a pool thread, never on the caller's thread, so a caller
 * may wait for it.
 */
public class TaskRunner {

    /** A unit of work. */
    public interface Task {
        void execute();
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final ThreadFactory workerThreads = runnable -> {
        Thread thread = new Thread(runnable, "TaskRunner-worker");
        // Workers never keep the process alive.
        thread.setDaemon(true);
        return thread;
    };

    /** Grows on demand, so a worker task that waits for another worker task cannot starve it. */
    private static final ExecutorService workers = Executors.newCachedThreadPool(workerThreads);

    /** Only counts down delays; the delayed task itself is handed to the workers. */
    private static final ScheduledExecutorService delays = Executors.newSingleThreadScheduledExecutor(workerThreads);

    public static void post(Task task) {
        mainHandler.post(task::execute);
    }

    public static void post(Task task, long delayMs) {
        mainHandler.postDelayed(task::execute, delayMs);
    }

    public static void runOnWorker(Task task) {
        workers.execute(task::execute);
    }

    public static void runOnWorker(Task task, long delayMs) {
        delays.schedule(() -> workers.execute(task::execute), delayMs, TimeUnit.MILLISECONDS);
    }
}
