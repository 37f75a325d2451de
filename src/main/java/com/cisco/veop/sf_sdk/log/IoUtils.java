package com.cisco.veop.sf_sdk.log;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stream, string and text-span helpers.
 */
public class IoUtils {

    /** Reads the rest of the stream as UTF-8 text; the stream stays open. */
    public static String readString(InputStream input) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int read; (read = input.read(buffer)) > 0; ) {
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The text repeated count times; "" when count is 0 or less. */
    public static String repeat(String text, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(text);
        }
        return builder.toString();
    }

    public static String join(String separator, String[] parts) {
        return TextUtils.join(separator, parts);
    }

    public static String join(String separator, Iterable<String> parts) {
        return TextUtils.join(separator, parts);
    }

    /** A file-name-safe key for a URL: the hex MD5 of its text. */
    public static String toCacheKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder key = new StringBuilder();
            for (byte b : digest) {
                key.append(String.format("%02x", b & 0xff));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5.
            throw new IllegalStateException(e);
        }
    }

    /** Span that draws its text in the given typeface, size (px) and colour. */
    public static class TypefaceColorSpan extends MetricAffectingSpan {
        private final Typeface typeface;
        private final float size;
        private final int color;

        public TypefaceColorSpan(Typeface typeface, float size, int color) {
            this.typeface = typeface;
            this.size = size;
            this.color = color;
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
            paint.setTextSize(size);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            updateMeasureState(paint);
            paint.setColor(color);
        }
    }
}
