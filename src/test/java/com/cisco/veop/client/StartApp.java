package com.cisco.veop.client;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        AppDriver app = new AppDriver(System.getProperty("size", "phone"));
        try {
            String account = System.getProperty("account", "");
            if (account.contains(":")) {
                app.signIn(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
            }
            for (String text : app.texts()) {
                System.out.println(text);
            }
            View root = app.activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to target/screen.png");
        } finally {
            app.stop();
        }
    }
}
