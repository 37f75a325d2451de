package com.cisco.veop.sf_sdk.appserver;

/**
 * Where the back end is and how to talk to it: the base URL of its API, the base URL of its
 * documents, the timeout of a request and the size of the buffer its answers are read through.
 */
public class AppServerSettings {
    private final String serverUrl;
    private final String documentsUrl;
    private long timeoutMs = 0;
    private long bufferSize = 0;

    /**
     * @param serverUrl the base URL of the API, ending with "/"
     * @param documentsUrl the base URL of the documents, ending with "/"
     */
    public AppServerSettings(String serverUrl, String documentsUrl) {
        this.serverUrl = serverUrl;
        this.documentsUrl = documentsUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getDocumentsUrl() {
        return documentsUrl;
    }

    /** The timeout of a request in ms; 0 means the platform's default. */
    public long getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /** The size in bytes of the buffer answers are read through; 0 means the platform's default. */
    public long getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(long bufferSize) {
        this.bufferSize = bufferSize;
    }

    /** Goes back to the platform's default timeout. */
    public void resetTimeouts() {
        timeoutMs = 0;
    }

    /** Goes back to the platform's default buffer size. */
    public void resetBuffers() {
        bufferSize = 0;
    }
}
