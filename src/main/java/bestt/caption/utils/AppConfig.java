package bestt.caption.utils;

import bestt.caption.model.AppInfo;
import bestt.caption.model.UserProfile;

/** App-wide state: what get_app_details sent, the login, and the API's addresses. */
public class AppConfig {

    public static String bannerAdId = "", interstitialAdId = "", publisherId = "", packageName = "";
    public static boolean bannerAdEnabled = false, interstitialAdEnabled = false;
    public static int interstitialAdClickCount = 0;
    public static AppInfo appInfo;

    /**
     * Static state outlives a screen and, in tests, a test, so the test base resets the login
     * before each one.
     */
    public static boolean isLoggedIn = false;
    public static UserProfile currentUser;

    /** The API address; the system property caption.api.url points it elsewhere (tests, start). */
    public static String getApiUrl() {
        // The property is read on every call, so setting it at run time redirects the next request
        // without a restart.
        return System.getProperty("caption.api.url", "http://www.caption-api.example/api.php");
    }

    /** The upload API's address; the system property caption.upload.url points it elsewhere. */
    public static String getUploadUrl() {
        return System.getProperty("caption.upload.url", "https://www.quotes-api.example/api.php");
    }
}
