/*
 * Shows NexPlayer video on an OpenGL ES 2 surface and draws only when requestRender is called. The
 * constructor installs custom EGL factories before setRenderer, because GLSurfaceView accepts
 * those factories only before the renderer is set. The config chooser picks an exact colour layout
 * from viewMode. The context factory stores its context in mContext, and the surface factory
 * reuses that context to call GLInit(-1, -1) before tearing the surface down. resetGlRenderer and
 * clearGlRenderer only set flags and request a frame; the renderer consumes those flags in
 * onDrawFrame, calls GLInit on surface creation and on size changes, and notifies the three
 * listeners.
 */
package com.lanlaza.player;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.lanlaza.nexplayerengine.NexPlayer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class NexPlayerGlRenderer extends GLSurfaceView {
    
    private static final String LOG_TAG = "NexPlayerGlRenderer"; 
    
    protected final NexPlayer mNexPlayer;

    /**
     * Pending requests, set by resetGlRenderer and clearGlRenderer and cleared by onDrawFrame once
     * a frame has handled them.
     */
    protected boolean mClearRenderer = false;
    protected boolean mResetRenderer = false;
    /**
     * Last size reported to onSurfaceChanged; the reset path in onDrawFrame passes it back to
     * GLInit, and it stays 0 x 0 until the first size change.
     */
    protected int mSurfaceWidth = 0;
    protected int mSurfaceHeight = 0;

    /**
     * Context created by NexGlRendererContextFactory and nulled when it is destroyed; the window
     * surface factory makes the surface current with it during teardown.
     */
    protected EGLContext mContext = null;
    protected GLSurfaceView.Renderer mRenderer = null;
    
    /**
     * Three size listeners, called in the order pre, main, post from onSurfaceChanged; any of them
     * may be null.
     */
    protected INexGlRendererListener mNexGlRendererListener = null;
    protected INexGlRendererListener preGLRendererListener = null;
    protected INexGlRendererListener postGLRendererListener = null;
    
    public static interface INexGlRendererListener {
        public abstract void onGlRendererSizeChanged(int width, int height);
    }

    public NexPlayerGlRenderer(final Context context, final NexPlayer player, final int viewMode) {
        super(context);
        mNexPlayer = player;
        
        // The same viewMode value serves here as the holder's pixel format and below as the config
        // chooser's selector.
        getHolder().setFormat(viewMode);
        
        setEGLContextFactory(new NexGlRendererContextFactory());
        setEGLWindowSurfaceFactory(new NexGlRendererWindowSurfaceFactory());
        setEGLConfigChooser(new NexGlRendererEGLConfigChooser(viewMode));

        // createRenderer runs inside this constructor, so a subclass override can replace the
        // renderer but cannot rely on its own fields being initialised yet.
        mRenderer = createRenderer();
        setRenderer(mRenderer);
        // With RENDERMODE_WHEN_DIRTY, onDrawFrame runs only after requestRender, so each player
        // frame needs a renderGlRenderer call.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
    
    public void setGlRendererListener(INexGlRendererListener listener) {
        mNexGlRendererListener = listener;
    }

    public void setPreGlRendererListener(INexGlRendererListener listener) {
        preGLRendererListener = listener;
    }

    public void setPostGlRendererListener(INexGlRendererListener listener) {
        postGLRendererListener = listener;
    }

    public void configGlRenderer(NexPlayer player, int viewMode, int videoWidth, int videoHeight) {
    }
    
    public void renderGlRenderer(NexPlayer player) {
        requestRender();
    }

    public void deConfigGlRenderer(NexPlayer player) {
    }

    public void removeGlRenderer() {
    }
    
    /**
     * On the next frame the player goes through a full GLInit cycle with the stored surface size.
     */
    public void resetGlRenderer() {
        mResetRenderer = true;
        requestRender();
    }
    
    public void clearGlRenderer() {
        mClearRenderer = true;
        requestRender();
    }

    /**
     * Unlike the surface-view renderer, this path passes the output rectangle straight to the
     * player.
     */
    public void setGlRendererOutputPos(NexPlayer player, int left, int top, int right, int bottom) {
        player.setOutputPos(left, top, right, bottom);
    }
    
    public void setGlRendererVideoSize(int videoWidth, int videoHeight) {
    }
    
    
    
    protected GLSurfaceView.Renderer createRenderer() {
        return new NexPlayerGlRendererRenderer();
    }

    /**
     * Requires exact colour sizes: 8/8/8/8 RGBA when viewMode is 1, otherwise 5/6/5 RGB with no
     * alpha. Depth and stencil are minimums, and both are 0, so any value passes.
     */
    protected class NexGlRendererEGLConfigChooser implements GLSurfaceView.EGLConfigChooser {

        private int mRedSize = 0;
        private int mGreenSize = 0;
        private int mBlueSize = 0;
        private int mAlphaSize = 0;
        private int mDepthSize = 0;
        private int mStencilSize = 0;
        
        /**
         * One-element out buffer that getConfigAttrib reuses for every query.
         */
        private int[] mValue = new int[1];
        
        public NexGlRendererEGLConfigChooser(int viewMode) {
            
            if (viewMode == 1) {

                mRedSize = 8;
                mGreenSize = 8;
                mBlueSize = 8;
                mAlphaSize = 8;
                mDepthSize = 0;
                mStencilSize = 0;
                
            } else {

                mRedSize = 5;
                mGreenSize = 6;
                mBlueSize = 5;
                mAlphaSize = 0;
                mDepthSize = 0;
                mStencilSize = 0;
            }
        }
        
        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            
            EGLConfig[] configs = null;
            int[] num_config = new int[1];
            int configSize = 0;
            
            int attribList[] = new int[] {
                    EGL10.EGL_RED_SIZE, 4,
                    EGL10.EGL_GREEN_SIZE, 4,
                    EGL10.EGL_BLUE_SIZE, 4,
                    0x3040, 4, // EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT
                    EGL10.EGL_NONE
            };
        
            // The first call passes no array and only learns how many configs match; the second
            // call fills an array of that size.
            egl.eglChooseConfig(display, attribList, null, 0, num_config);
            configSize = num_config[0];
            
            if (configSize > 0) {
                configs = new EGLConfig[configSize];
                egl.eglChooseConfig(display, attribList, configs, configSize, num_config);
                
                return chooseConfig(egl, display, configs);
                
            } else {
                // No config meets the minimum attributes, so there is nothing to filter.
                return null;
            }
        }

        /**
         * Returns the first config, in EGL's order, whose sizes match. For example, with viewMode
         * 1 a config reporting R8 G8 B8 A0 is skipped and one reporting R8 G8 B8 A8 is returned;
         * null means no config matched exactly.
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            
            for (EGLConfig config : configs) {
                int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                if ((d >= mDepthSize) && (s >= mStencilSize)) {
                    
                    int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                    int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                    int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                    if ((r == mRedSize) && (g == mGreenSize) && (b == mBlueSize) && (a == mAlphaSize)) {
                        
                        return config;
                    }
                }
            }
            return null;
        }

        /**
         * Returns defaultValue when the query fails. Every caller passes 0, so a failed colour
         * query matches only a required size of 0.
         */
        private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {

            if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
                return mValue[0];
            }

            return defaultValue;
        }
    }
    
    protected class NexGlRendererContextFactory implements GLSurfaceView.EGLContextFactory {
        
        private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        
        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            EGLContext context = null;

            ErrorLogger.verbose(LOG_TAG, "NexGlRendererContextFactory.createContext");
            
            // Requests an OpenGL ES 2 context that shares no state with another context.
            int[] attribList = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribList);
            
            // Saved for destroySurface, which needs a context to make current while the surface
            // still exists.
            mContext = context;
            
            return context;
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {

            ErrorLogger.verbose(LOG_TAG, "NexGlRendererContextFactory.destroyContext");
            
            egl.eglDestroyContext(display, context);
            mContext = null;
        }
    }
    
    protected class NexGlRendererWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {
        
        @Override
        public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
            EGLSurface currentSurface = null;

            ErrorLogger.verbose(LOG_TAG, "NexGlRendererWindowSurfaceFactory.createWindowSurface");
            
            currentSurface = egl.eglCreateWindowSurface(display, config, nativeWindow, null);

            return currentSurface;
        }

        @Override
        public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {

            ErrorLogger.verbose(LOG_TAG, "NexGlRendererWindowSurfaceFactory.destroySurface");
            
            // The surface is bound with the saved context so that GLInit(-1, -1) runs with GL
            // state still usable. If binding fails, the call is skipped but teardown continues.
            if (egl.eglMakeCurrent(display, surface, surface, mContext)) {
                
                mNexPlayer.GLInit(-1, -1);
            }
            
            // Unbinds first so that the surface being destroyed is no longer current.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surface);
        }
    }
    
    protected class NexPlayerGlRendererRenderer implements GLSurfaceView.Renderer {
        
        @Override
        public void onDrawFrame(GL10 gl) {
            
            // Reset takes precedence over clear. If both are pending, the clear flag stays set and
            // is handled on a later requested frame.
            if (mResetRenderer) {

                ErrorLogger.verbose(LOG_TAG, "NexGlRendererRenderer.onDrawFrame: mResetRenderer");
                
                mResetRenderer = false;
                
                // GLInit(0, 0) followed by GLInit with the stored size repeats the
                // onSurfaceCreated then onSurfaceChanged sequence.
                mNexPlayer.GLInit(0, 0);
                mNexPlayer.GLInit(mSurfaceWidth, mSurfaceHeight);
                
                mNexPlayer.GLDraw(1);
                
            } else if (mClearRenderer) {

                ErrorLogger.verbose(LOG_TAG, "NexGlRendererRenderer.onDrawFrame: mClearRenderer");
                
                mClearRenderer = false;
                
                mNexPlayer.GLDraw(1);
                
            } else {

                // Normal frame, drawn when no request is pending.
                mNexPlayer.GLDraw(0);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

            ErrorLogger.verbose(LOG_TAG, "NexGlRendererRenderer.onSurfaceChanged: width: " + width + ", height: " + height);
            
            // Stored before GLInit so that a later reset reuses this size.
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            
            mNexPlayer.GLInit(mSurfaceWidth, mSurfaceHeight);
            
            // The pre and post listeners receive the callback arguments and the main listener
            // receives the stored copies; the values are equal here.
            if (preGLRendererListener != null) {
                preGLRendererListener.onGlRendererSizeChanged(width, height);
            }
            
            if (mNexGlRendererListener != null) {
                mNexGlRendererListener.onGlRendererSizeChanged(mSurfaceWidth, mSurfaceHeight);
            }

            if (postGLRendererListener != null) {
                postGLRendererListener.onGlRendererSizeChanged(width, height);
            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            
            ErrorLogger.verbose(LOG_TAG, "NexGlRendererRenderer.onSurfaceCreated");
            
            // Runs before onSurfaceChanged for each new surface or recreated context, so the
            // player sees GLInit(0, 0) before its real size.
            mNexPlayer.GLInit(0, 0);
        }
    }
}
