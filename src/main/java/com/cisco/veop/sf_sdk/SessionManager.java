package com.cisco.veop.sf_sdk;

import com.cisco.veop.sf_sdk.appserver.json.AppServer;
import com.cisco.veop.sf_sdk.appserver.ux_api.UxApi;
import com.cisco.veop.sf_sdk.auth.AuthService;
import com.cisco.veop.sf_sdk.auth.core.AuthController;
import com.cisco.veop.sf_sdk.network.http.HttpStack;
import com.cisco.veop.sf_sdk.services.store.Store;
import com.cisco.veop.sf_sdk.services.transport.Transport;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.HttpRequests;
import com.cisco.veop.sf_sdk.log.DefaultHttpStack;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.cisco.veop.sf_sdk.player.PlayerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base class for managing sessions.
 */
public abstract class SessionManager {
    /**
     * 5 * 60 * 1000 = 300000 ms, so five minutes between refreshes. The first refresh runs at
     * once, because the schedule uses a delay of 0.
     */
    private static final long REFRESH_PERIOD_MS = 5 * 60 * 1000;

    /**
     * Stays null until setInstance is called; getInstance does not create one.
     */
    private static SessionManager instance = null;

    /**
     * Guarded by lock. It is true only while doRefresh runs, and a stopping setTimerRunning waits
     * on it.
     */
    protected boolean refreshing = false;
    /**
     * Guarded by lock. Null means refreshing is stopped, and runRefreshTask checks this before
     * each run.
     */
    protected Timer timer = null;
    protected final Object lock = new Object();
    protected final List<Lifecycle> listeners = new ArrayList<>();
    /**
     * Forwards to the protected methods below, so subclasses override those methods rather than
     * this delegate.
     */
    protected final AuthController.Delegate loginCallbacks = new AuthController.Delegate() {
        @Override
        public AuthService.AuthState handleLogin(AuthService.AuthState state, boolean accepted, Map<String,Object> params, AuthService.LoginResultCallback callback, Object userData, Object errorData) {
            return SessionManager.this.handleLogin(state, accepted, params, callback, userData, errorData);
        }
        @Override
        public void onLoginFailure(AuthService.AuthCallback callback) {
            SessionManager.this.onAuthFailure(callback);
        }
        @Override
        public void onAuthRestored(AuthService.AuthCallback callback) {
            SessionManager.this.onAuthRestored(callback);
        }
    };

    /**
     * Notification callback interface used for all notification functions.
     */
    public interface DoneCallback {
        public void onDone();
    }

    /**
     * Set the session manager singleton instance.
     * @param instance the session manager singleton instance
     */
    public static void setInstance(SessionManager instance) {
        SessionManager.instance = instance;
    }

    /**
     * Get the session manager singleton instance.
     * @return the session manager singleton instance
     */
    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * Initiate login.
     * @param callback  the callback to notify upon completion
     */
    public void login(final DoneCallback callback) {
        // Start.
        notifyInit();
        // Init must come before activate. LifecycleTask.init is ignored once a task is active, so
        // reversing the order would skip onInit.
        notifyActivate();

        // Start the timer.
        setTimerRunning(true);

        // Notify the callback.
        if(null != callback) {
            // Posted through TaskRunner rather than called inline, so onDone does not run inside
            // login itself.
            TaskRunner.post(new TaskRunner.Task() {
                @Override
                public void execute() {
                    callback.onDone();
                }
            });
        }
    }

    /**
     * Resume the session.
     * @param callback  the callback to notify upon completion
     */
    public void resume(final DoneCallback callback) {
        // Resume.
        notifyResume();

        // Start the timer.
        setTimerRunning(true);

        // Notify the callback.
        if(null != callback) {
            TaskRunner.post(new TaskRunner.Task() {
                @Override
                public void execute() {
                    callback.onDone();
                }
            });
        }
    }

    /**
     * Initiate logout.
     * @param callback  the callback to notify upon completion
     */
    public void logout(final DoneCallback callback) {
        // Pause.
        notifyPause();

        // Stop the timer.
        setTimerRunning(false);

        // Notify the callback.
        if(null != callback) {
            TaskRunner.post(new TaskRunner.Task() {
                @Override
                public void execute() {
                    callback.onDone();
                }
            });
        }
    }

    /**
     * Initiate pause.
     * @param callback  the callback to notify upon completion
     */
    public void pause(final DoneCallback callback) {
        // Stop the timer.
        setTimerRunning(false);

        // Pause.
        notifyPause();

        // Notify the callback.
        if(null != callback) {
            // The timer is stopped before pausing. Because stopping waits for any running
            // refresh, no refresh is still in progress when listeners pause.
            TaskRunner.post(new TaskRunner.Task() {
                @Override
                public void execute() {
                    callback.onDone();
                }
            });
        }
    }

    /**
     * Create the UX API.
     * @return  the UX API
     */
    public UxApi getUxApi() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    /**
     * Create the appserver API.
     * @return  the appserver API
     */
    public AppServer getAppServerApi() {
        return null;
    }

    /**
     * Create the service modules.
     * @return  the list of service modules
     */
    public List<HttpStack> createModules() {
        // A new list is built on every call, in this order.
        List<HttpStack> modules = new ArrayList<>();
        modules.add(new HttpRequests());
        modules.add(new DefaultHttpStack());
        return modules;
    }

    /**
     * Create the player factory.
     * @return  the player factory
     */
    public PlayerFactory createFactory() {
        return new PlayerFactory();
    }

    /**
     * Create the transport.
     * @return  the transport
     */
    public Transport getTransport() {
        return null;
    }

    /**
     * Create the store.
     * @return  the store
     */
    public Store getStore() {
        return null;
    }

    /**
     * Handle login.
     * @param state         the last-known authentication state
     * @param accepted      whether the back end accepted the login
     * @param params        the user-provided login parameters
     * @param callback      the callback to notify upon completion, null if none
     * @param userData      the data object passed to the callback
     * @param errorData     the error data object passed to the callback
     * @return  the new authentication state
     */
    protected AuthService.AuthState handleLogin(AuthService.AuthState state, boolean accepted, Map<String,Object> params, AuthService.LoginResultCallback callback, Object userData, Object errorData) {
        AuthService.AuthState newState;
        // A login not accepted is reported through onFailure and the state becomes LOGGED_OUT. An
        // accepted one starts the session, onSuccess is called and the state becomes
        // LOGGED_IN.
        if(!accepted) {
            // Notify the callback.
            if(null != callback) {
                callback.onFailure(params, userData, errorData);
            }
            newState = AuthService.AuthState.LOGGED_OUT;
        } else {
            // Start.
            TaskRunner.runOnWorker(new TaskRunner.Task() {
                @Override
                public void execute() {
                    notifyInit();
                    notifyActivate();
                }
            });

            // Start the timer.
            setTimerRunning(true);

            // Notify the callback.
            if(null != callback) {
                callback.onSuccess(params, userData);
            }
            newState = AuthService.AuthState.LOGGED_IN;
        }

        return newState;
    }

    /**
     * Handle authentication failure.
     * @param callback the callback to notify upon completion.
     */
    protected void onAuthFailure(AuthService.AuthCallback callback) {
        // Stop the timer.
        setTimerRunning(false);

        // Deactivate.
        TaskRunner.runOnWorker(new TaskRunner.Task() {
            // As in pause, the timer is stopped and any running refresh has finished before
            // listeners deactivate.
            @Override
            public void execute() {
                notifyDeactivate();
            }
        });
    }

    /**
     * Handle the auth restore scenario.
     * @param callback the callback to notify upon completion.
     */
    protected void onAuthRestored(AuthService.AuthCallback callback) {
        TaskRunner.runOnWorker(new TaskRunner.Task() {
            @Override
            public void execute() {
                // Release first. LifecycleTask.release is ignored for tasks that are still active,
                // and activate below is ignored for them too. The directories and preferences are
                // wiped between release and activate.
                notifyRelease();
                BaseApplication.getInstance().recreateCacheDir();
                BaseApplication.getInstance().recreateConfigDir();
                BaseApplication.getInstance().recreateTempDir();
                BaseApplication.getInstance().resetPreferences(BaseApplication.getInstance());
                notifyActivate();
            }
        });
        // Called right after handing the task to TaskRunner, without waiting on it here.
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Start/stop the timer.
     * @param running   true to start, false to stop
     */
    protected void setTimerRunning(boolean running) {
        // Only one Timer exists at a time, and it is replaced or cleared only under lock.
        synchronized(lock) {
            if(running) {
                // Start a new timer.
                final TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        runRefreshTask();
                    }
                };
                // Timer.cancel does not interrupt a run already in progress; it only stops further
                // runs of that timer.
                if(null != timer) {
                    timer.cancel();
                    timer.purge();
                }
                timer = new Timer();
                timer.schedule(task, 0, REFRESH_PERIOD_MS);
            } else {
                // Stop the timer.
                if(null != timer) {
                    timer.cancel();
                    timer.purge();
                    // After this, any run that reaches the null check in runRefreshTask returns
                    // without refreshing.
                    timer = null;

                    // Wait for the associated refresh operation to complete.
                    if(refreshing) {
                        try {
                            lock.wait();
                        } catch(InterruptedException e) {
                            // On interrupt, the method returns without waiting any longer.
                            ErrorLogger.logException(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Run the timer task.
     */
    protected void runRefreshTask() {
        // Start refreshing (and bail if should stop).
        synchronized(lock) {
            if(null == timer) {
                return;
            }
            // Set under the same lock as the null check, so a stop that takes the lock after this
            // point knows to wait. doRefresh then runs outside the lock, so a stop can acquire it
            // meanwhile.
            refreshing = true;
        }

        // Refresh.
        doRefresh();

        // Finish.
        synchronized(lock) {
            refreshing = false;
            // Wakes a setTimerRunning(false) call waiting for this refresh.
            lock.notifyAll();
        }
    }

    /**
     * Do refresh.
     * @return  true if the refresh succeeded
     */
    protected boolean doRefresh() {
        // Notify that refresh is needed.
        notifyRefresh();
        // Always returns true here; runRefreshTask ignores the result.
        return true;
    }

    /**
     * Notify of SDK initialization.
     */
    protected void notifyInit() {
        // The list is iterated without locking, so it must not be modified while a notification is
        // running.
        for(Lifecycle listener : listeners) {
            listener.init();
        }
    }

    /**
     * Notify of SDK activation.
     */
    protected void notifyActivate() {
        for(Lifecycle listener : listeners) {
            listener.activate();
        }
    }

    /**
     * Notify of SDK pause.
     */
    protected void notifyPause() {
        for(Lifecycle listener : listeners) {
            listener.pause();
        }
    }

    /**
     * Notify of SDK resumption.
     */
    protected void notifyResume() {
        for(Lifecycle listener : listeners) {
            listener.resume();
        }
    }

    /**
     * Notify of SDK refresh.
     */
    protected void notifyRefresh() {
        for(Lifecycle listener : listeners) {
            listener.refresh();
        }
    }

    /**
     * Notify of SDK deactivation.
     */
    protected void notifyDeactivate() {
        for(Lifecycle listener : listeners) {
            listener.deactivate();
        }
    }

    /**
     * Notify of SDK release.
     */
    protected void notifyRelease() {
        for(Lifecycle listener : listeners) {
            listener.release();
        }
    }

    /**
     * Lifecycle management interface.
     */
    public interface Lifecycle {
        public void init();
        public void activate();
        public void deactivate();
        public void pause();
        public void resume();
        public void release();
        public void refresh();
    }

    /**
     * Lifecycle task.
     */
    public static abstract class LifecycleTask implements Lifecycle {
        /**
         * Guarded by this. running stops overlapping onRefresh calls. paused can be true only
         * while active is true: activate and deactivate clear it, and pause requires active.
         */
        protected boolean running = false;
        protected boolean active = false;
        protected boolean paused = false;

        /**
         * Initialize.
         */
        @Override
        public void init() {
            // No flag changes here. Calling init twice while inactive runs onInit twice.
            synchronized(this) {
                // Ignore if we're already active.
                if(active) {
                    return;
                }
            }

            // Prepare
            onInit();
        }

        /**
         * Activate.
         */
        @Override
        public void activate() {
            // The flags change inside the monitor while onActivate runs outside it, so of two
            // concurrent calls only one runs onActivate.
            synchronized(this) {
                // Ignore if we're already active.
                if(active) {
                    return;
                }

                // Mark active.
                active = true;
                paused = false;
            }

            // Activate
            onActivate();
        }

        /**
         * Deactivate.
         */
        @Override
        public void deactivate() {
            // Deactivating a paused task also clears paused.
            synchronized(this) {
                // Must have been (possibly paused) active.
                if(!active) {
                    return;
                }

                // Stop
                active = false;
                paused = false;
            }

            // Notify
            onDeactivate();
        }

        /**
         * Pause.
         */
        @Override
        public void pause() {
            synchronized(this) {
                // Ignore if inactive or already paused.
                if(!active || paused) {
                    return;
                }

                // Pause.
                paused = true;
            }

            // Notify.
            onPause();
        }

        /**
         * Resume.
         */
        @Override
        public void resume() {
            synchronized(this) {
                // Ignore if inactive or not paused.
                if(!active || !paused) {
                    return;
                }

                // Resume.
                paused = false;
            }

            // Notify.
            onResume();
        }

        /**
         * Release.
         */
        @Override
        public void release() {
            // Release runs only while inactive.
            synchronized(this) {
                // Ignore if we're active.
                if(active) {
                    return;
                }
            }

            // Release
            onRelease();
        }

        /**
         * Refresh.
         */
        @Override
        public void refresh() {
            // A paused but active task still refreshes. A refresh that arrives while one is
            // running is dropped, not queued.
            synchronized(this) {
                // Ignore if we're in the wrong state.
                if(!active) {
                    // Must have been (possibly paused) active.
                    return;
                }
                if(running) {
                    // Already running.
                    return;
                }

                // Mark running.
                running = true;
            }

            // Refresh
            onRefresh();

            // Mark complete.
            synchronized(this) {
                running = false;
            }
        }

        protected void forceDeactivate() {
            deactivate();
        }

        /* Deriving classes must override the below to perform actions
         * when invoked.
         */
        protected abstract void onInit();
        protected abstract void onActivate();
        protected abstract void onDeactivate();
        protected abstract void onPause();
        protected abstract void onResume();
        protected abstract void onRelease();
        protected abstract void onRefresh();
    }
}
