/*
 * Hosts the video output of a NexPlayer inside a layout and switches between an OpenGL renderer
 * child and a SurfaceView renderer child according to the player's render mode. After setNexPlayer
 * registers the inner listener, the player drives the lifecycle through it: prepared picks and
 * attaches a renderer, create records the SAR-corrected video size and configures it, render draws
 * each frame, and delete deconfigures it. Each player callback runs the optional pre listener
 * first, then this class's work, then the optional post listener. Sizes are kept in two shared
 * Rects and reported through INexVideoRendererListener. Releasing the player detaches both
 * renderers.
 */
package com.lanlaza.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.lanlaza.nexplayerengine.NexPlayer;

import java.nio.ByteBuffer;

public class NexPlayerVideoRenderer extends RelativeLayout {
    private static final String LOG_TAG = "NexPlayerVideoRenderer";

    /**
     * Starts true, so resetSurface before the first onVideoRenderPrepared builds the OpenGL
     * renderer; each onVideoRenderPrepared overwrites it from the player's render mode.
     */
    protected boolean mUseGlRenderer = true;
    /**
     * Only takes effect when a renderer is created, and only on API 17 or later; renderers that
     * already exist are not changed.
     */
    protected boolean mUseSecure = false;

    /**
     * Holds either RGBA_8888 or RGB_565 after construction, because
     * setScreenPixelFormatFromDefaultDisplay maps every display format onto one of these two.
     */
    protected int mScreenPixelFormat = 0;

    protected INexVideoRendererListener mNexVideoRendererListener = null;

    protected NexPlayer mNexPlayer = null;
    /**
     * Set true in onVideoRenderCreate and cleared in onVideoRenderDelete and release;
     * isInitialized also requires a renderer to exist.
     */
    protected  boolean mVideoRendererAvailable = false;

    /**
     * Replaced on every capture callback, and left null when the buffer is empty or no bitmap
     * could be made.
     */
    protected Bitmap mVideoRendererLastCapturedFrame = null;

    /**
     * Pre listeners are called before this class handles a player callback, post listeners after
     * it, with the same arguments.
     */
    protected NexPlayer.IVideoRendererListener preNexPlayerVideoRendererListener = null;
    protected NexPlayer.IVideoRendererListener postNexPlayerVideoRendererListener = null;

    protected NexPlayerSurfaceViewRenderer mSurfaceViewRenderer = null;
    /**
     * The pre/post callback and listener fields are kept so a renderer created later still
     * receives them in addSurfaceViewRenderer or addGlRenderer.
     */
    protected SurfaceHolder.Callback preSurfaceHolderCallback = null;
    protected SurfaceHolder.Callback postSurfaceHolderCallback = null;

    protected NexPlayerGlRenderer mGlRenderer = null;
    protected NexPlayerGlRenderer.INexGlRendererListener preGLRendererListener = null;
    protected NexPlayerGlRenderer.INexGlRendererListener postGLRendererListener = null;

    /**
     * Bound to the looper of the thread that constructs this view; renderer swaps requested from
     * other threads are posted here.
     */
    protected final Handler mHandler = new Handler();
    protected final NexPlayer.IVideoRendererListener mVideoRendererListener = new NexVideoRendererVideoRendererListener();

    /**
     * Both Rects are always anchored at 0,0, so only their width and height carry information.
     */
    protected final Rect mVideoSizeRect = new Rect();
    protected final Rect mRendererSizeRect = new Rect();

    public NexPlayerVideoRenderer(Context context) {
        super(context);
        setScreenPixelFormatFromDefaultDisplay(context);
    }

    public interface INexVideoRendererListener {
        void onVideoSizeChanged();

        void onRendererSizeChanged();
    }

    /**
     * Must be called before resetSurface or any player callback, because those paths read
     * mNexPlayer. The release listener makes a player release also detach both renderer views.
     */
    public void setNexPlayer(NexPlayer nexPlayer) {
        ErrorLogger.verbose( LOG_TAG, "setNexPlayer" );
        mNexPlayer = nexPlayer;
        mNexPlayer.setVideoRendererListener(mVideoRendererListener);

        mNexPlayer.addReleaseListener(new NexPlayer.IReleaseListener() {
            @Override
            public void onPlayerRelease(NexPlayer nexplayer) {
                release();
            }
        });
    }

    public void clearCanvas() {
        if (mGlRenderer != null) {
            mGlRenderer.clearGlRenderer();
        }
        if (mSurfaceViewRenderer != null) {
            mSurfaceViewRenderer.clearSurfaceViewRenderer();
        }
    }

    /**
     * Returns 1 when the screen format is RGBA_8888 or RGBX_8888 and 4 for anything else; the
     * result is passed as pixelDepth when either renderer is created.
     */
    public int getColorDepth() {
        return (mScreenPixelFormat == PixelFormat.RGBA_8888 || mScreenPixelFormat == PixelFormat.RGBX_8888) ? 1 : 4;
    }

    /**
     * Returns the same Rect instance that setRendererSize mutates, so a caller holding it sees
     * later size changes.
     */
    public Rect getDisplayedRect(){
        return mRendererSizeRect;
    }

    public Bitmap getLastCapturedFrame() {
        return mVideoRendererLastCapturedFrame;
    }

    public int getScreenPixelFormat() {
        return mScreenPixelFormat;
    }

    public void getVideoSize(Point pt) {
        pt.set(mVideoSizeRect.width(), mVideoSizeRect.height());
    }

    /**
     * True only between onVideoRenderCreate and onVideoRenderDelete (or release) while at least
     * one renderer view exists.
     */
    public boolean isInitialized() {
        return mVideoRendererAvailable && (mGlRenderer != null || mSurfaceViewRenderer != null);
    }

    public void release() {
        removeGlRenderer();
        removeSurfaceViewRenderer();
        mVideoRendererAvailable = false;
    }

    public boolean isUsingOpenGL() {
        return mUseGlRenderer;
    }

    public void onPause() {
        ErrorLogger.verbose(LOG_TAG, "onPause()");
        if (mGlRenderer != null) {
            mGlRenderer.onPause();
        }
    }

    public void onResume() {
        ErrorLogger.verbose(LOG_TAG, "onResume()");
        if (mGlRenderer != null) {
            mGlRenderer.onResume();
        }
    }

    public void setSurfaceSecure(boolean secure) {
        mUseSecure = secure;
    }

    /**
     * Tears down both renderers and rebuilds only the type chosen by the last render mode; the
     * rebuilt renderer is created with the current secure flag and pre/post hooks.
     */
    public void resetSurface() {
        ErrorLogger.verbose(LOG_TAG, "resetSurface()");
        removeGlRenderer();
        removeSurfaceViewRenderer();

        if (mUseGlRenderer) {
            addGlRenderer(mNexPlayer);
        } else {
            addSurfaceViewRenderer(mNexPlayer);
        }
    }

    public void setListener(INexVideoRendererListener listener) {
        mNexVideoRendererListener = listener;
    }

    /**
     * The two renderers take different rectangles: OpenGL gets left, top, width, height, while the
     * SurfaceView gets left, top, right, bottom. For l=10, t=20, w=640, h=360 the SurfaceView
     * receives 10, 20, 650, 380.
     */
    public void setOutputPosition(int l, int t, int w, int h) {
        ErrorLogger.verbose( LOG_TAG, "setOutputPos: left: " + l + ", top: " + t + ", width: " + w + ", height: " + h);
        if( mGlRenderer != null ) {
            mGlRenderer.setGlRendererOutputPos(mNexPlayer, l, t, w, h);
        }
        if( mSurfaceViewRenderer != null ) {
            mSurfaceViewRenderer.setSurfaceViewRendererOutputPos(mNexPlayer, l, t, l + w, t + h);
        }
    }

    public void setPreNexPlayerVideoRendererListener(NexPlayer.IVideoRendererListener listener) {
        preNexPlayerVideoRendererListener = listener;
    }

    public void setPostNexPlayerVideoRendererListener(NexPlayer.IVideoRendererListener listener) {
        postNexPlayerVideoRendererListener = listener;
    }

    /**
     * Stores the listener for renderers made later and also forwards it to the current OpenGL
     * renderer, if any; the three setters below follow the same pattern.
     */
    public void setPreGLRendererListener(NexPlayerGlRenderer.INexGlRendererListener listener) {
        preGLRendererListener = listener;
        if (mGlRenderer != null) {
            mGlRenderer.setPreGlRendererListener(listener);
        }
    }

    public void setPostGLRendererListener(NexPlayerGlRenderer.INexGlRendererListener listener) {
        postGLRendererListener = listener;
        if (mGlRenderer != null) {
            mGlRenderer.setPostGlRendererListener(listener);
        }
    }

    public void setPreSurfaceHolderCallback(SurfaceHolder.Callback preSurfaceHolderCallback) {
        this.preSurfaceHolderCallback = preSurfaceHolderCallback;
        if (mSurfaceViewRenderer != null) {
            mSurfaceViewRenderer.setPreSurfaceHolderCallback(preSurfaceHolderCallback);
        }
    }

    public void setPostSurfaceHolderCallback(SurfaceHolder.Callback postSurfaceHolderCallback) {
        this.postSurfaceHolderCallback = postSurfaceHolderCallback;
        if (mSurfaceViewRenderer != null) {
            mSurfaceViewRenderer.setPostSurfaceHolderCallback(postSurfaceHolderCallback);
        }
    }

    /**
     * Every assignment to the screen format goes through here, so the model check also overrides
     * the value chosen from the display.
     */
    public void setScreenPixelFormat(int screenPixelFormat) {
        mScreenPixelFormat = screenPixelFormat;

        // The Droid (Milestone) is always forced to RGB_565.
        if(Build.MODEL.equals("Milestone")) {
            ErrorLogger.verbose(LOG_TAG, "THIS IS DROID. ScreenPixelFormat set to RGB_565");
            mScreenPixelFormat = PixelFormat.RGB_565;
        }
    }

    /**
     * On API 17 or later RGBA_8888 is assumed without querying the display; on older versions the
     * default display's reported format is read.
     */
    protected void setScreenPixelFormatFromDefaultDisplay(Context ctx) {
        ErrorLogger.verbose(LOG_TAG, "setScreenPixelFormatFromDefaultDisplay");
        int pixelFormat;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pixelFormat = PixelFormat.RGBA_8888;
        } else {
            WindowManager windowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            pixelFormat = display.getPixelFormat();
        }

        // The listed formats, including the literal 5, all collapse to RGBA_8888; any other
        // reported format falls back to RGB_565.
        switch (pixelFormat) {
            case PixelFormat.RGBA_8888:
            case PixelFormat.RGBX_8888:
            case PixelFormat.RGB_888:
            case 5:
                setScreenPixelFormat(PixelFormat.RGBA_8888);
                break;
            default:
                setScreenPixelFormat(PixelFormat.RGB_565);
                break;
        }
        ErrorLogger.verbose(LOG_TAG, "device pixel format: " + pixelFormat + ", screen pixel format:" + mScreenPixelFormat);
    }

    /**
     * A thread with id 1 removes the SurfaceView and adds the OpenGL renderer directly; any other
     * thread posts the same two steps to mHandler so the view hierarchy is changed on the
     * handler's thread.
     */
    protected void prepareGlRenderer(final NexPlayer nexPlayer) {
        ErrorLogger.verbose(LOG_TAG, "prepareGlRenderer");

        if(Thread.currentThread().getId() == 1) {
            removeSurfaceViewRenderer();
            addGlRenderer(nexPlayer);
        } else {
            mHandler.post(new Runnable() {
                public void run() {
                    removeSurfaceViewRenderer();
                    addGlRenderer(nexPlayer);
                }
            });
        }
    }

    /**
     * If an OpenGL renderer already exists it is only reset, so a second prepare does not stack
     * another child view. Nothing is created when getContext returns null.
     */
    protected void addGlRenderer(NexPlayer nexPlayer) {
        ErrorLogger.verbose(LOG_TAG, "addGlRenderer");

        if( mGlRenderer != null ) {
            mGlRenderer.resetGlRenderer();
            return;
        }

        Context ctx = getContext();

        if( ctx != null ) {
            mGlRenderer = createGlRenderer(ctx, nexPlayer, getColorDepth());
            if(mUseSecure && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mGlRenderer.setSecure(true);
            }
            mGlRenderer.setPreGlRendererListener(preGLRendererListener);
            mGlRenderer.setPostGlRendererListener(postGLRendererListener);
            // The size listener is installed here rather than exposed, so every OpenGL size change
            // updates mRendererSizeRect and notifies mNexVideoRendererListener.
            mGlRenderer.setGlRendererListener(new NexPlayerGlRenderer.INexGlRendererListener() {
                public void onGlRendererSizeChanged(int w, int h) {
                    setRendererSize(w, h);
                }
            });
            // Index 0 makes the renderer draw first, so any other children of this layout appear
            // on top of the video.
            addView(mGlRenderer, 0); // put child view at the lowest index of this view
            mGlRenderer.resetGlRenderer();
        }
    }

    /**
     * Overridable factory; subclasses can return a customised renderer while keeping the attach
     * logic in addGlRenderer.
     */
    protected NexPlayerGlRenderer createGlRenderer(Context context, NexPlayer nexPlayer, int pixelDepth) {
        return new NexPlayerGlRenderer(context, nexPlayer, pixelDepth);
    }

    /**
     * Passes the current screen pixel format along with the video size; does nothing when no
     * OpenGL renderer exists.
     */
    protected void configGlRenderer(NexPlayer nexPlayer, int w, int h) {
        ErrorLogger.verbose(LOG_TAG, "configGlRenderer");

        if(mGlRenderer != null)
            mGlRenderer.configGlRenderer(nexPlayer, mScreenPixelFormat, w, h);
    }

    protected void renderGlRenderer(NexPlayer nexPlayer) {
        if(mGlRenderer != null)
            mGlRenderer.renderGlRenderer(nexPlayer);
    }

    protected void deConfigGlRenderer(NexPlayer nexPlayer) {
        ErrorLogger.verbose(LOG_TAG, "deConfigGlRenderer");

        if(mGlRenderer != null)
            mGlRenderer.deConfigGlRenderer(nexPlayer);
    }

    /**
     * The size listener is cleared before the renderer is torn down, so late size callbacks no
     * longer reach setRendererSize. The field is nulled, so later calls are no-ops until a new
     * renderer is added.
     */
    protected void removeGlRenderer() {
        ErrorLogger.verbose(LOG_TAG, "removeGlRenderer");

        if( mGlRenderer != null ) {
            removeView(mGlRenderer);
            mGlRenderer.setGlRendererListener(null);
            mGlRenderer.removeGlRenderer();
            mGlRenderer = null;
        }
    }

    /**
     * Mirror of prepareGlRenderer: the OpenGL child is removed before the SurfaceView child is
     * added, inline on thread id 1 and posted otherwise.
     */
    protected void prepareSurfaceViewRenderer(final NexPlayer nexPlayer) {
        ErrorLogger.verbose(LOG_TAG, "prepareSurfaceViewRenderer");

        if(Thread.currentThread().getId() == 1) {
            removeGlRenderer();
            addSurfaceViewRenderer(nexPlayer);
        } else {
            mHandler.post(new Runnable() {
                public void run() {
                    removeGlRenderer();
                    addSurfaceViewRenderer(nexPlayer);
                }
            });
        }
    }

    /**
     * Unlike the OpenGL path, no size listener is installed here, so SurfaceView output never
     * updates mRendererSizeRect from this class.
     */
    protected void addSurfaceViewRenderer(NexPlayer nexPlayer) {
        ErrorLogger.verbose(LOG_TAG, "addSurfaceViewRenderer");

        if( mSurfaceViewRenderer != null ) {
            mSurfaceViewRenderer.resetSurfaceViewRenderer();
            return;
        }

        Context ctx = getContext();

        if( ctx != null ) {
            mSurfaceViewRenderer = createSurfaceViewRenderer(ctx, nexPlayer, getColorDepth());
            if(mUseSecure && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mSurfaceViewRenderer.setSecure(true);
            }
            mSurfaceViewRenderer.setPreSurfaceHolderCallback(preSurfaceHolderCallback);
            mSurfaceViewRenderer.setPostSurfaceHolderCallback(postSurfaceHolderCallback);
            addView(mSurfaceViewRenderer, 0); // put child view at the lowest index of this view
            mSurfaceViewRenderer.resetSurfaceViewRenderer();
        }
    }

    protected NexPlayerSurfaceViewRenderer createSurfaceViewRenderer(Context context, NexPlayer nexPlayer, int pixelDepth) {
        return new NexPlayerSurfaceViewRenderer(context, nexPlayer, pixelDepth);
    }

    protected void configSurfaceViewRenderer(NexPlayer nexPlayer, int w, int h) {
        ErrorLogger.verbose(LOG_TAG, "configSurfaceViewRenderer");

        if(mSurfaceViewRenderer != null)
            mSurfaceViewRenderer.configSurfaceViewRenderer(nexPlayer, mScreenPixelFormat, w, h);
    }

    protected void renderSurfaceViewRenderer(NexPlayer nexPlayer) {
        if(mSurfaceViewRenderer != null)
            mSurfaceViewRenderer.renderSurfaceViewRenderer(nexPlayer);
    }

    protected void deConfigSurfaceViewRenderer(NexPlayer nexPlayer) {
        ErrorLogger.verbose(LOG_TAG, "deConfigSurfaceViewRenderer");

        if(mSurfaceViewRenderer != null)
            mSurfaceViewRenderer.deConfigSurfaceViewRenderer(nexPlayer);
    }

    /**
     * Detaches the view, tears down the renderer and nulls the field, making repeated calls
     * harmless.
     */
    protected void removeSurfaceViewRenderer() {
        ErrorLogger.verbose(LOG_TAG, "removeSurfaceViewRenderer");

        if( mSurfaceViewRenderer != null ) {
            removeView(mSurfaceViewRenderer);
            mSurfaceViewRenderer.removeSurfaceViewRenderer();
            mSurfaceViewRenderer = null;
        }
    }

    /**
     * Called from the OpenGL renderer's size callback; the listener is notified after the Rect
     * holds the new size.
     */
    protected void setRendererSize(int w, int h) {
        mRendererSizeRect.set(0,0,w,h);
        if( mNexVideoRendererListener != null) {
            mNexVideoRendererListener.onRendererSizeChanged();
        }
    }

    /**
     * Updates the stored size before pushing it to whichever renderers exist and then notifying
     * the listener, so a listener reading getVideoSize sees the new values.
     */
    protected void setVideoSize(int w, int h) {
        mVideoSizeRect.set(0,0,w,h);
        if( mGlRenderer != null) {
            mGlRenderer.setGlRendererVideoSize(w,h);
        }
        if( mSurfaceViewRenderer != null) {
            mSurfaceViewRenderer.setSurfaceViewRendererVideoSize(w,h);
        }
        if( mNexVideoRendererListener != null) {
            mNexVideoRendererListener.onVideoSizeChanged();
        }
    }

    protected class NexVideoRendererVideoRendererListener implements NexPlayer.IVideoRendererListener {

        /**
         * Reads the render mode from mNexPlayer rather than the nexPlayer argument, so
         * setNexPlayer must have run first.
         */
        public void onVideoRenderPrepared(NexPlayer nexPlayer) {
            ErrorLogger.verbose(LOG_TAG, "IVideoRendererListener.onVideoRenderPrepared()");
            if(preNexPlayerVideoRendererListener != null)
                preNexPlayerVideoRendererListener.onVideoRenderPrepared(nexPlayer);

            // render mode 32 selects the OpenGL renderer
            mUseGlRenderer = mNexPlayer.GetRenderMode() == 32;

            // When the prepare runs off thread id 1 the renderer is only attached later on the
            // handler's thread, so the post listener may be called before that child view exists.
            if(mUseGlRenderer) {
                prepareGlRenderer(nexPlayer);
            } else {
                prepareSurfaceViewRenderer(nexPlayer);
            }

            if(postNexPlayerVideoRendererListener != null)
                postNexPlayerVideoRendererListener.onVideoRenderPrepared(nexPlayer);
        }

        public void onVideoRenderCreate(NexPlayer nexPlayer, int w, int h, Object surface) {
            ErrorLogger.verbose(LOG_TAG, "IVideoRendererListener.onVideoRenderCreate: width: "+w+", height: "+h);
            if(preNexPlayerVideoRendererListener != null)
                preNexPlayerVideoRendererListener.onVideoRenderCreate(nexPlayer, w, h, surface);

            // sarInfo[1] / sarInfo[0] scales the height only. For h=480 and sarInfo {4, 3} the
            // factor is 0.75 and h becomes 360; a zero, negative or NaN factor leaves h unchanged.
            int[] sarInfo = new int[2];
            nexPlayer.getSARInfo(sarInfo);
            float sarFloat = (float)sarInfo[1] / (float)sarInfo[0];
            if(0.0f < sarFloat) {
                h = (int)(h*sarFloat);
            }

            ErrorLogger.verbose(LOG_TAG, "IVideoRendererListener.onVideoRenderCreate: with SAR: width: "+w+", height: "+h);
            // The flag is set and the video size stored before the renderer is configured, and the
            // post listener receives the corrected height.
            mVideoRendererAvailable = true;
            setVideoSize(w, h);
            if(mUseGlRenderer) {
                configGlRenderer(nexPlayer, w, h);
            } else {
                configSurfaceViewRenderer(nexPlayer, w, h);
            }
            if(postNexPlayerVideoRendererListener != null)
                postNexPlayerVideoRendererListener.onVideoRenderCreate(nexPlayer, w, h, surface);
        }

        public void onVideoRenderDelete(NexPlayer nexPlayer) {
            ErrorLogger.verbose(LOG_TAG, "IVideoRendererListener.onVideoRenderDelete()");
            if(preNexPlayerVideoRendererListener != null)
                preNexPlayerVideoRendererListener.onVideoRenderDelete(nexPlayer);

            // Cleared before deconfiguring, so isInitialized turns false right away; the renderer
            // views stay attached until release or a later prepare removes them.
            mVideoRendererAvailable = false;
            if(mUseGlRenderer) {
                deConfigGlRenderer(nexPlayer);
            } else {                
                deConfigSurfaceViewRenderer(nexPlayer);
            }
            if(postNexPlayerVideoRendererListener != null)
                postNexPlayerVideoRendererListener.onVideoRenderDelete(nexPlayer);
        }

        /**
         * Called per frame; dispatch follows the flag from the last prepare, and a missing
         * renderer makes the draw a no-op.
         */
        public void onVideoRenderRender(NexPlayer nexPlayer) {
            if(preNexPlayerVideoRendererListener != null)
                preNexPlayerVideoRendererListener.onVideoRenderRender(nexPlayer);

            if(mUseGlRenderer) {
                renderGlRenderer(nexPlayer);
            } else {
                renderSurfaceViewRenderer(nexPlayer);
            }

            if(postNexPlayerVideoRendererListener != null)
                postNexPlayerVideoRendererListener.onVideoRenderRender(nexPlayer);
        }

        public void onVideoRenderCapture(NexPlayer nexPlayer, int w, int h, int format, Object val) {
            if(preNexPlayerVideoRendererListener != null)
                preNexPlayerVideoRendererListener.onVideoRenderCapture(nexPlayer, w, h, format, val);
            // Cleared first so an empty buffer or a failed bitmap allocation leaves no stale frame
            // from an earlier capture.
            mVideoRendererLastCapturedFrame = null;
            // The capture payload is cast to ByteBuffer without a check, so any other object type
            // makes this callback throw.
            ByteBuffer byteBuffer = (ByteBuffer)val;

            if(byteBuffer.capacity() > 0) {
                Bitmap.Config bitmapConfig;
                // Format 2 produces a 16-bit RGB_565 bitmap; every other format value is treated
                // as 32-bit ARGB_8888.
                if (format == 2) {
                    bitmapConfig = Bitmap.Config.RGB_565;
                } else {
                    bitmapConfig = Bitmap.Config.ARGB_8888;
                }
                // The bitmap has the callback's w and h, and copyPixelsFromBuffer reads the pixels
                // starting at the buffer's current position.
                Bitmap bitmap = Bitmap.createBitmap(w, h, bitmapConfig);
                if (bitmap != null) {
                    bitmap.copyPixelsFromBuffer(byteBuffer);
                    mVideoRendererLastCapturedFrame = bitmap;
                }
            }
            if(postNexPlayerVideoRendererListener != null)
                postNexPlayerVideoRendererListener.onVideoRenderCapture(nexPlayer, w, h, format, val);
        }
    }
}
