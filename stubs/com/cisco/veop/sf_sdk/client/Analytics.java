package com.cisco.veop.sf_sdk.client;

import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.network.http.NetworkRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Map;

/**
 * Plain stand-in of the analytics service: each event the app reports is recorded through the
 * logger at INFO level, under the tag "Analytics", as the event name and its details. Nothing
 * is sent anywhere.
 * <p>
 * Playback events take the playback type, channel and event as plain objects.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void onAppResumed() {
        record("onAppResumed");
    }

    public static void onAppPaused() {
        record("onAppPaused");
    }

    public static void trackScreen(String screen) {
        record("trackScreen", screen);
    }

    public static void trackPage(String page) {
        record("trackPage", page);
    }

    public static void trackException(Exception exception) {
        record("trackException", exception);
    }

    public static void logEvent(String type, String category, String action, String message) {
        record("logEvent", type, category, action, message);
    }

    public static void logPurchase(String key, Object event, Exception error) {
        record("logPurchase", key, event, error);
    }

    public static void logPlaybackState(Object type, Object channel, Object event, long position) {
        record("logPlaybackState", type, channel, event, position);
    }

    public static void reportStarted(Object type, Object channel, Object event, long position) {
        record("reportStarted", type, channel, event, position);
    }

    public static void reportPaused(Object type, Object channel, Object event, long position) {
        record("reportPaused", type, channel, event, position);
    }

    public static void reportResumed(Object type, Object channel, Object event, long position) {
        record("reportResumed", type, channel, event, position);
    }

    public static void reportBuffering(Object type, Object channel, Object event, long position) {
        record("reportBuffering", type, channel, event, position);
    }

    public static void reportBuffered(Object type, Object channel, Object event, long position) {
        record("reportBuffered", type, channel, event, position);
    }

    public static void reportCompleted(Object type, Object channel, Object event, long position) {
        record("reportCompleted", type, channel, event, position);
    }

    public static void reportError(Exception error) {
        record("reportError", error);
    }

    public static void reportPauseSensing(String host, int port, boolean shouldPause) {
        record("reportPauseSensing", host, port, shouldPause);
    }

    public static void trackResponse(NetworkRequest request, HttpURLConnection connection, int statusCode, Map<String, String> headers) {
        record("trackResponse", request.url, statusCode);
    }

    public static void trackFailure(NetworkRequest request, HttpURLConnection connection, IOException error) {
        record("trackFailure", request.url, error);
    }

    public static void reportHttpResponse(NetworkRequest request, HttpURLConnection connection, int statusCode, Map<String, String> headers) {
        record("reportHttpResponse", request.url, statusCode);
    }

    public static void reportHttpFailure(NetworkRequest request, HttpURLConnection connection, IOException error) {
        record("reportHttpFailure", request.url, error);
    }

    private static void record(String event, Object... details) {
        ErrorLogger.info(TAG, event + " " + Arrays.toString(details));
    }
}
