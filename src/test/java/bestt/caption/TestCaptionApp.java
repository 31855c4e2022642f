package bestt.caption;

import android.app.Application;
import android.support.v4.content.FileProvider;

import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;

/** The host's part (ANDROID-BUILD.md): Robolectric creates no content provider, so Picasso's is set up here. */
public class TestCaptionApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Picasso takes its context from this provider and cannot build its instance without it.
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        // FileProvider keeps its roots (the data directories) in a static cache, while each test has its own
        try {
            // Clearing the cache makes FileProvider rebuild its roots from this test's
            // directories. A renamed field fails setup loudly instead of keeping old roots.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
