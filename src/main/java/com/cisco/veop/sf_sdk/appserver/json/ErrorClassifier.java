package com.cisco.veop.sf_sdk.appserver.json;

import com.cisco.veop.sf_sdk.appserver.AppServerClient;

/**
 * Tells what a refusal of the back end means, from its error code: the back end's own codes for
 * the network and location rules, and HTTP status codes for the rest.
 */
public class ErrorClassifier {

    public enum ErrorKind {
        UNKNOWN,
        CONTENT_NOT_PLAYABLE,
        OFF_NETWORK_ERROR,
        GEO_LOCATION_ERROR,
        CONCURENCY_LIMIT_EXCEEDED,
        HOT_SPOT_ERROR,
        NETWORK_TYPE_ERROR,
        PROXY_OR_VPN_ERROR,
        NOT_ENTITLED,
        DEVICE_NOT_FOUND,
        CONTENT_NOT_FOUND,
        OUT_OF_HOME_ERROR,
        OUT_OF_CITY_ERROR
    }

    public static ErrorKind classify(AppServerClient.ServerException exception) {
        String code = exception.errorCode == null ? "" : exception.errorCode;
        switch (code) {
            case "3001":
                return ErrorKind.OFF_NETWORK_ERROR;
            case "3002":
                return ErrorKind.HOT_SPOT_ERROR;
            case "3003":
                return ErrorKind.NETWORK_TYPE_ERROR;
            case "3005":
                return ErrorKind.OUT_OF_HOME_ERROR;
            case "3006":
                return ErrorKind.OUT_OF_CITY_ERROR;
            case "601":
                return ErrorKind.PROXY_OR_VPN_ERROR;
            case "602":
                return ErrorKind.GEO_LOCATION_ERROR;
            // The request is not one the content can be played with.
            case "400":
                return ErrorKind.CONTENT_NOT_PLAYABLE;
            // The device is not known to the account.
            case "401":
                return ErrorKind.DEVICE_NOT_FOUND;
            // Unpaid, or not part of the subscription.
            case "402":
            case "403":
                return ErrorKind.NOT_ENTITLED;
            case "404":
                return ErrorKind.CONTENT_NOT_FOUND;
            // Too many streams at the same time.
            case "409":
                return ErrorKind.CONCURENCY_LIMIT_EXCEEDED;
            default:
                return ErrorKind.UNKNOWN;
        }
    }
}
