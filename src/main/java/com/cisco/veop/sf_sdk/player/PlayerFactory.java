package com.cisco.veop.sf_sdk.player;

/**
 * Creates the media player of a session (see SessionManager.createFactory).
 */
public class PlayerFactory {
}
