package com.cisco.veop.sf_sdk.services.store;

/**
 * A store service, as a session manager may offer it (the app uses none).
 */
public interface Store {
}
