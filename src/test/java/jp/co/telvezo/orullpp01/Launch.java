package jp.co.telvezo.orullpp01;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.co.telvezo.orullpp01.activity.EulaActivity;
import jp.co.telvezo.orullpp01.activity.Phone;
import webapi.WebApiServer;

/**
 * The README's start, `mvn -q test -Dtest=Launch` (not a test: it asserts nothing, and its name is outside
 * Surefire's default includes). It starts the web API stand-in (the engine stand-in needs no start), taps the
 * app's icon on a set-up phone, brings up each screen the app starts until the first one stays, prints that
 * screen (title and visible texts) and saves its picture as target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ja-rJP")
public class Launch {
    @Test
    public void start() throws Exception {
        WebApiServer server = new WebApiServer(WebApiServer.PORT, "0312345678", "9:00-18:00", true);
        try {
            OruApplication app = Phone.setUp();
            Activity screen = Phone.launch();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                screen = Phone.build(next);
            }
            if (screen instanceof EulaActivity) {
                Phone.terms(screen); // its page loads: the browser engine's part
            }
            show(screen);
        } finally {
            server.stop();
        }
    }

    private static void show(Activity screen) throws Exception {
        View decor = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "  title: " + screen.getTitle());
        print(decor);
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/launch.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/launch.png (" + decor.getWidth() + "x" + decor.getHeight() + ")");
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("  [page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            System.out.println(view instanceof Button ? "  [" + text + (view.isEnabled() ? "]" : "] (disabled)") : "  " + text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
