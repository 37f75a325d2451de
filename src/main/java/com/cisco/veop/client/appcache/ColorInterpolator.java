package com.cisco.veop.client.appcache;

import android.graphics.Color;

public class ColorInterpolator {
    /**
     * The colour at fraction (0 = start, 1 = end) of a linear gradient, blending alpha, red, green
     * and blue separately. Example: black to white at 0.5 gives 0xFF808080.
     */
    public static int interpolate(int startColor, int endColor, float fraction) {
        return Color.argb(mix(Color.alpha(startColor), Color.alpha(endColor), fraction),
                mix(Color.red(startColor), Color.red(endColor), fraction),
                mix(Color.green(startColor), Color.green(endColor), fraction),
                mix(Color.blue(startColor), Color.blue(endColor), fraction));
    }

    private static int mix(int start, int end, float fraction) {
        return Math.round(start + (end - start) * fraction);
    }
}
