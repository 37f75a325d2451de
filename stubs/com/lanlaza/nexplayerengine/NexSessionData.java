/*
 * Stand-in for HLS session data of the outside player SDK (com.lanlaza.nexplayerengine); the app
 * only names the type.
 */
package com.lanlaza.nexplayerengine;

public class NexSessionData {
}
