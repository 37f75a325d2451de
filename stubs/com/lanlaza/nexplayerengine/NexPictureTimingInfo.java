/*
 * Stand-in for picture timing information of the outside player SDK
 * (com.lanlaza.nexplayerengine); the app only names the type.
 */
package com.lanlaza.nexplayerengine;

public class NexPictureTimingInfo {
}
