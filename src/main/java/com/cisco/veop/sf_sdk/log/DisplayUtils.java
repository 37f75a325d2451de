package com.cisco.veop.sf_sdk.log;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Display size and density, read once by initDisplay. ClientUiCommon extends this class and
 * overwrites screenWidth/screenHeight with the area its layout uses (without the system bars).
 */
public class DisplayUtils {
    public enum DeviceType {
        SMARTPHONE,
        TABLET
    }

    /** The area the app uses, in pixels. */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /** The app window's metrics: size without the navigation bar, density and dpi. */
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    /** The same at initDisplay, kept unchanged so layouts can start again from it. */
    public static DisplayMetrics screenMetrics = new DisplayMetrics();
    /** The full size of the display, system bars included; null until initDisplay. */
    public static Point displaySize = null;
    /** Set by ClientUiCommon.initOrientation from the physical size. */
    public static DeviceType deviceType = null;

    public static void initDisplay(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(displayMetrics);
        display.getMetrics(screenMetrics);
        displaySize = new Point();
        display.getRealSize(displaySize);
        screenWidth = screenMetrics.widthPixels;
        screenHeight = screenMetrics.heightPixels;
    }

    /** Rounded to whole pixels with the display density. Example: 1 dp at density 2.75 is 3 px. */
    public static int dpToPx(float dp) {
        return Math.round(dp * displayMetrics.density);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /** The area for content: the screen size, which ClientUiCommon's layout has reduced by the system bars. */
    public static int getUsableWidth() {
        return screenWidth;
    }

    public static int getUsableHeight() {
        return screenHeight;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    public static int getDisplayWidth() {
        return displaySize.x;
    }

    public static int getDisplayHeight() {
        return displaySize.y;
    }

    public static boolean isLargeScreen() {
        return deviceType == DeviceType.TABLET;
    }

    public static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
