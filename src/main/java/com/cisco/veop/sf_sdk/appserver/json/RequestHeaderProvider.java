package com.cisco.veop.sf_sdk.appserver.json;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds headers to the requests of the streaming sessions. The app installs its provider with
 * setInstance; this base sends, with each keep-alive, the position at which to resume the content
 * later (resumePosition, in seconds, when there is one).
 */
public class RequestHeaderProvider {

    public enum RequestType {
        CREATE_STREAMING_SESSION_OBJECT,
        KEEP_ALIVE_STREAMING_SESSION_OBJECT,
        CLOSE_STREAMING_SESSION_OBJECT
    }

    private static final String RESUME_POSITION_HEADER = "x-cisco-resume-position";

    private static RequestHeaderProvider instance = new RequestHeaderProvider();

    /** Seconds into the content at which to resume it; 0 for none. */
    protected long resumePosition = 0;

    public static RequestHeaderProvider getInstance() {
        return instance;
    }

    public static void setInstance(RequestHeaderProvider provider) {
        instance = provider;
    }

    /**
     * The headers of a request of the given type, added to those given (which are not changed);
     * null when there are none.
     */
    protected Map<String, String> buildHeaders(RequestType requestType, Map<String, String> headers) {
        if (requestType != RequestType.KEEP_ALIVE_STREAMING_SESSION_OBJECT || resumePosition <= 0) {
            return headers;
        }
        Map<String, String> withPosition = headers != null ? new HashMap<String, String>(headers) : new HashMap<String, String>();
        withPosition.put(RESUME_POSITION_HEADER, String.valueOf(resumePosition));
        return withPosition;
    }
}
