package com.cisco.veop.client;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import backend.OperatorBackend;

import com.vodafone.pearlandroid.R;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Drives the app as a user does: the back-end stand-in on loopback, MainActivity started as the
 * manifest starts it, text typed and views tapped, and what the screen shows read back.
 */
public class AppDriver {
    public final OperatorBackend backend;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    /**
     * Starts the back end and the app; size is "phone" (vertical) or "tablet" (horizontal). The app measures the
     * display the application starts with, so a test gives the same size in its {@code @Config(qualifiers)}.
     */
    public AppDriver(String size) throws IOException, InterruptedException {
        RuntimeEnvironment.setQualifiers("tablet".equals(size) ? "w1280dp-h800dp-land-mdpi" : "w411dp-h891dp-port-xxhdpi");
        backend = OperatorBackend.start(0, new File("stubs/backend"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.pref_name_app_server_base_url), backend.baseUrl())
                .commit();
        // Animations run in the time settle lets pass, as on a device, not at once.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Types the account into the login form and taps the sign-in button. */
    public void signIn(String user, String password) throws InterruptedException {
        List<EditText> fields = find(EditText.class);
        fields.get(0).setText(user);
        fields.get(1).setText(password);
        find(Button.class).get(0).performClick();
        settle();
    }

    /** Lets the main looper run, with time for the app's worker threads and the back end to answer. */
    public void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The texts the visible screen shows, in view order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(TextView.class)) {
            if (view.isShown() && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /**
     * The texts the screen draws where they are visible, each with the point on the screen it is drawn at:
     * the TextViews' and those that tiles and guide cells draw themselves (with the native graphics,
     * {@code @GraphicsMode(NATIVE)}, that measure and place text as a device does).
     */
    public Map<String, float[]> drawn() {
        final Map<String, float[]> drawn = new LinkedHashMap<>();
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                Rect clip = getClipBounds();
                float[] point = {Math.max(x, clip.left), y - 1, Math.min(x + paint.measureText(text), clip.right)};
                if (point[0] < point[2] && clip.contains((int) point[0], (int) point[1]) && !drawn.containsKey(text)) {
                    point[0] = (point[0] + point[2]) / 2;
                    getMatrix().mapPoints(point, 0, point, 0, 1);
                    drawn.put(text, point);
                }
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                drawText(text.subSequence(start, end).toString(), x, y, paint);
            }
        });
        return drawn;
    }

    /** Touches the screen at a point and lifts the finger after moving it to another (the same point taps). */
    public void swipe(float x, float y, float toX, float toY) throws InterruptedException {
        long time = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 5, y + (toY - y) * i / 5, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, toX, toY, 0));
        settle();
    }

    /** Where the screen draws the text, whole or cut short with an ellipsis (null: nowhere). */
    public float[] drawnAt(String text) {
        for (Map.Entry<String, float[]> shown : drawn().entrySet()) {
            String start = shown.getKey().replaceAll("(.)…$", "$1");
            if (shown.getKey().equals(text) || !start.equals(shown.getKey()) && text.startsWith(start)) {
                return shown.getValue();
            }
        }
        return null;
    }

    /** Taps where the screen draws the text (tiles and guide cells draw their texts themselves). */
    public void touch(String text) throws InterruptedException {
        float[] point = drawnAt(text);
        if (point == null) {
            throw new AssertionError("the screen draws no " + text + " in " + drawn().keySet());
        }
        swipe(point[0], point[1], point[0], point[1]);
    }

    /** Presses the Back key. */
    public void back() throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Taps the first shown view whose text is the given one (or whose nearest clickable parent is). */
    public void tap(String text) throws InterruptedException {
        for (TextView view : find(TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                View target = view;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no shown view says " + text + " in " + texts());
    }

    /** The shown views of a type on the screen, in view order. */
    public <T extends View> List<T> find(Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    public void stop() {
        backend.stop();
    }
}
