package com.cisco.veop.sf_sdk.appserver.json;

import com.cisco.veop.sf_sdk.SessionManager;
import com.cisco.veop.sf_sdk.appserver.AppServerClient;
import com.cisco.veop.sf_sdk.appserver.AppServerSettings;
import com.cisco.veop.sf_sdk.client.SecureHttpClient;
import com.cisco.veop.sf_sdk.core.HttpClient;
import com.cisco.veop.sf_sdk.core.HttpTransport;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmStreamingSessionObject;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.IoUtils;
import com.cisco.veop.sf_sdk.log.JsonMapper;
import com.cisco.veop.sf_sdk.network.http.NetworkRequest;
import com.cisco.veop.sf_sdk.network.http.ResponseHandler;
import com.cisco.veop.sf_sdk.player.Playback;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * The app's client of the back end's streaming sessions: a session is opened for a playback
 * (POST sessions), kept alive while it plays (POST sessions/{id}/keepalive) and closed when it
 * stops (DELETE sessions/{id}). The calls block, so callers run them on a worker thread. The
 * RequestHeaderProvider adds its headers to each request.
 */
public class SessionService {

    private static final String LOG_TAG = "SessionService";

    /** Key of the back end's id of the session in the session object's extended parameters. */
    public static final String SESSION_ID = "STREAMING_SESSION_OBJECT_EXTENDED_PARAMS_SESSION_ID";

    private static SessionService instance = null;

    private final HttpClient httpClient = new SecureHttpClient(SessionManager.getInstance());

    /** The status and body of an answer. */
    private static final class Answer {
        int status;
        String body;
    }

    public static synchronized SessionService getInstance() {
        if (instance == null) {
            instance = new SessionService();
        }
        return instance;
    }

    /**
     * Opens a session for a playback of the type: of the channel for LINEAR, of the event
     * otherwise. The session carries the URL to play and the back end's extended parameters
     * (capture times, trick-mode restrictions). A refusal is thrown as the back end's
     * ServerException, though undeclared, for the playback to report it.
     */
    @SneakyThrows
    public DmStreamingSessionObject getStreamingSession(Playback.Type type, DmChannel channel, DmEvent event) {
        ObjectNode body = JsonMapper.getObjectMapper().createObjectNode();
        body.put("type", type.name());
        body.put("channelId", channel != null ? channel.id : null);
        body.put("eventId", event != null ? event.id : null);
        Answer answer = send("POST", "sessions", body.toString(), RequestHeaderProvider.RequestType.CREATE_STREAMING_SESSION_OBJECT);
        if (answer.status >= 400) {
            throw new AppServerClient.ServerException(errorCode(answer));
        }
        JsonNode json = JsonMapper.getObjectMapper().readTree(answer.body);
        DmStreamingSessionObject session = new DmStreamingSessionObject();
        session.setSessionPlaybackUrl(json.path("playbackUrl").asText(null));
        session.extendedParams.put(SESSION_ID, json.path("sessionId").asText());
        Iterator<Map.Entry<String, JsonNode>> params = json.path("extendedParams").fields();
        while (params.hasNext()) {
            Map.Entry<String, JsonNode> param = params.next();
            session.extendedParams.put(param.getKey(), value(param.getValue()));
        }
        return session;
    }

    /**
     * Keeps the session alive; its VQAN report, if any, goes along. A refusal is thrown as an
     * ErrorResponse with the back end's error body.
     */
    public void keepAliveSession(DmStreamingSessionObject session) throws Exception {
        ObjectNode body = JsonMapper.getObjectMapper().createObjectNode();
        Serializable report = session.extendedParams.get("VQAN_REPORT_PARAMETER");
        if (report != null) {
            body.set("vqanReport", JsonMapper.getObjectMapper().valueToTree(report));
        }
        Answer answer = send("POST", "sessions/" + session.extendedParams.get(SESSION_ID) + "/keepalive", body.toString(),
                RequestHeaderProvider.RequestType.KEEP_ALIVE_STREAMING_SESSION_OBJECT);
        if (answer.status >= 400) {
            throw new HttpTransport.ErrorResponse(answer.body);
        }
    }

    /**
     * Closes the session; a failure is only logged, since the back end ends an abandoned session
     * by itself.
     */
    public void closeSession(DmStreamingSessionObject session) {
        try {
            Answer answer = send("DELETE", "sessions/" + session.extendedParams.get(SESSION_ID), null,
                    RequestHeaderProvider.RequestType.CLOSE_STREAMING_SESSION_OBJECT);
            if (answer.status >= 400) {
                ErrorLogger.warning(LOG_TAG, "closing the session: " + answer.status + " " + answer.body);
            }
        } catch (IOException e) {
            ErrorLogger.logException(e);
        }
    }

    private Answer send(String method, String path, String body, RequestHeaderProvider.RequestType type) throws IOException {
        AppServerSettings settings = AppServer.getInstance().getSettings();
        NetworkRequest request = NetworkRequest.create(settings.getServerUrl() + path);
        request.method = method;
        request.body = body;
        request.timeoutMs = (int) settings.getTimeoutMs();
        request.headers.put("Accept", "application/json");
        if (body != null) {
            request.headers.put("Content-Type", "application/json");
        }
        Map<String, String> headers = RequestHeaderProvider.getInstance().buildHeaders(type, null);
        if (headers != null) {
            request.headers.putAll(headers);
        }
        final Answer answer = new Answer();
        final IOException[] failure = new IOException[1];
        httpClient.execute(request, new ResponseHandler() {
            @Override
            public void onResponse(NetworkRequest request, int statusCode, Map<String, String> headers, InputStream stream) {
                answer.status = statusCode;
                answer.body = stream != null ? IoUtils.readString(stream) : "";
            }

            @Override
            public void onFailure(NetworkRequest request, IOException error) {
                failure[0] = error;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return answer;
    }

    /** The error code of an error body {"errorResponse":{"errorCode":"..."}}; the status without one. */
    private static String errorCode(Answer answer) {
        try {
            return JsonMapper.getObjectMapper().readTree(answer.body).path("errorResponse").path("errorCode").asText(String.valueOf(answer.status));
        } catch (IOException | RuntimeException e) {
            return String.valueOf(answer.status);
        }
    }

    /** An extended parameter as the session object keeps it: Boolean, Long, String or a list of strings. */
    private static Serializable value(JsonNode node) {
        if (node.isBoolean()) {
            return node.booleanValue();
        } else if (node.isIntegralNumber()) {
            return node.longValue();
        } else if (node.isArray()) {
            ArrayList<String> list = new ArrayList<String>();
            for (JsonNode item : node) {
                list.add(item.asText());
            }
            return list;
        }
        return node.asText();
    }
}
