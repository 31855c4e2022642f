package bestt.caption.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Posts a request body to the API and hands back the reply's text. */
public class NetworkUtils {

    private static final OkHttpClient client = new OkHttpClient();

    public static String postRequest(String url, RequestBody body) {
        Request request = new Request.Builder().url(url).post(body).build();
        // execute() blocks, so call this off the main thread; the response is closed on leaving
        // the block.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException gives an empty string, while an HTTP error status still returns its
            // body.
            return "";
        }
    }
}
