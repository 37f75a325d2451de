package com.cisco.veop.sf_ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cisco.veop.sf_sdk.log.ImageLoader;

/**
 * View that loads an image through the ImageLoader and draws it scaled into its bounds, keeping
 * the image's proportions: centred, or at the start edge. Subclasses decide what is drawn by
 * overriding drawContent; by default the image, or a placeholder while there is none.
 */
public class PosterImageView extends View {
    private static final long FADE_DURATION_MS = 200L;

    /** The view's own area, from 0,0. */
    protected final Rect bounds = new Rect();
    /** The image shown, or null. */
    protected Bitmap bitmap = null;
    /** Where the image is drawn within bounds; empty while there is no image. */
    protected final Rect imageRect = new Rect();

    private final Paint placeholderPaint = new Paint();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean imageIsCentered = false;
    /** The url of the load in progress or done; a result for another url is dropped. */
    private String url = null;
    private ImageLoader.ImageCallback listener = null;
    private ObjectAnimator fadeAnimator = null;

    private final ImageLoader.ImageCallback imageCallback = new ImageLoader.ImageCallback() {
        @Override
        public void onImageLoaded(Object target, final String loadedUrl, final Bitmap loaded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadedUrl != null && loadedUrl.equals(url)) {
                        setBitmap(loaded, true);
                    }
                }
            });
            if (listener != null) {
                listener.onImageLoaded(target, loadedUrl, loaded);
            }
        }

        @Override
        public void onImageFailed(Object target, String failedUrl, Exception error) {
            // The placeholder stays.
            if (listener != null) {
                listener.onImageFailed(target, failedUrl, error);
            }
        }
    };

    public PosterImageView(Context context) {
        super(context);
        placeholderPaint.setColor(Color.argb(51, 255, 255, 255));
    }

    public void setImageIsCentered(boolean centered) {
        imageIsCentered = centered;
        updateImageRect();
        invalidate();
    }

    /**
     * Loads the image at url, scaled to fit width x height (0 leaves that side free). The
     * callback, when given, also hears the result; it is called on the loader's thread.
     */
    public void loadImage(String url, int width, int height, ImageLoader.ImageCallback callback) {
        if (url != null && url.equals(this.url) && bitmap != null) {
            return;
        }
        reset();
        this.url = url;
        listener = callback;
        ImageLoader.getInstance().load(this, url, width, height, imageCallback);
    }

    /**
     * Cancels a pending load and drops the image.
     */
    public void reset() {
        ImageLoader.getInstance().cancel(this);
        url = null;
        setBitmap(null, false);
    }

    /**
     * Shows the bitmap (null shows none), fading it in when animated.
     */
    public void setBitmap(Bitmap bitmap, boolean animate) {
        this.bitmap = bitmap;
        updateImageRect();
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.end();
        }
        if (animate && bitmap != null) {
            fadeAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f, getAlpha());
            fadeAnimator.setDuration(FADE_DURATION_MS).start();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        bounds.set(0, 0, width, height);
        updateImageRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    /**
     * Draws the image, or the placeholder while there is none.
     */
    protected void drawContent(Canvas canvas) {
        if (bitmap != null && imageRect.height() > 0) {
            canvas.drawBitmap(bitmap, null, imageRect, null);
        } else {
            drawPlaceholder(canvas);
        }
    }

    /**
     * Fills the bounds with a faint tone.
     */
    protected void drawPlaceholder(Canvas canvas) {
        canvas.drawRect(bounds, placeholderPaint);
    }

    /**
     * Fits the bitmap into bounds with its proportions, e.g. a 200x100 image in 100x100 bounds
     * gives 100x50, at the top of the bounds, centred vertically when the image is centred.
     */
    private void updateImageRect() {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || bounds.isEmpty()) {
            imageRect.setEmpty();
            return;
        }
        float scale = Math.min((float) bounds.width() / bitmap.getWidth(), (float) bounds.height() / bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        int left;
        int top;
        if (imageIsCentered) {
            left = bounds.left + (bounds.width() - width) / 2;
            top = bounds.top + (bounds.height() - height) / 2;
        } else {
            left = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? bounds.right - width : bounds.left;
            top = bounds.top;
        }
        imageRect.set(left, top, left + width, top + height);
    }
}
