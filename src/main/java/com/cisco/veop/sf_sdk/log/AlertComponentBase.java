package com.cisco.veop.sf_sdk.log;

/**
 * Base of the component that shows emergency alerts (EAS): a subclass shows each alert it is given
 * for the given time.
 */
public abstract class AlertComponentBase {

    protected abstract void showEmergencyAlert(String title, String description, long displayMilliseconds);
}
