package com.cisco.veop.client;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import backend.OperatorBackend;

import com.vodafone.pearlandroid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app: the back-end stand-in, then the app under Robolectric as the
 * manifest starts it. Prints the text the visible screen shows and writes target/screen.png.
 * Run by the README's start command: mvn test -Dtest=StartApp [-Daccount=user:password] [-Dsize=phone|tablet]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        boolean tablet = "tablet".equals(System.getProperty("size", "phone"));
        RuntimeEnvironment.setQualifiers(tablet ? "w1280dp-h800dp-land-mdpi" : "w411dp-h891dp-port-xxhdpi");
        OperatorBackend backend = OperatorBackend.start(0, new File("stubs/backend"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.pref_name_app_server_base_url), backend.baseUrl())
                .commit();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle();
            String account = System.getProperty("account", "");
            if (account.contains(":")) {
                View root = activity.getWindow().getDecorView();
                List<EditText> fields = find(root, EditText.class);
                fields.get(0).setText(account.substring(0, account.indexOf(':')));
                fields.get(1).setText(account.substring(account.indexOf(':') + 1));
                find(root, Button.class).get(0).performClick();
                settle();
            }
            View root = activity.getWindow().getDecorView();
            for (TextView text : find(root, TextView.class)) {
                if (text.isShown() && text.getText().length() > 0) {
                    System.out.println(text.getText());
                }
            }
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to target/screen.png");
        } finally {
            backend.stop();
        }
    }

    /** Lets the main looper run, with time for the app's worker threads and the back end to answer. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
