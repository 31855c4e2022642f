package bestt.caption;

import android.app.Application;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/** The host's part (ANDROID-BUILD.md): Robolectric creates no content provider, so Picasso's is set up here. */
public class TestCaptionApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
    }
}
