/*
 * Shows NexPlayer video through a plain SurfaceView by copying a bitmap the player fills onto the
 * surface canvas. configSurfaceViewRenderer allocates that bitmap and hands it to the player.
 * renderSurfaceViewRenderer scales it from mVideoSizeRect into mSurfaceViewRendererOutputRect on
 * each call, and deConfigSurfaceViewRenderer detaches and recycles it. A holder callback
 * registered in the constructor gives the holder to the player on creation, clears it on
 * destruction, and reports sizes to one listener, with optional pre and post callbacks around each
 * event. Both rectangles start empty, so callers set the video size and output position before
 * rendering.
 */
package com.lanlaza.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.lanlaza.nexplayerengine.NexPlayer;

public class NexPlayerSurfaceViewRenderer extends SurfaceView {
    
    private static final String LOG_TAG = "NexPlayerSurfaceViewRenderer"; 

    protected final NexPlayer mNexPlayer;
    
    protected Bitmap mSurfaceViewRendererBitmapBuffer = null;
    protected SurfaceHolder mSurfaceViewRendererSurfaceHolder = null;
    protected SurfaceHolder.Callback mSurfaceViewRendererSurfaceHolderCallback = null;

    protected SurfaceHolder.Callback preSurfaceHolderCallback = null;
    protected SurfaceHolder.Callback postSurfaceHolderCallback = null;
    
    protected INexSurfaceViewRendererListener mNexSurfaceViewRendererListener = null;

    /**
     * Source and destination rectangles for drawBitmap, set only by
     * setSurfaceViewRendererVideoSize and setSurfaceViewRendererOutputPos.
     */
    protected final Rect mVideoSizeRect = new Rect();
    protected final Rect mSurfaceViewRendererOutputRect = new Rect();
    
    public static interface INexSurfaceViewRendererListener {
        public abstract void onSurfaceViewRendererSizeChanged(int width, int height);
    }

    public NexPlayerSurfaceViewRenderer(final Context context, final NexPlayer player, final int viewMode) {
        super(context);
        mNexPlayer = player;
        
        mSurfaceViewRendererSurfaceHolderCallback = new NexPlayerSurfaceViewSurfaceHolderCallback();
        
        mSurfaceViewRendererSurfaceHolder = getHolder();
        mSurfaceViewRendererSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
        mSurfaceViewRendererSurfaceHolder.addCallback(mSurfaceViewRendererSurfaceHolderCallback);
    }
    
    public void setNexSurfaceViewRendererListener(INexSurfaceViewRendererListener listener) {
        mNexSurfaceViewRendererListener = listener;
    }
    
    public void setPreSurfaceHolderCallback(SurfaceHolder.Callback callback) {
        preSurfaceHolderCallback = callback;
    }
    
    public void setPostSurfaceHolderCallback(SurfaceHolder.Callback callback) {
        postSurfaceHolderCallback = callback;
    }
    
    /**
     * viewMode 1 or 2 selects a 32-bit ARGB_8888 buffer and any other value selects 16-bit
     * RGB_565. The player's output position is then set to cover the whole bitmap, e.g. 0, 0,
     * 1280, 720 for a 1280 x 720 video.
     */
    public void configSurfaceViewRenderer(NexPlayer player, int viewMode, int videoWidth, int videoHeight) {
        
        if ((viewMode == 1) || (viewMode == 2)) {
            mSurfaceViewRendererBitmapBuffer = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
            
        } else {
            mSurfaceViewRendererBitmapBuffer = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.RGB_565);
        }
        
        if (mSurfaceViewRendererBitmapBuffer != null) {
            player.SetBitmap(mSurfaceViewRendererBitmapBuffer);
            player.setOutputPos(0, 0, videoWidth, videoHeight);
        }
    }
    
    public void renderSurfaceViewRenderer(NexPlayer player) {
        
        if (mSurfaceViewRendererBitmapBuffer != null) {
            
            // lockCanvas returns null when the surface is not available; the frame is then
            // dropped.
            Canvas canvas = mSurfaceViewRendererSurfaceHolder.lockCanvas();
            if(canvas != null){
                // The black fill comes first so that areas outside the output rectangle do not
                // keep older content.
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(mSurfaceViewRendererBitmapBuffer, mVideoSizeRect, mSurfaceViewRendererOutputRect, null);
                mSurfaceViewRendererSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }
    
    public void deConfigSurfaceViewRenderer(NexPlayer player) {

        // The player is detached from the bitmap before it is recycled, so it stops writing into
        // pixels that are about to be freed.
        player.SetBitmap(null);
        player.setOutputPos(0, 0, 0, 0);
        
        if (mSurfaceViewRendererBitmapBuffer != null) {
            mSurfaceViewRendererBitmapBuffer.recycle();
            mSurfaceViewRendererBitmapBuffer = null;
        }
    }
    
    /**
     * Once the holder is nulled, clearSurfaceViewRenderer does nothing, because it checks the
     * holder for null.
     */
    public void removeSurfaceViewRenderer() {

        mSurfaceViewRendererSurfaceHolder.removeCallback(mSurfaceViewRendererSurfaceHolderCallback);
        
        mSurfaceViewRendererSurfaceHolder = null;
        mSurfaceViewRendererSurfaceHolderCallback = null;
    }
    
    public void resetSurfaceViewRenderer() {
    }
    
    public void clearSurfaceViewRenderer() {
        
        if(mSurfaceViewRendererSurfaceHolder != null){
            Canvas canvas = mSurfaceViewRendererSurfaceHolder.lockCanvas();
            if(canvas != null){
                canvas.drawColor(Color.BLACK);
                mSurfaceViewRendererSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Only records the destination rectangle; renderSurfaceViewRenderer scales the video into it
     * on the next draw.
     */
    public void setSurfaceViewRendererOutputPos(NexPlayer player, int left, int top, int right, int bottom) {
        mSurfaceViewRendererOutputRect.set(left, top, right, bottom);
    }
    
    public void setSurfaceViewRendererVideoSize(int videoWidth, int videoHeight) {
        mVideoSizeRect.set(0, 0, videoWidth, videoHeight);
    }

    /**
     * Every callback forwards first to preSurfaceHolderCallback and last to
     * postSurfaceHolderCallback, so those callbacks run before and after the player is updated.
     */
    protected class NexPlayerSurfaceViewSurfaceHolderCallback implements SurfaceHolder.Callback {
        
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            
            ErrorLogger.verbose(LOG_TAG, "SurfaceHolder.Callback.surfaceCreated()");
            
            if (preSurfaceHolderCallback != null) {
                preSurfaceHolderCallback.surfaceCreated(holder);
            }
            
            // The player receives the holder as soon as the surface exists. The listener then gets
            // the frame size at once instead of waiting for surfaceChanged.
            mNexPlayer.setDisplay(holder);
            
            if (mNexSurfaceViewRendererListener != null) {
                Rect rect = holder.getSurfaceFrame();
                mNexSurfaceViewRendererListener.onSurfaceViewRendererSizeChanged(rect.width(), rect.height());
            }
            
            if (postSurfaceHolderCallback != null) {
                postSurfaceHolderCallback.surfaceCreated(holder);
            }
        }
        
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

            ErrorLogger.verbose(LOG_TAG, "SurfaceHolder.Callback.surfaceDestroyed()");
            
            if (preSurfaceHolderCallback != null) {
                preSurfaceHolderCallback.surfaceDestroyed(holder);
            }
            
            // The player is detached before the post callback runs. The size listener is not told
            // about destruction.
            mNexPlayer.setDisplay((SurfaceHolder)null);

            if (postSurfaceHolderCallback != null) {
                postSurfaceHolderCallback.surfaceDestroyed(holder);
            }
        }
        
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            
            ErrorLogger.verbose(LOG_TAG, "SurfaceHolder.Callback.surfaceChanged(): format: " + format + 
                    ", width: " + width + ", height: " + height);
            
            if (preSurfaceHolderCallback != null) {
                preSurfaceHolderCallback.surfaceChanged(holder, format, width, height);
            }
            
            // Only size changes reach the listener here; the player's display is left as set in
            // surfaceCreated.
            if (mNexSurfaceViewRendererListener != null) {
                mNexSurfaceViewRendererListener.onSurfaceViewRendererSizeChanged(width, height);
            }
            
            if (postSurfaceHolderCallback != null) {
                postSurfaceHolderCallback.surfaceChanged(holder, format, width, height);
            }
        }
    }
}
