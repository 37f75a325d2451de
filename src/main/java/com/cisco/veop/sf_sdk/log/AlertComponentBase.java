package com.cisco.veop.sf_sdk.log;

/**
 * Base of the component that shows the emergency alerts the operator broadcasts.
 */
public abstract class AlertComponentBase {
    /**
     * Shows an alert for its display time.
     */
    protected abstract void showEmergencyAlert(String title, String description, long displayMilliseconds);
}
