package com.cisco.veop.sf_sdk.log;

import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *
 * The ErrorLogger class records log events and passes them to the registered listeners. It allows the developer to
 * configure static information such as the device type, which is attached to every event.
 *
 *
 * The ErrorLogger is responsible for recording error levels and triggering listeners within the application. A listener
 * may be any class that implements the LogListener interface, and listeners can be added by the application using
 * {@link #addListener(com.cisco.veop.sf_sdk.log.ErrorLogger.LogListener) addListener}.
 *
 */
public class ErrorLogger
{
    /*
     * Error reporting settings
     */
    private static final String DEFAULT_DEVICE_TYPE = "MOBILE";
    private static final String DEFAULT_OS = "ANDROID";
    private static final String DEFAULT_DEVICE = "MOBILE";
    private static final String DEFAULT_VERSION = "0";
    private static final String EXCEPTION_TAG = "ExceptionStackTrace";

    /*
     * Application Information
     */
    private static String deviceType = DEFAULT_DEVICE_TYPE;
    private static String deviceClass = DEFAULT_DEVICE;
    private static String osName = DEFAULT_OS;
    private static String userId = DEFAULT_VERSION;
    private static LogLevel logLevel = LogLevel.VERBOSE;

    private static DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    private static List<LogListener> listeners = new ArrayList<LogListener>();

    /**
     * Writes the events that pass the level to logcat. It is registered from the start, so log
     * output can be read without any set-up.
     */
    private static final LogListener logcatListener = new NamedLogListener("logcat")
    {
        @Override
        public void onEvent(LogEvent event)
        {
            Log.println(toLogcatPriority(event.getLogLevel()), truncateTag(event.getTag()), describe(event));
        }

        @Override
        public void onErrorEvent(LogEvent event)
        {
            Log.println(Log.ERROR, truncateTag(event.getTag()), describe(event) + "\n" + Log.getStackTraceString(event.getException()));
        }

        @Override
        public void flush()
        {
        }
    };

    static
    {
        listeners.add(logcatListener);
    }

    /**
     * The pool stays unbounded until setBounded(true), so a maxSize of 10 caps nothing before
     * that. An empty pool creates 10 events at once.
     */
    protected static ObjectPool<LogEvent> eventPool = new ObjectPool<LogEvent>(10, 10, new ObjectPool.Factory<LogEvent>()
    {

        @Override
        public LogEvent create()
        {
            return new LogEvent();
        }
    });

    public static LogEvent newEvent(int code, String tag, String transaction, String message)
    {
        // The event comes from the pool and may be a reused instance. Passing it to a dispatch
        // method recycles it.
        return eventPool.obtain().setCode(code).setTag(tag).setTransaction(transaction).setMessage(message);

    }

    public static void releaseEvent(LogEvent event)
    {
        // Reset precedes release, so the event never sits in the pool in its unreset state.
        event.reset();
        eventPool.release(event);
    }

    public static void setUserId(String id)
    {
        // A null or empty id falls back to "0", so userId is never null or empty after this call.
        id = TextUtils.isEmpty(id) ? DEFAULT_VERSION : id;
        userId = id;

    }

    public static void setDeviceType(String deviceModel)
    {
        deviceType = deviceModel;
    }

    public static void setLogLevel(LogLevel logLevel)
    {
        ErrorLogger.logLevel = logLevel;
    }

    public static LogLevel getLogLevel()
    {
        return logLevel;
    }

    public static synchronized void addListener(LogListener listener)
    {
        listeners.add(listener);
    }

    public static synchronized void removeListener(LogListener listener)
    {
        listeners.remove(listener);
        // Flush runs after removal. Dispatch holds the same class lock, so once this returns the
        // listener receives no further events.
        listener.flush();
    }

    public static synchronized List<LogListener> getListeners()
    {
        // This returns a copy, so callers may iterate it while listeners are added or removed.
        return new ArrayList<LogListener>(listeners);
    }

    public static synchronized void removeAllListeners()
    {
        // Every listener is flushed before the list is emptied.
        for (final LogListener listener : listeners)
        {
            listener.flush();
        }
        listeners.clear();
    }

    /**
     * Used to define the different logger levels. Application can set the level to one of the options or to
     * {@link com.cisco.veop.sf_sdk.log.ErrorLogger.LogLevel#VERBOSE VERBOSE} if they want all available logs.
     *
     * This value can be set using the {@link #setLogLevel} method.
     *
     * To obtain the value, see {@link #getLogLevel() getLogLevel}
     *
     */
    public enum LogLevel
    {
        /** Denotes log information related to error scenarios */
        ERROR,
        /** Denotes log information related to warning scenarios */
        WARNING,
        /** Denotes log information related to information scenarios */
        INFO,
        /** Denotes log information related debug scenarios */
        DEBUG,
        /** Denotes log information related to verbose scenarios */
        VERBOSE;
    }

    /**
     * Used to receive the log events of the SDK. Any object that needs SDK logging should use an implementation of
     * this interface and register it by calling
     * {@link #addListener(com.cisco.veop.sf_sdk.log.ErrorLogger.LogListener) addListener}
     *
     */
    public static interface LogListener
    {
        /**
         * Called by SDK to indicate a log entry
         *
         * @param event
         *            Information about the logged line
         */
        public void onEvent(LogEvent event);

        /**
         * Called by SDK to indicate a logged exception
         *
         * @param event
         *            Information about the logged exception
         */
        public void onErrorEvent(LogEvent event);

        /**
         * Called by the SDK when the listener is removed
         */
        public void flush();

        /**
         * @return A tag that names the log listener
         */
        public String getTag();

    }

    /**
     * A {@link com.cisco.veop.sf_sdk.log.ErrorLogger.LogListener} implementation that is named by a tag given at
     * construction time.
     */
    public static abstract class NamedLogListener implements LogListener
    {
        private final String tag;

        /**
         * @param tag
         *            A tag that names the log listener
         */
        public NamedLogListener(String tag)
        {
            this.tag = tag;
        }

        /**
         * @return A tag that names the log listener
         */
        @Override
        public String getTag()
        {
            return tag;
        }
    }

    public static synchronized void verbose(String tag, String message)
    {
        verbose(tag, "", "", message);
    }

    public static synchronized void verbose(String tag, String context, String transaction, String message)
    {
        // A null or empty context leaves the message unchanged; otherwise the context is prefixed.
        // For example, context "Player" and message "stalled" give "Player: stalled".
        message = (context == null || context.equals("")) ? message : context + ": " + message;
        dispatchVerbose(newEvent(1, tag, transaction, message));
    }

    public static synchronized void dispatchVerbose(LogEvent event)
    {
        // A null event is ignored. Any level set earlier is overwritten with VERBOSE.
        if (event != null)
        {
            event.setLogLevel(LogLevel.VERBOSE);
            sendEvent(event);
        }
    }

    public static synchronized void debug(String tag, String message)
    {
        debug(tag, "", "", message);
    }

    public static synchronized void debug(String tag, String context, String transaction, String message)
    {
        message = (context == null || context.equals("")) ? message : context + ": " + message;

        dispatchDebug(newEvent(1, tag, transaction, message));
    }

    public static synchronized void dispatchDebug(LogEvent event)
    {
        if (event != null)
        {
            event.setLogLevel(LogLevel.DEBUG);
            sendEvent(event);
        }
    }

    public static synchronized void info(String tag, String message)
    {
        info(tag, "", "", message);
    }

    public static synchronized void info(String tag, String context, String transaction, String message)
    {
        message = (context == null || context.equals("")) ? message : context + ": " + message;
        dispatchInfo(newEvent(1, tag, transaction, message));
    }

    public static synchronized void dispatchInfo(LogEvent event)
    {
        if (event != null)
        {
            event.setLogLevel(LogLevel.INFO);
            sendEvent(event);
        }
    }

    public static synchronized void warning(String tag, String message)
    {
        warning(tag, "", "", message);
    }

    public static synchronized void warning(String tag, String context, String transaction, String message)
    {
        message = (context == null || context.equals("")) ? message : context + ": " + message;
        dispatchWarning(newEvent(1, tag, transaction, message));

    }

    public static synchronized void dispatchWarning(LogEvent event)
    {
        if (event != null)
        {
            event.setLogLevel(LogLevel.WARNING);
            sendEvent(event);
        }
    }

    public static synchronized void errorDetailed(String tag, String context, String transaction, String errorCode, String errorDescription, String message)
    {
        message = (context == null || context.equals("")) ? message : context + ": " + message;

        dispatchError(newEvent(4, tag, transaction, message).setError(errorCode, errorDescription));
    }

    public static synchronized void dispatchError(LogEvent event)
    {
        if (event != null)
        {
            event.setLogLevel(LogLevel.ERROR);
            sendEvent(event);
        }
    }

    public static synchronized void logException(Exception exception)
    {
        logException(EXCEPTION_TAG, "", "", exception);
    }

    public static synchronized void logException(String tag, String message, String transaction, Exception exception)
    {
        // The trace is printed before dispatch, so it appears even with no listeners registered.
        exception.printStackTrace();
        // ERROR passes every level setting, so exceptions always reach each listener's
        // onErrorEvent, never onEvent.
        sendErrorEvent(newEvent(4, tag, transaction, message).setLogLevel(LogLevel.ERROR).setDeviceType(deviceType).setException(exception));
    }

    private static boolean isLoggable(String tag, LogLevel level)
    {
        // A level passes when its ordinal is at or below the configured one. With INFO set, ERROR
        // (0), WARNING (1) and INFO (2) pass, while DEBUG (3) and VERBOSE (4) are dropped. ERROR
        // passes under every setting.
        return level.ordinal() <= logLevel.ordinal();
    }

    private static String currentTimestamp()
    {
        // SimpleDateFormat keeps mutable state between calls. This is reached only through
        // synchronized static methods, so two calls never overlap.
        return timestampFormat.format(new Date(Clock.getInstance().now()));
    }

    private static void sendEvent(LogEvent event)
    {
        if (event == null || !isLoggable(event.getTag(), event.getLogLevel()))
        {
            return;
        }

        // The static settings are read at dispatch time, so a later setDeviceType or setUserId
        // affects only events sent after it.
        event.setTimestamp(currentTimestamp()).setDeviceType(deviceType).setDeviceClass(deviceClass).setOsName(osName).setUserId(userId);

        // This loop walks a copy of the list, so a listener that calls addListener or
        // removeListener from onEvent does not change the list being walked.
        for (final LogListener listener : new ArrayList<LogListener>(listeners))
        {
            listener.onEvent(event);
        }
        // This runs only after every listener has returned, so a listener must copy anything it
        // keeps from the event rather than hold the reference.
        event.recycle();
    }

    private static void sendErrorEvent(LogEvent event)
    {
        if (event == null || !isLoggable(event.getTag(), event.getLogLevel()))
        {
            return;
        }

        event.setTimestamp(currentTimestamp()).setDeviceType(deviceType).setDeviceClass(deviceClass).setOsName(osName).setUserId(userId);

        for (final LogListener listener : new ArrayList<LogListener>(listeners))
        {
            listener.onErrorEvent(event);
        }
        event.recycle();
    }

    private static int toLogcatPriority(LogLevel level)
    {
        switch (level)
        {
            case ERROR:
                return Log.ERROR;
            case WARNING:
                return Log.WARN;
            case INFO:
                return Log.INFO;
            case DEBUG:
                return Log.DEBUG;
            default:
                return Log.VERBOSE;
        }
    }

    // the message, followed by the error code and description when the event has them
    private static String describe(LogEvent event)
    {
        String text = String.valueOf(event.getMessage());
        return event.getErrorCode() == null && event.getErrorDescription() == null ? text : text + " [" + event.getErrorCode() + ": " + event.getErrorDescription() + "]";
    }

    // cuts a tag to at most 23 characters
    private static String truncateTag(String tag)
    {
        final int length = Math.min(tag.length(), 23);
        return tag.substring(0, length);
    }
}
