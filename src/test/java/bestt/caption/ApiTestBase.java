/*
 * A test base that starts a local API server before each test and points both API addresses at it
 * through system properties. It also resets the logged-in user and the banner-ad flag, so no state
 * carries over between tests. Its helpers run the app's list and category tasks with callbacks
 * that collect their results, then pump the main looper until those results arrive. Results come
 * in through callbacks that run on the main looper, so a test must go through waitFor rather than
 * reading right after execute.
 */
package bestt.caption;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import bestt.caption.callback.DualListResultCallback;
import bestt.caption.callback.ItemListResultCallback;
import bestt.caption.model.CategoryItem;
import bestt.caption.model.Quote;
import bestt.caption.network.CategoryLoaderTask;
import bestt.caption.network.QuotesListTask;
import bestt.caption.stubs.ApiStubServer;
import bestt.caption.utils.ApiClient;
import bestt.caption.utils.AppConfig;

/** Starts the API stand-in for each test, points the app at it, waits for background work, and fetches lists. */
public abstract class ApiTestBase {

    protected ApiStubServer server;

    @Before
    public void startServer() {
        server = ApiStubServer.start();
        // Set before any ApiClient or task runs, since getApiUrl reads the property on each call.
        System.setProperty("caption.api.url", server.url());
        System.setProperty("caption.upload.url", server.url());
        AppConfig.isLoggedIn = false;
        AppConfig.currentUser = null;
        AppConfig.bannerAdEnabled = false;
    }

    @After
    public void stopServer() {
        // The properties keep this server's URL after stop; the next test's startServer replaces
        // them.
        server.stop();
    }

    /** Runs the main looper until the condition holds (tasks run on real threads), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs whatever the tasks have posted to the main looper, including the
            // callbacks that record results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A short sleep gives the background thread time to post instead of spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Runs QuotesListTask as the screens do: status, code, message, then the quotes. */
    public static List<Object> listQuotes(String method, int page, String userId, String searchText) {
        final List<Object> result = new ArrayList<>();
        new QuotesListTask(new ItemListResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String status, String code, String message, ArrayList<Quote> quotes) {
                result.add(status);
                result.add(code);
                result.add(message);
                result.add(quotes);
            }
        }, new ApiClient(RuntimeEnvironment.getApplication()).buildRequestBody(method, page, userId, "", "", "", "",
                searchText, "", "", "", "", "", "", null)).execute();
        // The callback adds all four entries in one call, so a non-empty list is a complete
        // result.
        waitFor(() -> !result.isEmpty());
        return result;
    }

    /** The quotes of one list call, which must have been read. */
    @SuppressWarnings("unchecked")
    public static ArrayList<Quote> fetchQuotes(String method, int page, String userId, String searchText) {
        List<Object> result = listQuotes(method, page, userId, searchText);
        // Fails the test unless the status is "1", before the unchecked cast of the fourth entry.
        assertEquals("1", result.get(0));
        return (ArrayList<Quote>) result.get(3);
    }

    /** The image categories, then the text ones, through CategoryLoaderTask. */
    public static List<ArrayList<CategoryItem>> fetchCategories() {
        final List<ArrayList<CategoryItem>> lists = new ArrayList<>();
        new CategoryLoaderTask(new DualListResultCallback() {
            @Override
            public void showLoading() {
            }

            @Override
            public void onResult(String status, String code, String message, ArrayList<CategoryItem> imageItems,
                                 ArrayList<CategoryItem> textItems) {
                lists.add(imageItems);
                lists.add(textItems);
            }
        }, new ApiClient(RuntimeEnvironment.getApplication()).buildRequestBody("get_cat_list", 0, "", "", "", "", "",
                "", "", "", "", "", "", "", null)).execute();
        // Both lists are added in one callback, so any entry means both are there.
        waitFor(() -> !lists.isEmpty());
        return lists;
    }
}
