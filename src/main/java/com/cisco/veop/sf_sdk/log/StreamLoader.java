package com.cisco.veop.sf_sdk.log;

import android.net.Uri;
import android.text.TextUtils;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.network.http.HttpStack;
import com.cisco.veop.sf_sdk.network.http.NetworkRequest;
import com.cisco.veop.sf_sdk.network.http.ResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Fetches the body of an http(s) URL on a worker thread, and resolves the app's resource ids.
 */
public class StreamLoader {
    private static final HttpStack stack = new DefaultHttpStack();

    /** Receives the body of a load, or why it failed. Called on a worker thread. */
    public interface StreamCallback {
        void onStream(InputStream stream);

        void onError(Exception error);
    }

    /**
     * @param body a request body; when not null the request is a POST
     */
    public static void load(String url, String body, final StreamCallback callback) {
        final NetworkRequest request = NetworkRequest.create(url);
        request.body = body;
        TaskRunner.runOnWorker(new TaskRunner.Task() {
            @Override
            public void execute() {
                if (!stack.canHandle(request)) {
                    callback.onError(new IOException("not an http(s) url: " + request.url));
                    return;
                }
                stack.newRequest().execute(request, new ResponseHandler() {
                    @Override
                    public void onResponse(NetworkRequest request, int statusCode, Map<String, String> headers, InputStream body) throws IOException {
                        if (statusCode / 100 != 2) {
                            throw new IOException("HTTP " + statusCode + " for " + request.url);
                        }
                        callback.onStream(body);
                    }

                    @Override
                    public void onFailure(NetworkRequest request, IOException error) {
                        callback.onError(error);
                    }
                });
            }
        });
    }

    /**
     * The resource id of an "android.resource://package/id" or
     * "android.resource://package/type/name" URI; 0 when there is none.
     */
    public static int resourceId(String uri) {
        Uri parsed = Uri.parse(uri);
        List<String> segments = parsed.getPathSegments();
        if (segments.size() == 1 && TextUtils.isDigitsOnly(segments.get(0))) {
            return Integer.parseInt(segments.get(0));
        }
        if (segments.size() == 2) {
            return BaseApplication.getInstance().getResources().getIdentifier(segments.get(1), segments.get(0), parsed.getAuthority());
        }
        return 0;
    }

    /** The id of the app's resource of the given type ("drawable") and name; 0 when missing. */
    public static int getResourceId(String name, String type) {
        BaseApplication application = BaseApplication.getInstance();
        return application.getResources().getIdentifier(name, type, application.getPackageName());
    }
}
