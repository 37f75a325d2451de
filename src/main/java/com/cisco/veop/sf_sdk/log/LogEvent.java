/*
 * Holds the fields of one log record in a mutable object meant for reuse. Every setter returns the
 * same event so calls can be chained, getters exist only for tag, level, message, the two error
 * parts and the exception, reset clears everything, and recycle hands the event to
 * ErrorLogger.releaseEvent.
 */
package com.cisco.veop.sf_sdk.log;

/**
 * One log record. ErrorLogger takes events from its pool, fills them through the fluent setters,
 * passes them to its listeners and then recycles them, so a listener must not keep an event.
 */
public class LogEvent {
    /**
     * 0 on a new event and after reset.
     */
    private int code;
    private String tag;
    private String transaction;
    private String message;
    private String errorCode;
    private String errorDescription;
    private ErrorLogger.LogLevel logLevel;
    private String deviceType;
    private String deviceClass;
    private String osName;
    private String userId;
    private String timestamp;
    /**
     * Holds an Exception, so an Error or other Throwable cannot be attached.
     */
    private Exception exception;

    public LogEvent setCode(int code) {
        this.code = code;
        return this;
    }

    public LogEvent setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public LogEvent setTransaction(String transaction) {
        this.transaction = transaction;
        return this;
    }

    public LogEvent setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Sets both parts at once; a null for either one clears that part.
     */
    public LogEvent setError(String errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        return this;
    }

    public LogEvent setLogLevel(ErrorLogger.LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public LogEvent setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public LogEvent setDeviceClass(String deviceClass) {
        this.deviceClass = deviceClass;
        return this;
    }

    public LogEvent setOsName(String osName) {
        this.osName = osName;
        return this;
    }

    public LogEvent setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public LogEvent setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public LogEvent setException(Exception exception) {
        this.exception = exception;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public ErrorLogger.LogLevel getLogLevel() {
        return logLevel;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Sets code back to 0 and every other field to null, so a reused event carries nothing from
     * its previous record.
     */
    public void reset() {
        code = 0;
        tag = transaction = message = errorCode = errorDescription = null;
        deviceType = deviceClass = osName = userId = timestamp = null;
        logLevel = null;
        exception = null;
    }

    /** Returns the event to ErrorLogger's pool; the event must not be used afterwards. */
    public void recycle() {
        // Once back in the pool the object can be filled for a later record, so a reference kept
        // after this call would see another record's fields.
        ErrorLogger.releaseEvent(this);
    }
}
