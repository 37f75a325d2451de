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

import com.cisco.veop.client.widgets.StyledButton;

import com.vodafone.pearlandroid.R;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app as a user does: the back-end stand-in on loopback, MainActivity started as the
 * manifest starts it, text typed and views tapped, and what the screen shows read back.
 */
public class AppDriver {
    public final OperatorBackend backend;
    public final ActivityController<MainActivity> controller;
    /** The activity as started; after the app restarts its UI, controller.get() is the one shown. */
    public final MainActivity activity;

    /** Starts the back end and the app; size is "phone" (vertical) or "tablet" (horizontal). */
    public AppDriver(String size) throws IOException, InterruptedException {
        RuntimeEnvironment.setQualifiers("tablet".equals(size) ? "w1280dp-h800dp-land-mdpi" : "w411dp-h891dp-port-xxhdpi");
        backend = OperatorBackend.start(0, new File("stubs/backend"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.pref_name_app_server_base_url), backend.baseUrl())
                .commit();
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

    /**
     * Lets the main looper run a little at a time until the condition holds (or fails after about
     * 5 s of looper time), for screens with timers of their own that settle() would run past.
     */
    public void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out; the screen shows " + texts());
        }
    }

    /** Drags a finger over the window from one point to another, through points between; the same point twice is a tap. */
    public void swipe(int fromX, int fromY, int toX, int toY) {
        long time = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 25 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Presses and lets go of a key, as a remote or the device's buttons do. */
    public void press(int keyCode) throws InterruptedException {
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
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

    /** Whether a shown text ends with the words: alone, after a space, or on a line after an event's icons. */
    public boolean showsAtEnd(String words) {
        return texts().stream().anyMatch(text -> text.matches("(?s)(.*\\s)?" + Pattern.quote(words)));
    }

    /**
     * The texts the screen draws where they are visible, each with the point on the screen it is drawn at:
     * the TextViews' and those that tiles and guide cells draw themselves (with the native graphics,
     * {@code @GraphicsMode(NATIVE)}, that measure and place text as a device does).
     */
    public Map<String, float[]> drawn() {
        final Map<String, float[]> drawn = new LinkedHashMap<>();
        View root = controller.get().getWindow().getDecorView();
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
        swipe((int) point[0], (int) point[1], (int) point[0], (int) point[1]);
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

    /** Plays the action menu's event, first lifting the parental lock with the account's PIN where it applies (9 PM to midnight UTC). */
    public void play() throws InterruptedException {
        if (texts().contains("UNLOCK")) {
            tap("UNLOCK");
            typePin("1234");
        }
        tap("PLAY");
    }

    /** Taps the PIN prompt's keys, digit by digit. */
    public void typePin(String pin) throws InterruptedException {
        for (String digit : pin.split("")) {
            tap(digit);
        }
    }

    /** Taps the shown button that says the text (a dialog's button, where its title may say the same). */
    public void tapButton(String text) throws InterruptedException {
        for (StyledButton button : find(StyledButton.class)) {
            if (text.contentEquals(button.getText())) {
                button.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no shown button says " + text + " in " + texts());
    }

    /** The shown views of a type on the screen, in view order. */
    public <T extends View> List<T> find(Class<T> type) {
        return find(controller.get().getWindow().getDecorView(), type);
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

    /**
     * Ends the run. The host's process outlives the app, so the session ends here (the activity's
     * session flags are kept for the process's life), as the next app's new process starts without one.
     */
    public void stop() {
        controller.get().resetSession();
        backend.stop();
    }
}
