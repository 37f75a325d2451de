/*
 * Settings subclass that passes its two strings to the base settings and starts with a 10-minute
 * timeout and a 200 KB buffer.
 */
package com.cisco.veop.sf_sdk.client;

import com.cisco.veop.sf_sdk.appserver.AppServerSettings;

public class DefaultServerSettings extends AppServerSettings {

  /**
   * 10 * 60 * 1000 = 600,000 ms.
   */
  public final static long DEFAULT_TIMEOUT_MS = 10 * 60 * 1000;
  /**
   * 200 * 1024 = 204,800.
   */
  public final static long DEFAULT_BUFFER_SIZE = 200 * 1024;
  
  public DefaultServerSettings(final String devices, final String html) {
    super(devices, html);
    setBufferSize(DEFAULT_BUFFER_SIZE);
    setTimeoutMs(DEFAULT_TIMEOUT_MS);
  }
  
  public void applyDefaults() {
    resetTimeouts();
    resetBuffers();
  }
}
