package com.cisco.veop.sf_sdk.appserver.ux_api;

/**
 * The back end's UX API, as a session manager may offer it (the app uses none).
 */
public interface UxApi {
}
