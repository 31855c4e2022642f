/*
 * Runs the whole app once against a local API server. It points both API addresses at the server,
 * builds MainActivity, and polls until the home layout is visible and every shown rounded picture
 * holds a real bitmap instead of the placeholder, giving up after 30 seconds. It then prints each
 * visible TextView's text and draws the decor view into a PNG. The server is stopped in a finally
 * block, so it is stopped even when setup or drawing throws.
 */
package bestt.caption;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import bestt.caption.diary.MainActivity;
import bestt.caption.diary.R;
import bestt.caption.stubs.ApiStubServer;

/**
 * The start command (README "Start"), kept out of the normal test run: the API stand-in, then
 * MainActivity against it; prints the home feed's texts and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h840dp-hdpi")
public class Start {

    /**
     * The placeholder drawable's width, which loaded uses to tell a picture still waiting from one
     * Picasso has filled.
     */
    private int placeholderWidth;

    @Test
    public void start() throws Exception {
        ApiStubServer server = ApiStubServer.start();
        System.setProperty("caption.api.url", server.url());
        System.setProperty("caption.upload.url", server.url());
        System.out.println("API stand-in: " + server.url());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View screen = activity.getWindow().getDecorView();
            placeholderWidth = BitmapFactory.decodeResource(activity.getResources(), R.drawable.placeholder).getWidth();
            // The feed, then its pictures (Picasso loads them on its own threads).
            long end = System.currentTimeMillis() + 30000;
            // When the deadline passes the loop just ends, and whatever is on screen is printed
            // and drawn; no failure is raised.
            while ((activity.findViewById(R.id.ll_home).getVisibility() != View.VISIBLE || !loaded(screen))
                    && System.currentTimeMillis() < end) {
                // idleFor moves the main looper's clock on by 50 ms and runs what is due, while
                // the sleep gives Picasso's threads time to work.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            System.out.println("Screen texts:");
            print(screen);
            // Drawn last: drawing starts the progress bar's endless animation (ANDROID-BUILD.md).
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-screen.png");
        } finally {
            server.stop();
        }
    }

    /** Every TextView's text on the screen, in view-tree order. */
    private static void print(View view) {
        // Skips hidden views and views with no visible part, along with all their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }

    /** True when every shown quote picture holds its loaded bitmap, not the placeholder. */
    private boolean loaded(View view) {
        // Only shown pictures count, so a hidden one does not hold up the wait.
        if (view instanceof RoundedImageView && view.isShown()) {
            return ((RoundedImageView) view).getDrawable() instanceof RoundedDrawable
                    && ((RoundedDrawable) ((RoundedImageView) view).getDrawable()).getSourceBitmap().getWidth() != placeholderWidth;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (!loaded(((ViewGroup) view).getChildAt(i))) {
                return false;
            }
        }
        // A view with no pictures in it counts as loaded, so an empty feed ends the wait once
        // ll_home is visible.
        return true;
    }
}
