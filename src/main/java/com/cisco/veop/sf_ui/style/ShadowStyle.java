package com.cisco.veop.sf_ui.style;

import android.graphics.drawable.Drawable;

/**
 * Shadow of a text or view: an optional shadow drawable, or a blur of the given radius, offset by
 * dx/dy, in the given colour. A radius of 0 means no shadow.
 */
public class ShadowStyle {
    public final Drawable drawable;
    public final int radius;
    public final int dx;
    public final int dy;
    public final int color;

    public ShadowStyle(Drawable drawable, int radius, int dx, int dy, int color) {
        this.drawable = drawable;
        this.radius = radius;
        this.dx = dx;
        this.dy = dy;
        this.color = color;
    }
}
