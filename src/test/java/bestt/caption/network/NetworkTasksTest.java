/*
 * Runs each network task the way the screens run it. Every task gets a request body from
 * ApiClient.buildRequestBody and calls the inherited ApiStubServer. Each task reports through a
 * callback object; the test fills a result array or list from it and then waits for the result
 * with waitFor. The tests cover home-feed parsing, paging, the unauthorised code, categories,
 * liking, uploads, login, profile and app details. They also check what happens when the server
 * cannot be reached. Some tests also check the values the tasks write into AppConfig.
 */
package bestt.caption.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bestt.caption.ApiTestBase;
import bestt.caption.callback.DetailsResultCallback;
import bestt.caption.callback.LoadingResultCallback;
import bestt.caption.callback.MultiListResultCallback;
import bestt.caption.callback.StringResultCallback;
import bestt.caption.model.CategoryItem;
import bestt.caption.model.Quote;
import bestt.caption.utils.ApiClient;
import bestt.caption.utils.AppConfig;
import okhttp3.RequestBody;

/** Each task as the screens run it: its body from ApiClient.buildRequestBody, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTasksTest extends ApiTestBase {

    /**
     * Built on the Robolectric application, because these tests start no activity.
     */
    private final ApiClient api = new ApiClient(RuntimeEnvironment.getApplication());

    /**
     * Passes "" for the parameters these tasks leave unused, keeping the fixed positional order
     * that buildRequestBody expects.
     */
    private RequestBody body(String method, int page, String userId, String quoteId, String quote, String like,
                             String catId, String quoteUserId, File file) {
        return api.buildRequestBody(method, page, userId, quoteId, quote, like, catId, "", "", "", "", "",
                quoteUserId, "", file);
    }

    /** status, code, message of a task that answers through a StringResultCallback. */
    private String[] status(String task, RequestBody body) {
        // Status is stored last, so by the time waitFor sees result[0] set, the code and message
        // are already in place.
        final String[] result = new String[3];
        StringResultCallback callback = new StringResultCallback() {
            @Override
            public void showLoading() {
            }

            @Override
            public void onResult(String status, String code, String message) {
                result[1] = code;
                result[2] = message;
                result[0] = status;
            }
        };
        // The task name picks the task class. Any name other than "like" or "upload" runs
        // UserProfileTask.
        if (task.equals("like")) {
            new StatusMessageTask(callback, body).execute();
        } else if (task.equals("upload")) {
            new UploadQuoteTask(callback, body).execute();
        } else {
            new UserProfileTask(callback, body).execute();
        }
        waitFor(() -> result[0] != null);
        return result;
    }

    @Test
    public void homeFeedFillsItsFiveLists() {
        final List<ArrayList<Quote>> lists = new ArrayList<>();
        new FeaturedQuotesTask(new MultiListResultCallback() {
            @Override
            public void showLoading() {
            }

            @Override
            public void onResult(String status, ArrayList<Quote> featured, ArrayList<Quote> latest,
                                 ArrayList<Quote> popular, ArrayList<Quote> topLiked, ArrayList<Quote> latestText) {
                assertEquals("1", status);
                lists.add(featured);
                lists.add(latest);
                lists.add(popular);
                lists.add(topLiked);
                lists.add(latestText);
            }
        }, body("get_home", 0, "", "", "", "", "", "", null)).execute();
        // The callback fills all five lists at once, so one non-empty check is enough to wait on.
        waitFor(() -> !lists.isEmpty());

        assertEquals(3, lists.get(0).size());
        assertEquals("14", lists.get(1).get(0).getId());
        assertEquals("8", lists.get(2).get(0).getId());
        assertEquals("1234567", lists.get(3).get(0).getLikeCount());
        // Image URLs are absolute and point at the local server, so the tests can download them.
        assertTrue(lists.get(1).get(0).getImage().startsWith("http://127.0.0.1:"));
        assertEquals("27", lists.get(4).get(0).getId());
        assertFalse(lists.get(4).get(0).getQuote().isEmpty());
    }

    @Test
    public void listsPageUntilAnEmptyPage() {
        // Pages hold ten quotes: fourteen image quotes give 10, then 4 ending with the oldest
        // quote, id 1, then an empty page.
        assertEquals(10, fetchQuotes("image_quotes_latest", 1, "", "").size());
        ArrayList<Quote> second = fetchQuotes("image_quotes_latest", 2, "", "");
        assertEquals(4, second.size());
        assertEquals("1", second.get(3).getId());
        assertEquals(0, fetchQuotes("image_quotes_latest", 3, "", "").size());
        assertEquals("22", fetchQuotes("text_quotes_top_likes", 1, "", "").get(0).getId());
    }

    @Test
    public void unknownUserGetsTheUnauthorisedCode() {
        // The list is status, code, then the quotes at index 3. An unknown user id 99 gets status
        // "1" but code "-1" and no quotes.
        List<Object> result = listQuotes("text_quotes_popular", 1, "99", "");
        assertEquals("1", result.get(0));
        assertEquals("-1", result.get(1));
        assertTrue(((ArrayList<?>) result.get(3)).isEmpty());
    }

    @Test
    public void categoriesAreSplitByKind() {
        List<ArrayList<CategoryItem>> lists = fetchCategories();

        // Index 0 holds the four image categories and index 1 the three text ones, whose first is
        // id 5.
        assertEquals(4, lists.get(0).size());
        assertEquals("Love", lists.get(0).get(0).getName());
        assertEquals(3, lists.get(1).size());
        assertEquals("5", lists.get(1).get(0).getId());
    }

    @Test
    public void likeThenUnlikeKeepsCountAndState() {
        // Quote 18 is the tenth and last on the first page of latest text quotes, as seen by user
        // 1.
        Quote before = fetchQuotes("text_quotes_latest", 1, "1", "").get(9);
        assertEquals("18", before.getId());
        int count = Integer.parseInt(before.getLikeCount());

        assertEquals("1", status("like", body("get_text_like", 0, "1", "18", "", "1", "", "", null))[1]);
        // A second like by the same user is also answered with code 1, but the count rises only
        // once.
        assertEquals("1", status("like", body("get_text_like", 0, "1", "18", "", "1", "", "", null))[1]);
        Quote liked = fetchQuotes("text_quotes_latest", 1, "1", "").get(9);
        assertTrue(liked.getIsLiked());
        assertEquals(String.valueOf(count + 1), liked.getLikeCount());
        // The like is kept per user, so user 2 still sees quote 18 as not liked.
        assertFalse(fetchQuotes("text_quotes_latest", 1, "2", "").get(9).getIsLiked());

        // Like value "0" unlikes. The answer code is "0" and the count returns to where it
        // started.
        assertEquals("0", status("like", body("get_text_like", 0, "1", "18", "", "0", "", "", null))[1]);
        Quote unliked = fetchQuotes("text_quotes_latest", 1, "1", "").get(9);
        assertFalse(unliked.getIsLiked());
        assertEquals(String.valueOf(count), unliked.getLikeCount());
    }

    @Test
    public void uploadsAreListedFirst() throws Exception {
        // A text quote in category 6 owned by user 1. Both status and code are "1", and the quote
        // heads the latest text list.
        String[] text = status("upload", body("text_quotes", 0, "", "", "Small steps still move you.", "", "6", "1", null));
        assertEquals("1", text[0]);
        assertEquals("1", text[1]);
        assertEquals("Small steps still move you.", fetchQuotes("text_quotes_latest", 1, "", "").get(0).getQuote());

        File picture = File.createTempFile("upload", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The file starts with the PNG signature bytes followed by a few arbitrary bytes. It
            // is uploaded as the picture of an image quote.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        assertEquals("1", status("upload", body("image_quotes", 0, "", "", "", "", "2", "2", picture))[1]);
        // The image upload gets id 29, right after the text upload's 28, so ids run across both
        // kinds.
        assertEquals("29", fetchQuotes("image_quotes_latest", 1, "", "").get(0).getId());

        // With no owner user id the upload is refused with code "0".
        String[] refused = status("upload", body("text_quotes", 0, "", "", "No user", "", "6", "", null));
        assertEquals("0", refused[1]);
    }

    private String[] login(String email, String password) {
        final String[] result = new String[4];
        new LoginTask(new DetailsResultCallback() {
            @Override
            public void showLoading() {
            }

            @Override
            public void onResult(String status, String code, String message, String userId, String userName) {
                result[1] = code;
                result[2] = message;
                result[3] = userId;
                // Status is written last, for the same reason as in status(): waiting on result[0]
                // guarantees that the other fields are set.
                result[0] = status;
            }
        }, api.buildRequestBody("user_login", 0, "", "", "", "", "", "", email, password, "", "", "", "", null))
                .execute();
        waitFor(() -> result[0] != null);
        return result;
    }

    @Test
    public void loginChecksThePassword() {
        String[] right = login("anna@example.com", "secret1");
        assertEquals("1", right[1]);
        // result[3] is the user id the login returns, "1" for this account.
        assertEquals("1", right[3]);
        String[] wrong = login("anna@example.com", "secret2");
        assertEquals("0", wrong[1]);
        assertEquals("Email or password is wrong", wrong[2]);
    }

    @Test
    public void profileFillsTheCurrentUser() {
        String[] result = status("profile", body("user_profile", 0, "2", "", "", "", "", "", null));
        assertEquals("1", result[1]);
        // The profile task stores the fetched user in AppConfig.currentUser.
        assertEquals("2", AppConfig.currentUser.getId());
    }

    @Test
    public void appDetailsFillAppConfig() {
        final String[] result = new String[1];
        new AppConfigTask(new LoadingResultCallback() {
            @Override
            public void showLoading() {
            }

            @Override
            public void onResult(String status, String code, String message) {
                result[0] = status;
            }
        }, body("get_app_details", 0, "", "", "", "", "", "", null)).execute();
        waitFor(() -> result[0] != null);
        assertEquals("1", result[0]);
        // The app-details task copies the package name, the interstitial click count and the
        // banner flag into AppConfig.
        assertEquals("bestt.caption.diary", AppConfig.packageName);
        assertEquals(5, AppConfig.interstitialAdClickCount);
        assertFalse(AppConfig.bannerAdEnabled);
    }

    @Test
    public void unreachableServerGivesZero() {
        server.stop();
        // Both a list task and an upload task report status "0" when no server answers.
        assertEquals("0", listQuotes("image_quotes_latest", 1, "", "").get(0));
        assertEquals("0", status("upload", body("text_quotes", 0, "", "", "Hi", "", "6", "1", null))[0]);
        // A fresh server replaces the stopped one, so the server field no longer points at a
        // stopped instance.
        server = bestt.caption.stubs.ApiStubServer.start();
    }
}
