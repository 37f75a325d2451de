package com.cisco.veop.sf_sdk.net;

import android.net.Uri;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.log.DefaultHttpStack;
import com.cisco.veop.sf_sdk.log.FileUtils;
import com.cisco.veop.sf_sdk.network.http.HttpStack;
import com.cisco.veop.sf_sdk.network.http.NetworkRequest;
import com.cisco.veop.sf_sdk.network.http.ResponseHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Download queue for images. Requests wait in priority order and run on two download threads.
 * An http(s) URL is downloaded to a temporary file, which the handler then loads; any other URL
 * (an asset, a resource or a file) is handed to the handler as it is.
 */
public class NetManager {
    /** The image cache directory. It ends with a separator, since file names are appended to it. */
    public static final String CACHE_DIR = BaseApplication.getInstance().getCacheDirPath() + File.separator + "images" + File.separator;

    private static NetManager instance = null;

    public enum Priority {
        UI_LOW,
        UI_HIGH
    }

    /** Handles one request; all calls come on a download thread. */
    public static abstract class RequestHandler {
        /**
         * Called first. Returns false when the result was already delivered from a cached file,
         * true when the request must still be loaded.
         */
        public abstract boolean tryFileCache(NetworkRequest request);

        public abstract void onRequestFailed(NetworkRequest request, IOException error);

        public abstract void onRequestCancelled(NetworkRequest request);

        /** Loads the result from a local URI: an asset, a resource or a (downloaded) file. */
        public abstract void loadUri(NetworkRequest request, Uri uri);
    }

    private final HttpStack stack = new DefaultHttpStack();
    private final AtomicLong sequence = new AtomicLong();
    private final ThreadPoolExecutor downloads = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());

    public static synchronized NetManager getInstance() {
        if (instance == null) {
            instance = new NetManager();
        }
        return instance;
    }

    private NetManager() {
        new File(CACHE_DIR).mkdirs();
        downloads.allowCoreThreadTimeOut(true);
    }

    /** Queues the request behind those of its priority already waiting. */
    public void enqueue(NetworkRequest request, Priority priority, RequestHandler handler) {
        downloads.execute(new Download(request, priority, sequence.incrementAndGet(), handler));
    }

    /** Queues the request ahead of those of its priority already waiting, so it runs next. */
    public void execute(NetworkRequest request, Priority priority, RequestHandler handler) {
        downloads.execute(new Download(request, priority, -sequence.incrementAndGet(), handler));
    }

    private class Download implements Runnable, Comparable<Download> {
        private final NetworkRequest request;
        private final Priority priority;
        private final long order;
        private final RequestHandler handler;

        Download(NetworkRequest request, Priority priority, long order, RequestHandler handler) {
            this.request = request;
            this.priority = priority;
            this.order = order;
            this.handler = handler;
        }

        /** Higher priority first; within a priority, lower order first. */
        @Override
        public int compareTo(Download other) {
            return priority != other.priority ? other.priority.compareTo(priority) : Long.compare(order, other.order);
        }

        @Override
        public void run() {
            if (request.isCancelled()) {
                handler.onRequestCancelled(request);
                return;
            }
            if (!handler.tryFileCache(request)) {
                return;
            }
            if (!stack.canHandle(request)) {
                handler.loadUri(request, request.url.startsWith("/") ? Uri.fromFile(new File(request.url)) : Uri.parse(request.url));
                return;
            }
            final File download = FileUtils.createTempFile();
            final IOException[] failure = {null};
            stack.newRequest().execute(request, new ResponseHandler() {
                @Override
                public void onResponse(NetworkRequest request, int statusCode, Map<String, String> headers, InputStream body) throws IOException {
                    if (statusCode / 100 != 2) {
                        throw new IOException("HTTP " + statusCode + " for " + request.url);
                    }
                    FileUtils.writeStreamToFile(body, download.getPath());
                }

                @Override
                public void onFailure(NetworkRequest request, IOException error) {
                    failure[0] = error;
                }
            });
            try {
                if (request.isCancelled()) {
                    handler.onRequestCancelled(request);
                } else if (failure[0] != null) {
                    handler.onRequestFailed(request, failure[0]);
                } else {
                    handler.loadUri(request, Uri.fromFile(download));
                }
            } finally {
                download.delete();
            }
        }
    }
}
