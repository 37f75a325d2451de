package com.cisco.veop.sf_sdk.log;

/**
 * Lifecycle base of the app's long-lived components. The public drivers keep the started and
 * paused flags and call the hooks only on a real change of state.
 * <p>
 * Subclasses override either hook family: start/pause/resume/restart/stop, or
 * onStart/onPause/onResume/onStop, which the first family calls by default.
 */
public abstract class ComponentBase {
    protected boolean started = false;
    protected boolean paused = false;

    public synchronized void startComponent() {
        if (!started) {
            started = true;
            paused = false;
            start();
        }
    }

    public synchronized void pauseComponent() {
        if (started && !paused) {
            paused = true;
            pause();
        }
    }

    public synchronized void resumeComponent() {
        if (started && paused) {
            paused = false;
            resume();
        }
    }

    /** Stops the component; it may be started again afterwards. */
    public synchronized void shutdown() {
        if (started) {
            started = false;
            paused = false;
            stop();
        }
    }

    public void release() {
        shutdown();
    }

    public void destroy() {
        shutdown();
    }

    protected void start() {
        onStart();
    }

    protected void pause() {
        onPause();
    }

    protected void resume() {
        restart();
    }

    protected void restart() {
        onResume();
    }

    protected void stop() {
        onStop();
    }

    protected void onStart() {
    }

    protected void onPause() {
    }

    protected void onResume() {
    }

    protected void onStop() {
    }
}
