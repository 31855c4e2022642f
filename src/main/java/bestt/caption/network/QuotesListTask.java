/*
 * Loads a list of quotes with one POST and turns each data row of the QUOTES_DIARY array into a
 * Quote, whether the row describes an image or a text quote. Rows carrying a "success" key are
 * read as the server's status and message instead. The list and status reach an
 * ItemListResultCallback in onPostExecute; before the request, onPreExecute calls the listener's
 * onStart rather than a loading hook.
 */
package bestt.caption.network;

import android.os.AsyncTask;

import java.util.ArrayList;

import bestt.caption.callback.ItemListResultCallback;
import bestt.caption.model.Quote;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuotesListTask extends AsyncTask {

    private ItemListResultCallback listener;
    /**
     * Defaults the listener receives when no row has a "success" key.
     */
    private String status="0", message="0";
    private ArrayList<Quote> quotes;
    private RequestBody client;

    public QuotesListTask(ItemListResultCallback listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
        // Filled by one run only, so a new task is needed for each request.
        quotes = new ArrayList<>();
    }

    protected String fetchQuotesList(String... strings) {
        String s = bestt.caption.utils.NetworkUtils.postRequest(bestt.caption.utils.AppConfig.getApiUrl(), this.client);
        try {
            JSONObject jobjRoot = new JSONObject(s);
            JSONArray jarrData = jobjRoot.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < jarrData.length(); i++) {
                JSONObject details = jarrData.getJSONObject(i);
                // A row is either data or status; a status row adds nothing to the list.
                if(!details.has("success")) {
                    String id = details.getString("id");
                    String cid = details.getString("cat_id");
                    // Optional fields start empty so one loop handles rows without "quote" and
                    // rows without image URLs alike.
                    String category_name = "", imageUrl = "", imageThumbUrl = "",content="";
                    if(details.has("category_name")) {
                        category_name = details.getString("category_name");
                    }
                    if(details.has("quote_image_b")) {
                        // Only spaces are escaped: "x y.jpg" becomes "x%20y.jpg".
                        imageUrl = details.getString("quote_image_b").replace(" ", "%20");
                    }
                    if(details.has("quote_image_s")) {
                        imageThumbUrl = details.getString("quote_image_s").replace(" ", "%20");
                    }
                    if(details.has("quote")) {
                        content = details.getString("quote");
                    }
                    // These four keys are required; a row missing one throws, ending parsing with
                    // "0" while earlier rows stay in the list.
                    Boolean liked = Boolean.parseBoolean(details.getString("already_like"));
                    String view = details.getString("total_views");
                    String like = details.getString("quotes_likes");
                    String download = details.getString("total_download");
                    Quote quote = new Quote(id, cid, category_name, imageUrl, imageThumbUrl, content, like, liked, view, download);
                    quotes.add(quote);
                }else {
                    status = details.getString("success");
                    message = details.getString("msg");
                }
            }
            // "1" means the body parsed, even if the list is empty or a status row reported
            // failure.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchQuotesList();
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverQuotesList((String)o);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts the request.
        listener.onStart();
        super.onPreExecute();
    }

    protected void deliverQuotesList(String response) {
        listener.onResult(response, status, message, quotes);
        super.onPostExecute(response);
    }
}
