package com.cisco.veop.client;

import static org.robolectric.Shadows.shadowOf;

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
import java.util.List;
import java.util.function.BooleanSupplier;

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

    /** Drags a finger over the window from one point to another; the same point twice is a tap. */
    public void swipe(int fromX, int fromY, int toX, int toY) {
        long time = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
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

    /** Taps the shown button that says the text (a dialog's button, where its title may say the same). */
    public void tapButton(String text) throws InterruptedException {
        for (Button button : find(Button.class)) {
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
