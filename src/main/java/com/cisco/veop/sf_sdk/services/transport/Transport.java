package com.cisco.veop.sf_sdk.services.transport;

/**
 * A transport service, as a session manager may offer it (the app uses none).
 */
public interface Transport {
}
