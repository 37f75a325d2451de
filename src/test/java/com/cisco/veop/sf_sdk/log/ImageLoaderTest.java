/*
 * Drives ImageLoader against a JDK HttpServer on loopback that serves one PNG, read from the app's
 * assets, at /poster.png. Other paths such as /missing.png match no context, and the server
 * answers 404. load hands each request a Recorder and waits up to ten seconds on its latch. The
 * test covers a network load, a failure, a memory hit after the server is stopped, a cached file
 * for a FileCallback, and an asset URL.
 */
package com.cisco.veop.sf_sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.net.NetManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ImageLoaderTest {
    /**
     * The same asset is served over HTTP and also loaded directly by its asset URL.
     */
    private static final String ASSET = "images/placeholder.png";

    private HttpServer server;
    private String baseUrl;

    @Before
    public void startServerAndLoader() throws IOException {
        final byte[] png;
        try (InputStream asset = BaseApplication.getInstance().getAssets().open(ASSET)) {
            png = asset.readAllBytes();
        }
        // Port 0 takes any free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/poster.png", exchange -> {
            // The length is sent up front so the body is a fixed-length response.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        // The real bound port is read back after start.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        ImageLoader.getInstance().startComponent();
    }

    @After
    public void stopLoader() {
        ImageLoader.getInstance().shutdown();
    }

    @Test
    public void loadsFromLoopbackAndAssetsCachesInMemoryThenOnDiskAndReportsFailures() throws Exception {
        Object fromNetwork = load(baseUrl + "/poster.png", new Recorder());
        assertTrue(fromNetwork instanceof Bitmap);
        assertEquals(160, ((Bitmap) fromNetwork).getWidth());
        // For a failed load the Recorder holds the exception passed to onImageFailed.
        assertTrue(load(baseUrl + "/missing.png", new Recorder()) instanceof IOException);

        // stop(0) closes at once, so every later load of this URL must be answered from a cache.
        server.stop(0);
        // assertSame needs the very same Bitmap object, which only a memory-cache hit can give.
        assertSame(fromNetwork, load(baseUrl + "/poster.png", new Recorder()));
        // A file callback skips the memory cache and gets the cached file.
        Object fromDisk = load(baseUrl + "/poster.png", new FileRecorder());
        assertTrue(((File) fromDisk).getPath().startsWith(NetManager.CACHE_DIR));

        Object fromAssets = load("file:///android_asset/" + ASSET, new Recorder());
        assertEquals(48, ((Bitmap) fromAssets).getHeight());
    }

    private static Object load(String url, Recorder recorder) throws InterruptedException {
        // Each call uses a new target object and zero width and height; load fails the test if no
        // callback comes within ten seconds.
        ImageLoader.getInstance().load(new Object(), url, 0, 0, recorder);
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        return recorder.result;
    }

    /**
     * Holds one callback result, a Bitmap or an exception. The field is volatile so the test
     * thread sees the write made on the callback thread.
     */
    private static class Recorder implements ImageLoader.ImageCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Object result;

        @Override
        public void onImageLoaded(Object target, String url, Bitmap bitmap) {
            result = bitmap;
            done.countDown();
        }

        @Override
        public void onImageFailed(Object target, String url, Exception error) {
            result = error;
            done.countDown();
        }
    }

    /**
     * Also implements FileCallback and stores the File in the same result field, so load can
     * return it.
     */
    private static class FileRecorder extends Recorder implements ImageLoader.FileCallback {
        @Override
        public void onFileLoaded(Object target, String url, File file) {
            result = file;
            done.countDown();
        }
    }
}
