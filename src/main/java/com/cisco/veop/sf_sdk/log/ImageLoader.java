package com.cisco.veop.sf_sdk.log;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.net.NetManager;
import com.cisco.veop.sf_sdk.network.http.NetworkRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Class to fetch and load image files into a cache, and return a {@link Bitmap}.
 */
public class ImageLoader extends ComponentBase
{
    /********************************************************************************************************/
    /************************* MEMBERS *******************/
    /********************************************************************************************************/

    private static final String TAG                         = "ImageLoader";
    private static final boolean DEBUG                      = true;

    /** Default number of "load" threads for fetching images from the filesystem or network */
    private static final int DEFAULT_THREADS                = 1;

    /** Default sample size */
    private static final int DEFAULT_SAMPLE_SIZE            = 1;

    /** Default quality */
    private static final int DEFAULT_QUALITY                = 70;

    /** Default cache directory */
    private static final String DEFAULT_DIR                 = NetManager.CACHE_DIR;

    /** Supported Jpeg Extensions */
    public static final String FORMAT_JPG                  = "jpg";

    /** Supported Jpeg Extensions */
    public static final String FORMAT_JPEG                  = "jpeg";

    /** Supported Png Extensions */
    public static final String FORMAT_PNG                   = "png";

    /** Supported Png Mime Type */
    public static final String MIME_PNG                     = "image/png";

    /** Supported Jfif Mime Type */
    public static final String MIME_JPG                     = "image/jpg";

    /** Supported Jpeg Mime Type */
    public static final String MIME_JPEG                    = "image/jpeg";

    /** Singleton instance */
    private static ImageLoader INSTANCE                      = null;

    /** Paused */
    private boolean paused                                   = false;

    /** Flag to enable/disable images scaling */
    private boolean scaleEnabled                             = true;

    /** The image quality for compression */
    private int quality                                      = DEFAULT_QUALITY;

    /** Number of loading threads */
    private int loaderThreads                                = DEFAULT_THREADS;

    /** Number of decode threads */
    private int decodeThreads                                = DEFAULT_THREADS;

    /** Cache directory */
    private String cacheDirectory                            = DEFAULT_DIR;

    /** Load executor */
    private ThreadPoolExecutor loaderExecutor                = null;

    /** Decode executor */
    private ThreadPoolExecutor decodeExecutor                = null;

    /** Lock object for executors */
    private final Object executorLock                        = new Object();

    /** Pause lock object */
    private final Object pauseLock                           = new Object();

    /** Map of pending requests by target */
    private final Map<Object, Object> pendingRequests         = new HashMap<>();

    /** Pool of task block objects */
    private final ObjectPool<LoadTask> taskPool              = new ObjectPool<>(DEFAULT_THREADS, DEFAULT_THREADS,
            new ObjectPool.Factory()
            {
                @Override
                public Object create()
                {
                    return new LoadTask();
                }
            });

    /********************************************************************************************************/
    /************************* PUBLIC METHODS *******************/
    /********************************************************************************************************/

    /**
     * Sets the instance.
     *
     * @param instance the new instance
     */
    public static void setInstance(ImageLoader instance)
    {
        // Shuts down the previous instance before replacing it, including one created by
        // getInstance.
        if (INSTANCE != null)
        {
            INSTANCE.shutdown();
        }
        INSTANCE = instance;
    }

    /**
     * Returns the singleton instance, creating it if needed.
     *
     * @return singleton instance of ImageLoader
     */
    public static synchronized ImageLoader getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new ImageLoader();
        }
        return INSTANCE;
    }

    /**
     * Indicates if the given mime type indicates a supported image file.
     * Currently, only 'image/png', 'image/jpg' and 'image/jpeg' files are supported.
     *
     * @param mimeType the mime type
     * @return <em>true</em> if supported, <em>false</em> if not
     */
    public static boolean isSupportedMimeType(String mimeType)
    {
        // Exact, case-sensitive match; null gives false.
        return TextUtils.equals(mimeType, MIME_PNG)
            || TextUtils.equals(mimeType, MIME_JPG)
            || TextUtils.equals(mimeType, MIME_JPEG);
    }

    /**
     * Returns the format of an image give file extension.
     *
     * @param fname The file name
     * @return The extension either, "jpg" or "png", default is png
     */
    public static String getFormat(String fname)
    {
        String path = !TextUtils.isEmpty(fname) ? fname.toLowerCase() : "";
        // Only the suffix is tested, with no dot required, and a query string after the name hides
        // it. Both jpg and jpeg map to "jpg"; null, empty or anything else gives "png".
        return (path.endsWith(FORMAT_JPG) || path.endsWith(FORMAT_JPEG) ? FORMAT_JPG : FORMAT_PNG);
    }

    /**
     * Sets the number of loader threads, and the number of threads
     * to use for decoding.
     *
     * @param loaders the number of loader threads
     * @param decoders the number of decode threads
     */
    public void setThreadCounts(int loaders, int decoders)
    {
        // Read only by start(), so new counts take effect with the executors created at the next
        // start().
        loaderThreads = loaders;
        decodeThreads = decoders;
    }

    /**
     * Load the given either from memory, the file cache,
     * or from a url or assets/resources. Once fetched and decoded,
     * the cache is populated and the image is loaded into the
     * {@link Bitmap} and delivered to callback implementation.
     *
     * @param target the target object to associate the request with
     * @param url the file path, can be a http url
     * @param cb the image callback
     */
    public void load(final Object target, final String url, final int width, final int height, final ImageCallback cb)
    {
        // do nothing with bad params
        if (target == null || cb == null)
        {
            return;
        }

        // create the runnable
        final Runnable loadRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // remove the runnable (cannot process if already removed)
                if (!removePending(target, this))
                {
                    return;
                }

                // if no url provided, notify and exit now
                if (TextUtils.isEmpty(url))
                {
                    cb.onImageFailed(target, url, new IOException("no url provided"));
                    return;
                }

                // wait if the loader is paused
                synchronized (pauseLock)
                {
                    // Blocks this worker until resume() calls notifyAll. An interrupt is only
                    // logged, and the worker waits again while still paused.
                    while (paused)
                    {
                        try
                        {
                            pauseLock.wait();
                        }
                        catch (Exception e)
                        {
                            ErrorLogger.logException(e);
                        }
                    }
                }

                // generate the cache file path
                final String cachePath = buildCachePath(url, width, height);

                // skip loading from memory if a file callback provided
                if (!(cb instanceof FileCallback))
                {
                    // first, try to load it from the memory cache
                    MemoryCache mc = MemoryCache.getInstance();
                    Bitmap bitmap = (mc != null) ? mc.get(cachePath) : null;

                    // if found, then load it and return now
                    if (bitmap != null)
                    {
                        cb.onImageLoaded(target, url, bitmap);
                        return;
                    }
                }

                // At this point, no bitmap cached, check local device storage
                final File file = new File(cachePath);

                // if it exists, continue with file loading
                if (file.exists())
                {
                    // decode the file and optionally populate the cache
                    final Runnable fileRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // remove the runnable (cannot process if already removed)
                            if (!removePending(target, this))
                            {
                                return;
                            }

                            // wait if the loader is paused
                            synchronized (pauseLock)
                            {
                                while (paused)
                                {
                                    try
                                    {
                                        pauseLock.wait();
                                    }
                                    catch (Exception e)
                                    {
                                        ErrorLogger.logException(e);
                                    }
                                }
                            }

                            if (cb instanceof ImageLoader.FileCallback)
                            {
                                ((ImageLoader.FileCallback)cb).onFileLoaded(target, url, file);
                                try
                                {
                                    // Holds this decode thread for 0 to 49 ms after a delivery
                                    // before it takes the next queued file.
                                    Thread.sleep((long)(Math.random() * 50.0));
                                }
                                catch (Exception e)
                                {
                                    ErrorLogger.logException(e);
                                }
                            }
                            else
                            {
                                try
                                {
                                    // decode the bitmap
                                    Bitmap bitmap = decodeFile(file);
                                    if (bitmap != null)
                                    {
                                        // populate memory cache
                                        MemoryCache mc = MemoryCache.getInstance();
                                        if (mc != null)
                                        {
                                            mc.put(cachePath, bitmap);
                                        }

                                        // notify result to callback
                                        cb.onImageLoaded(target, url, bitmap);
                                        try
                                        {
                                            Thread.sleep((long)(Math.random() * 50.0));
                                        }
                                        catch (Exception e)
                                        {
                                            ErrorLogger.logException(e);
                                        }
                                        return;
                                    }
                                }
                                catch (Exception e)
                                {
                                    ErrorLogger.logException(e);
                                }

                                // failed to decode the file, so delete it
                                file.delete();

                                // enqueue the url for normal loading
                                enqueueLowPriority(target, url, width, height, cachePath, cb);
                            }
                        }
                    };

                    // add the file runnable as pending
                    addPending(target, fileRunnable);

                    // submit the file runnable
                    synchronized (executorLock)
                    {
                        try
                        {
                            // Same order as the load runnable: it is registered as pending before
                            // it can run.
                            decodeExecutor.execute(fileRunnable);
                        }
                        catch (Exception e)
                        {
                            ErrorLogger.logException(e);
                        }
                    }
                    return;
                }

                // enqueue the url for normal loading
                enqueueLowPriority(target, url, width, height, cachePath, cb);

            }
        };

        // add the load runnable as pending
        addPending(target, loadRunnable);

        // submit the request
        synchronized (executorLock)
        {
            try
            {
                // Submitted only after addPending, so the check at the start of the runnable finds
                // its entry. In the other order a fast worker would drop the request.
                loaderExecutor.execute(loadRunnable);
            }
            catch (Exception e)
            {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Load the given either from memory, the file cache,
     * or from a url or assets/resources.
     *
     * @param target the target object to associate the request with
     * @param url the file path, can be a http url
     * @param cb the image callback
     */
    public void loadCached(final Object target, final String url, final int width, final int height, final ImageCallback cb)
    {
        // do nothing with bad params
        if (target == null || TextUtils.isEmpty(url) || cb == null)
        {
            // Unlike load, an empty url returns here with no callback. The rest of this method,
            // including the file decode, runs on the caller's thread and ignores pause.
            return;
        }

        // generate the cache file path
        final String cachePath = buildCachePath(url, width, height);

        // skip loading from memory if a file callback provided
        if (!(cb instanceof FileCallback))
        {
            // first, try to load it from the memory cache
            MemoryCache mc = MemoryCache.getInstance();
            Bitmap bitmap = (mc != null) ? mc.get(cachePath) : null;

            // if found, then load it and return
            if (bitmap != null)
            {
                cb.onImageLoaded(target, url, bitmap);
                return;
            }
        }

        // At this point, no bitmap cached, check local device storage
        final File file = new File(cachePath);

        // if it exists, continue with file loading
        if (file.exists())
        {
            if (cb instanceof ImageLoader.FileCallback)
            {
                ((ImageLoader.FileCallback)cb).onFileLoaded(target, url, file);
            }
            else
            {
                try
                {
                    // decode the bitmap
                    Bitmap bitmap = decodeFile(file);
                    if (bitmap != null)
                    {
                        // populate memory cache
                        MemoryCache mc = MemoryCache.getInstance();
                        if (mc != null)
                        {
                            mc.put(cachePath, bitmap);
                        }

                        // notify result to callback
                        cb.onImageLoaded(target, url, bitmap);
                        return;
                    }
                }
                catch (Exception e)
                {
                    ErrorLogger.logException(e);
                }

                // failed to decode the file, so delete it
                file.delete();

                // enqueue the url for high priority loading
                enqueueHighPriority(target, url, width, height, cachePath, cb);
            }
        }
        else
        {
            // file does not exist, so queue up the url for loading
            enqueueHighPriority(target, url, width, height, cachePath, cb);
        }
    }

    /********************************************************************************************************/
    /************************* PUBLIC INTERFACES *******************/
    /********************************************************************************************************/

    /**
     * Interface ImageLoader.ImageCallback.
     */
    public static interface ImageCallback
    {
        /**
         * The image load is complete.
         *
         * @param target the target object associated with the original load request
         * @param url the url
         * @param bitmap the bitmap result
         */
        void onImageLoaded(Object target, String url, Bitmap bitmap);

        /**
         * The image load has failed
         *
         * @param target the target object associated with the original load request
         * @param url the url
         * @param error the image error
         */
        void onImageFailed(Object target, String url, Exception error);

    }

    /**
     * Interface ImageLoader.FileCallback.
     */
    public static interface FileCallback extends ImageCallback
    {
        /**
         * The file loading is complete.
         *
         * @param target the target object associated with the original load request
         * @param url the url
         * @param file the file
         */
        void onFileLoaded(Object target, String url, File file);

    };

    /********************************************************************************************************/
    /************************* SDK METHODS *******************/
    /********************************************************************************************************/

    public void downloadImage(final Object target, final String url, final String body, final int width, final int height, final ImageCallback callback)
    {
        StreamLoader.load(url, body, new StreamLoader.StreamCallback()
        {
            @Override
            public void onStream(InputStream is)
            {
                try
                {
                    // A stream that does not decode gives a null bitmap through onImageLoaded, not
                    // onImageFailed. This path skips both caches, pending tracking and pause.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    callback.onImageLoaded(target, url, bitmap);
                }
                catch (Exception e)
                {
                    onError(e);
                }
            }

            @Override
            public void onError(Exception error)
            {
                callback.onImageFailed(target, url, error);
            }
        });
    }

    public void cancel(Object target)
    {
        cancelRequests(target);
    }

    public boolean saveBitmap(Bitmap bitmap, String fname)
    {
        try
        {
            // compress the bitmap and store in cache
            writeBitmap(bitmap, new File(cacheDirectory + fname));
            return true;
        }
        catch (Exception e)
        {
            ErrorLogger.logException(e);
            return false;
        }
    }

    public void writeBitmap(Bitmap bitmap, File file) throws IOException
    {
        BufferedOutputStream out = null;
        try
        {
            out = new BufferedOutputStream(new FileOutputStream(file));
            // The format follows the file name, which buildCachePath ends in ".jpg" or ".png".
            // Quality applies to JPEG and is ignored for lossless PNG.
            bitmap.compress(file.getName().endsWith(FORMAT_JPG) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, out);
            out.flush();
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception e) { }
            }
        }
    }

    public Bitmap readCachedBitmap(String filename)
    {
        try
        {
            // A missing file is logged and returns null, the same as one that does not decode.
            return decodeFile(new File(cacheDirectory + filename));
        }
        catch (Exception e)
        {
            ErrorLogger.logException(e);
        }

        return null;
    }

    /**
     * Returns null when the data is not a decodable image; a missing file throws.
     */
    public Bitmap decodeFile(File file) throws IOException
    {
        BufferedInputStream bis = null;
        try
        {
            bis = new BufferedInputStream(new FileInputStream(file));
            Bitmap bitmap = BitmapFactory.decodeStream(bis);
            return bitmap;
        }
        finally
        {
            if (bis != null)
            {
                try
                {
                    bis.close();
                }
                catch (Exception e) { }
            }
        }
    }

    protected LoadTask obtainTask()
    {
        LoadTask task = taskPool.obtain();
        task.setLoader(this);
        return task;
    }

    @Override
    protected void start()
    {
        ErrorLogger.verbose(TAG, "start");
        // Core and maximum sizes are equal and core threads never time out, so each pool stays at
        // a fixed size. The unbounded queue means execute does not reject while started.
        synchronized (executorLock)
        {
            // start the loader executor
            loaderExecutor = new ThreadPoolExecutor(loaderThreads, loaderThreads, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            loaderExecutor.prestartAllCoreThreads();
            loaderExecutor.allowCoreThreadTimeOut(false);

            // start the decode executor (for decoding the device storage image files)
            decodeExecutor = new ThreadPoolExecutor(decodeThreads, decodeThreads, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            decodeExecutor.prestartAllCoreThreads();
            decodeExecutor.allowCoreThreadTimeOut(false);
        }
    }

    @Override
    protected void resume()
    {
        ErrorLogger.verbose(TAG, "resume");
        synchronized (pauseLock)
        {
            paused = false;
            // Wakes every worker blocked in a pause wait in load.
            pauseLock.notifyAll();
        }
    }

    @Override
    protected void pause()
    {
        ErrorLogger.verbose(TAG, "pause");
        synchronized (pauseLock)
        {
            // Only work that reaches a pause check after this waits; work already past it
            // finishes.
            paused = true;
        }
    }

    @Override
    protected void stop()
    {
        ErrorLogger.verbose(TAG, "stop");

        synchronized (executorLock)
        {
            // create set of pending runnables
            BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

            // shutdown the executors
            for (ThreadPoolExecutor exec : new ThreadPoolExecutor[] { loaderExecutor, decodeExecutor })
            {
                if (exec != null)
                {
                    // shutdown
                    exec.shutdown();
                    // getQueue is the executor's live work queue, so it is copied before tasks are
                    // removed from it. shutdown alone would still run queued tasks; removed ones
                    // never run or call back. awaitTermination then waits up to one second for
                    // tasks already running.
                    queue.addAll(exec.getQueue());

                    // remove pending tasks
                    for (Runnable r : queue)
                    {
                        exec.remove(r);
                    }

                    queue.clear();
                    try
                    {
                        exec.awaitTermination(1000, TimeUnit.MILLISECONDS);
                    }
                    catch (Exception e) { }
                }
            }

            // Until start() runs again, the executor calls in load and cancelRequests throw on
            // these nulls and are only logged.
            loaderExecutor = null;
            decodeExecutor = null;
        }
    }

    /**
     * Reset comes before release, so a pooled task keeps no target, callback or decode holder from
     * its last use. The task must not be touched after this call.
     */
    protected void recycleTask(LoadTask task)
    {
        task.reset();
        taskPool.release(task);
    }

    @SuppressWarnings("unchecked")
    protected void addPending(final Object target, final Object request)
    {
        // A target can hold several runnables and network requests at once, matched by the
        // target's equals and hashCode.
        synchronized (pendingRequests)
        {
            List<Object> list = (List<Object>) pendingRequests.get(target);
            if (list != null)
            {
                list.add(request);
            }
            else
            {
                list = new ArrayList<>();
                list.add(request);
                pendingRequests.put(target, list);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected boolean removePending(final Object target, final Object request)
    {
        synchronized (pendingRequests)
        {
            List<Object> list = (List<Object>) pendingRequests.get(target);
            boolean removed = false;
            if (list != null)
            {
                removed = list.remove(request);
                // Empty lists are dropped, so the map holds only targets with something pending.
                if (list.isEmpty())
                {
                    pendingRequests.remove(target);
                }
            }
            return removed;
        }
    }

    @SuppressWarnings("unchecked")
    protected void cancelRequests(Object target)
    {
        // clear the request immediately
        List<Object> requests;
        // The list is detached under the lock and cancelled outside it, so the lock is not held
        // across cancel calls.
        synchronized (pendingRequests)
        {
            requests = (List<Object>) pendingRequests.remove(target);
        }

        // none found
        if (requests == null)
        {
            return;
        }

        // go through cancels
        for (Object request : requests)
        {
            if (request instanceof NetworkRequest)
            {
                // cancel the network request
                ((NetworkRequest)request).cancel();
            }
            else
            {
                // cancel the runnable
                Runnable r = (Runnable)request;
                synchronized (executorLock)
                {
                    try
                    {
                        // A runnable sits in only one executor, so one of these removes does
                        // nothing. A runnable already running is not stopped; it exits only if it
                        // has not yet reached its removePending check.
                        loaderExecutor.remove(r);
                        decodeExecutor.remove(r);
                    }
                    catch (Exception e)
                    {
                        ErrorLogger.logException(e);
                    }
                }
            }
        }
    }

    protected void enqueueLowPriority(Object target, String url, int width, int height, String cachePath, ImageCallback cb)
    {
        // obtain the task block from pool OR create a new one
        LoadTask task = obtainTask();
        task.setWidth(width);
        task.setHeight(height);
        task.setTarget(target);
        task.setCallback(cb);
        task.setPath(cachePath);

        // create the network request
        NetworkRequest request = NetworkRequest.create(url);
        request.imageRequest = true;

        // Registered under target so cancel(target) can cancel the network request while it is in
        // flight.
        addPending(target, request);

        // submit the task for the given url
        NetManager.getInstance().enqueue(request, NetManager.Priority.UI_LOW, task);
    }

    /**
     * The request is not registered with addPending, so cancel(target) does not reach it, and the
     * removePending in deliver just returns false.
     */
    protected void enqueueHighPriority(Object target, String url, int width, int height, String cachePath, ImageCallback cb)
    {
        // obtain the task block from pool OR create a new one
        LoadTask task = obtainTask();
        task.setWidth(width);
        task.setHeight(height);
        task.setTarget(target);
        task.setCallback(cb);
        task.setPath(cachePath);

        // create the network request
        NetworkRequest request = NetworkRequest.create(url);
        request.imageRequest = true;

        // submit the task for the given url
        NetManager.getInstance().execute(request, NetManager.Priority.UI_HIGH, task);
    }

    protected String buildCachePath(String url, int width, int height)
    {
        final String ext = getFormat(url);
        // The requested size is part of the cache key, so each size of one url gets its own file
        // and memory-cache entry. Negative sizes count as 0. Example: "img.JPG" at 200 by -1
        // becomes cacheDirectory + "w200h0_" + key + ".jpg".
        final String wh = "w" + (width >= 0 ? width : 0) +"h" + (height >= 0 ? height : 0) + "_";
        // cacheDirectory is joined with no separator added, the same as in saveBitmap and
        // readCachedBitmap.
        return cacheDirectory + wh + IoUtils.toCacheKey(url) + "." + ext;
    }

    /**
     * Runs one pass of a multi-pass decode and sets reentrant[0] when the caller must reopen the
     * stream and call again with the next step. Step 0, or any step not listed, reads the bounds
     * only and picks a sample size. Step 1 decodes with that size. Step 2 scales the step 1
     * bitmap, passed in as bitmap. Step 2 never asks for re-entry, so a caller counting from 0
     * stops after at most three passes.
     */
    protected Bitmap decodeStep(InputStream is, int width, int height, DecodeHolder holder, int step, Bitmap bitmap, boolean[] reentrant)
    {
        // reset
        Bitmap result = null;
        reentrant[0] = false;

        // decode bitmap
        switch (step)
        {
            // initial stage
            default:
            {
                // for each pass, we must always turn on this check
                holder.options.inJustDecodeBounds = true;

                // sample the streams and use a safe sample size
                holder.options.inSampleSize = DEFAULT_SAMPLE_SIZE;

                BitmapFactory.decodeStream(is, null, holder.options);

                // compute the best, safe sample size
                holder.options.inSampleSize = computeSampleSize(holder.options, width, height);

                // re-enter the method
                reentrant[0] = true;
                break;
            }

            // first pass
            case 1:
            {
                BitmapFactory.Options options = holder.options;

                // turn off bounds check
                options.inJustDecodeBounds = false;

                // now actually decode the stream
                result = BitmapFactory.decodeStream(is, null, options);

                // if scale is enabled and a dimension was passed
                // then also perform a scaling pass
                if (scaleEnabled && result != null)
                {
                    // Sampling only shrinks by whole factors, so the decoded size rarely equals
                    // the request. Any mismatch on a positive dimension, larger or smaller, sends
                    // the bitmap to the scaling pass. Example: sample 4 on 1000x1000 gives
                    // 250x250, and a request 300 wide is scaled up in step 2.
                    if ((width > 0 && width != result.getWidth()) || (height > 0 && height != result.getHeight()))
                    {
                        // re-enter the method
                        reentrant[0] = true;
                    }
                }
                break;
            }

            // scaling pass
            case 2:
            {
                Matrix matrix = holder.matrix;
                int srcWidth = bitmap.getWidth();
                int srcHeight = bitmap.getHeight();

                // reset the matrix
                matrix.reset();

                // if both provided
                if (width > 0 && height > 0)
                {
                    // scale to exact width and height
                    matrix.postScale(((float)width) / srcWidth, ((float)height) / srcHeight);
                }
                else if (width > 0)
                {
                    // scale to given width only
                    float ratio = ((float)width) / srcWidth;

                    // set the matrix
                    matrix.postScale(ratio, ratio);
                }
                else
                {
                    // scale to given height only
                    float ratio = ((float)height) / srcHeight;

                    // set the matrix
                    matrix.postScale(ratio, ratio);
                }

                // create scaled bitmap
                result = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
                break;
            }
        }

        return result;
    }

    /**
     * Returns the inSampleSize for options already filled by a bounds-only decode. It is 1 when no
     * positive requested dimension is exceeded, and a missing dimension is derived from the source
     * aspect. Example: a 1000x1000 source with a 400x100 request gives round(1000/400) = 3. The
     * cap is 400*100*2 = 80,000 pixels, and 1,000,000/9 ≈ 111,111 is over it, so the size grows to
     * 4 (62,500 pixels).
     */
    protected int computeSampleSize(BitmapFactory.Options options, int width, int height)
    {
        int ratio = DEFAULT_SAMPLE_SIZE;
        int h = options.outHeight;
        int w = options.outWidth;
        int srcTotal = w * h;

        // if a dimension was passed and a scale is required
        if ((width > 0 && w > width) || (height > 0 && h > height))
        {
            // determine which ratio to use based on the widths
            if (width <= 0)
            {
                width = (height * w) / h;
            }
            if (height <= 0)
            {
                // Example: a 4000x3000 source with width 400 and height 0 gives height 300. Since
                // w > h, the ratio is round(3000/300) = 10, and 12,000,000/100 = 120,000 stays
                // under 240,000, so 10 is kept.
                height = (width * h) / w;
            }

            // determine the optimal sampling size
            if (w > h)
            {
                // Sampling follows the shorter source side. A ratio that rounds to 0 divides to
                // infinity in the loop below, which lifts it to at least 1.
                ratio = Math.round(((float)h) / height);
            }
            else
            {
                ratio = Math.round(((float)w) / width);
            }

            // grow the sample size until the sampled image is at most twice the requested pixel count
            float total = srcTotal;
            float twoPixels = (width * height * 2);
            while ((total / (ratio*ratio)) > twoPixels)
            {
                ratio++;
            }
        }

        return ratio;
    }

    /********************************************************************************************************/
    /************************* INNER CLASSES *******************/
    /********************************************************************************************************/

    private static final class DecodeHolder
    {
        public final Matrix matrix                            = new Matrix();
        public final BitmapFactory.Options options            = new BitmapFactory.Options();

        private static final int BUFFER_SIZE                  = 16 * 1024;
        private static final ObjectPool<DecodeHolder> POOL    = new ObjectPool<>(1, 1,
                new ObjectPool.Factory()
                {
                    @Override
                    public Object create()
                    {
                        return new DecodeHolder();
                    }
                });

        public static DecodeHolder obtain()
        {
            return POOL.obtain();
        }

        public static void release(DecodeHolder holder)
        {
            holder.reset();
            POOL.release(holder);
        }

        public DecodeHolder()
        {
            // One 16 KB buffer per holder, reused by every decode that uses these options.
            options.inTempStorage = new byte[BUFFER_SIZE];
        }

        public void reset()
        {
            matrix.reset();
        }

    }

    private static final class LoadTask extends NetManager.RequestHandler
    {
        public int width                                    = 0;
        public int height                                   = 0;
        public Object target                                = null;
        public String path                                  = null;
        public ImageCallback callback                       = null;
        public ImageLoader loader                           = null;
        private File file                                   = null;
        private DecodeHolder holder                         = null;

        public void reset()
        {
            width = 0;
            height = 0;
            target = null;
            path = null;
            callback = null;
            loader = null;
            file = null;

            if (holder != null)
            {
                DecodeHolder.release(holder);
                holder = null;
            }
        }

        @Override
        public boolean tryFileCache(NetworkRequest request)
        {
            // deliver reads file, so it relies on this assignment.
            file = new File(path);
            if (file.exists())
            {
                try
                {
                    // decode the file
                    Bitmap bitmap = loader.decodeFile(file);
                    deliver(request, bitmap, null);
                    // Returns false after delivering from the cached file, true otherwise. A file
                    // that decodes to null is delivered as a failure here and is not deleted.
                    return false;
                }
                catch (Exception e)
                {
                    ErrorLogger.logException(e);
                    file.delete();
                }
            }
            return true;
        }

        @Override
        public void onRequestFailed(NetworkRequest request, IOException error)
        {
            deliver(request, null, error);
        }

        @Override
        public void onRequestCancelled(NetworkRequest request)
        {
            // Cancellation frees the task without calling the callback.
            loader.removePending(target, request);
            loader.recycleTask(this);
        }

        @Override
        public void loadUri(NetworkRequest request, Uri uri)
        {
            // obtain a decode holder
            acquireHolder();

            Exception error = null;
            Bitmap bitmap = null;
            boolean[] reentrant = new boolean[1];
            int step = 0;
            // Each pass opens a fresh stream because the previous pass consumed it. The bitmap
            // from one pass is fed into the next, and the loop ends as soon as a pass leaves
            // reentrant[0] false.
            while (true)
            {
                // perform step
                reentrant[0] = false;
                InputStream is = null;

                // try to decode the stream
                try
                {
                    String str = uri.toString();
                    // Anything that is neither an asset nor a resource must be an absolute file:
                    // URI. Otherwise File(URI) throws and the error is delivered.
                    if (str.startsWith("file:///android_asset/"))
                    {
                        // load asset
                        String filePath = str.substring("file:///android_asset/".length());
                        is = new BufferedInputStream(BaseApplication.getInstance().getAssets().open(filePath));
                    }
                    else if (str.startsWith("android.resource://"))
                    {
                        // load resource
                        int rid = StreamLoader.resourceId(str);
                        is = BaseApplication.getInstance().getResources().openRawResource(rid);
                    }
                    else
                    {
                        // default is a file
                        is = new BufferedInputStream(new FileInputStream(new File(URI.create(str))));
                    }

                    // decode the stream
                    bitmap = loader.decodeStep(is, width, height, holder, step++, bitmap, reentrant);
                }
                catch (Exception e)
                {
                    // Any failure ends the loop and drops a bitmap left by an earlier pass, so
                    // deliver reports this exception rather than a half-processed image.
                    error = e;
                    reentrant[0] = false;
                    bitmap = null;
                }
                finally
                {
                    // close the stream always
                    if (is != null)
                    {
                        try
                        {
                            is.close();
                        }
                        catch (Exception e) { }
                        is = null;
                    }
                }

                // check for re-entry
                if (!reentrant[0])
                {
                    break;
                }
            }

            // deliver the result
            deliver(request, bitmap, error);
        }

        private void acquireHolder()
        {
            holder = DecodeHolder.obtain();
        }

        private void deliver(NetworkRequest request, Bitmap bitmap, Exception error)
        {
            if (bitmap != null)
            {
                // write to the file cache if missing
                if (!file.exists())
                {
                    try
                    {
                        loader.writeBitmap(bitmap, file);
                    }
                    catch (Exception e)
                    {
                        ErrorLogger.logException(e);
                    }
                }

                // deliver
                if (callback instanceof ImageLoader.FileCallback)
                {
                    ((ImageLoader.FileCallback)callback).onFileLoaded(target, request.url, file);
                }
                else
                {
                    // populate memory cache
                    MemoryCache mc = MemoryCache.getInstance();
                    if (mc != null)
                    {
                        // Keyed by the same path buildCachePath produced, matching the lookups in
                        // load and loadCached.
                        mc.put(path, bitmap);
                    }

                    callback.onImageLoaded(target, request.url, bitmap);
                }
            }
            else
            {
                // failed
                callback.onImageFailed(target, request.url, (error != null) ? error : new IOException("ImageLoader: image load failed."));
            }
            // The task is recycled last, and its fields are cleared after this.
            loader.removePending(target, request);
            loader.recycleTask(this);
        }

        public final ImageCallback getCallback()
        {
            return callback;
        }

        public final void setCallback(ImageCallback callback)
        {
            this.callback = callback;
        }

        public final String getPath()
        {
            return path;
        }

        public final void setPath(String path)
        {
            this.path = path;
        }

        public final Object getTarget()
        {
            return target;
        }

        public final void setTarget(Object target)
        {
            this.target = target;
        }

        public final int getHeight()
        {
            return height;
        }

        public final void setHeight(int height)
        {
            this.height = height;
        }

        public final int getWidth()
        {
            return width;
        }

        public final void setWidth(int width)
        {
            this.width = width;
        }

        public final ImageLoader getLoader()
        {
            return loader;
        }

        public final void setLoader(ImageLoader loader)
        {
            this.loader = loader;
        }
    }
}
