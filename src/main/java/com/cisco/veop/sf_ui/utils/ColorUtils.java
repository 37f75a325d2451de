package com.cisco.veop.sf_ui.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.cisco.veop.sf_sdk.BaseApplication;

/**
 * Bitmap and colour helpers on the app's drawables and on loaded pictures.
 */
public class ColorUtils {
    private static final int SAMPLE_SIZE = 32;
    private static final int BLUR_FACTOR = 8;

    /**
     * Decodes a drawable of the app at the smallest power-of-two reduction that stays at least
     * width x height. Resource id 0 (a name lookup that found nothing) gives null.
     */
    public static Bitmap decodeBitmap(int resId, int width, int height) {
        if (resId == 0) {
            return null;
        }
        Resources resources = BaseApplication.getInstance().getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /**
     * The drawable in a single colour, with its bounds set to width x height. A width or height of
     * 0 follows from the other one and the drawable's aspect ratio.
     */
    public static Drawable createTintedDrawable(int resId, int width, int height, int color) {
        Drawable drawable = BaseApplication.getInstance().getResources().getDrawable(resId, null).mutate();
        if (width == 0) {
            width = Math.round((float) height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight());
        } else if (height == 0) {
            height = Math.round((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        }
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    /**
     * The most frequent colour of the picture, opaque: pixels of a reduced copy are grouped by
     * their top four bits per channel, and the pixels of the largest group are averaged.
     * Transparent pixels do not count; a fully transparent picture gives Color.TRANSPARENT.
     * Safe to call off the main thread.
     */
    public static int getDominantColor(Bitmap bitmap) {
        Bitmap sample = Bitmap.createScaledBitmap(bitmap, SAMPLE_SIZE, SAMPLE_SIZE, true);
        int[] pixels = new int[SAMPLE_SIZE * SAMPLE_SIZE];
        sample.getPixels(pixels, 0, SAMPLE_SIZE, 0, 0, SAMPLE_SIZE, SAMPLE_SIZE);
        // Per group: pixel count and the sums of red, green and blue.
        int[][] groups = new int[4096][4];
        int best = 0;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) == 0) {
                continue;
            }
            int group = ((Color.red(pixel) >> 4) << 8) | ((Color.green(pixel) >> 4) << 4) | (Color.blue(pixel) >> 4);
            int[] sums = groups[group];
            sums[0]++;
            sums[1] += Color.red(pixel);
            sums[2] += Color.green(pixel);
            sums[3] += Color.blue(pixel);
            if (sums[0] > groups[best][0]) {
                best = group;
            }
        }
        int[] sums = groups[best];
        return sums[0] == 0 ? Color.TRANSPARENT : Color.rgb(sums[1] / sums[0], sums[2] / sums[0], sums[3] / sums[0]);
    }

    /**
     * A blurred copy of the same size, for a picture behind text: it is scaled down by 8 and back
     * up with filtering.
     */
    public static Bitmap filterBitmap(Bitmap bitmap) {
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / BLUR_FACTOR),
                Math.max(1, bitmap.getHeight() / BLUR_FACTOR), true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }
}
