package bestt.caption;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import bestt.caption.stubs.ApiStubServer;
import bestt.caption.utils.AppConfig;

/** Starts the API stand-in for each test, points the app at it, and waits for background work. */
public abstract class ApiTestBase {

    protected ApiStubServer server;

    @Before
    public void startServer() {
        server = ApiStubServer.start();
        System.setProperty("caption.api.url", server.url());
        System.setProperty("caption.upload.url", server.url());
        AppConfig.isLoggedIn = false;
        AppConfig.currentUser = null;
        AppConfig.bannerAdEnabled = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (tasks run on real threads), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }
}
