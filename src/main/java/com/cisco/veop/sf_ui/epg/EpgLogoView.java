/*
 * Draws one logo bitmap loaded through ImageLoader, scaled to fit and vertically centred.
 * loadImage records the url first; the load result is applied on the UI thread only while that url
 * is still current, and clear cancels loads and empties all state. updateDrawRect recomputes the
 * target rectangle whenever the size, the bitmap or the centring changes, and drawing happens only
 * when that rectangle is non-empty.
 */
package com.cisco.veop.sf_ui.epg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.cisco.veop.sf_sdk.log.ImageLoader;
import com.cisco.veop.sf_ui.utils.BidiUtils;

/**
 * Shows a channel logo loaded through {@link ImageLoader}, scaled to fit the view and kept in
 * proportion, at the start edge or centred.
 */
public class EpgLogoView extends View {
    /**
     * The view's own area.
     */
    protected final Rect bounds = new Rect();
    /**
     * Where the logo is drawn within bounds.
     */
    protected final Rect drawRect = new Rect();
    protected Bitmap logoBitmap = null;
    private String logoUrl = null;
    private boolean imageIsCentered = false;

    public EpgLogoView(Context context) {
        super(context);
    }

    public void setImageIsCentered(boolean centered) {
        imageIsCentered = centered;
        updateDrawRect();
        invalidate();
    }

    /**
     * Loads the logo at url; callback, when given, also hears the result.
     */
    public void loadImage(final String url, int width, int height, final ImageLoader.ImageCallback callback) {
        // Set before the load starts, so a posted result for an earlier url fails the check below
        // and is dropped.
        logoUrl = url;
        ImageLoader.getInstance().load(this, url, width, height, new ImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(final Object target, final String loadedUrl, final Bitmap bitmap) {
                // Posted so that the bitmap and rectangle change on the UI thread, where onDraw
                // reads them.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A logo for a url replaced meanwhile is dropped.
                        if (TextUtils.equals(loadedUrl, logoUrl)) {
                            logoBitmap = bitmap;
                            updateDrawRect();
                            invalidate();
                        }
                    }
                });
                // The caller's callback runs straight away, not posted, and hears every result,
                // even one for a url that has since been replaced.
                if (callback != null)
                    callback.onImageLoaded(target, loadedUrl, bitmap);
            }

            @Override
            public void onImageFailed(Object target, String failedUrl, Exception error) {
                if (callback != null)
                    callback.onImageFailed(target, failedUrl, error);
            }
        });
    }

    /**
     * Drops the logo and any load still running.
     */
    public void clear() {
        // Clearing logoUrl also makes any result already posted fail the url check.
        ImageLoader.getInstance().cancel(this);
        logoUrl = null;
        logoBitmap = null;
        drawRect.setEmpty();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // bounds stays empty until the first size change, so a logo loaded earlier is not drawn
        // until then.
        bounds.set(0, 0, w, h);
        updateDrawRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onDrawContent(canvas);
    }

    protected void onDrawContent(Canvas canvas) {
        if (logoBitmap != null && !drawRect.isEmpty())
            canvas.drawBitmap(logoBitmap, null, drawRect, null);
    }

    private void updateDrawRect() {
        // A zero bitmap side would divide by zero below, and empty bounds leave nothing to draw.
        if (logoBitmap == null || bounds.isEmpty() || logoBitmap.getWidth() == 0 || logoBitmap.getHeight() == 0) {
            drawRect.setEmpty();
            return;
        }
        // The smaller ratio keeps the proportions: a 200x100 view and a 400x100 logo give scale
        // min(0.5, 1.0) = 0.5, so 200x50 at top 25.
        float scale = Math.min((float) bounds.width() / logoBitmap.getWidth(), (float) bounds.height() / logoBitmap.getHeight());
        int width = Math.round(logoBitmap.getWidth() * scale);
        int height = Math.round(logoBitmap.getHeight() * scale);
        int left = imageIsCentered ? (bounds.width() - width) / 2 : 0;
        int top = (bounds.height() - height) / 2;
        drawRect.set(left, top, left + width, top + height);
        // A start-edge logo is placed at left 0 and then passed to BidiUtils.offsetMirrored with
        // the view's width.
        if (!imageIsCentered)
            BidiUtils.offsetMirrored(drawRect, bounds.width());
    }
}
