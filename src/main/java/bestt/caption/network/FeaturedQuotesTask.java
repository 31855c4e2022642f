/*
 * Loads five quote sections with one POST: featured, latest, popular and top-liked image quotes,
 * plus latest text quotes. Here the response's QUOTES_DIARY is an object holding one array per
 * section, and each array is parsed by its own loop in a fixed order. All five lists are created
 * in the constructor, filled in doInBackground and handed to a MultiListResultCallback in
 * onPostExecute together with "1" or "0"; no server success flag or message is read.
 */
package bestt.caption.network;

import android.os.AsyncTask;

import java.util.ArrayList;

import bestt.caption.callback.MultiListResultCallback;
import bestt.caption.model.Quote;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturedQuotesTask extends AsyncTask {

    private MultiListResultCallback listener;
    /**
     * Declaration order here differs from the order the lists reach the listener;
     * deliverFeaturedQuotes sets that order.
     */
    private ArrayList<Quote> featuredQuotes,topLikedQuotes,latestQuotes,popularQuotes, latestTextQuotes;
    private RequestBody client;

    public FeaturedQuotesTask(MultiListResultCallback listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
        featuredQuotes = new ArrayList<>();
        latestQuotes = new ArrayList<>();
        popularQuotes = new ArrayList<>();
        topLikedQuotes = new ArrayList<>();
        latestTextQuotes = new ArrayList<>();
    }

    protected String fetchFeaturedQuotes(String... strings){
        String s = bestt.caption.utils.NetworkUtils.postRequest(bestt.caption.utils.AppConfig.getApiUrl(), this.client);
        try {
            // QUOTES_DIARY must be an object here, not an array; getJSONObject throws otherwise
            // and the result is "0" with every list empty.
            JSONObject jobjRoot = new JSONObject(s).getJSONObject("QUOTES_DIARY");

            // Sections are parsed in sequence; a missing section key or field throws, ending the
            // parse with "0" while sections already read keep their items.
            JSONArray jarrData = jobjRoot.getJSONArray("featured_image_quotes");
            for (int i = 0; i < jarrData.length(); i++) {
                JSONObject details = jarrData.getJSONObject(i);
                String id = details.getString("id");
                String cid = details.getString("cat_id");
                // Spaces become %20, so "a b.jpg" becomes "a%20b.jpg"; no other escaping is done.
                String imageUrl = details.getString("quote_image_b").replace(" ", "%20");
                String imageThumbUrl = details.getString("quote_image_s").replace(" ", "%20");
                // parseBoolean gives true only for "true" ignoring case; "1" or "yes" read as not
                // liked.
                Boolean liked = Boolean.parseBoolean(details.getString("already_like"));
                // Counts stay strings, so a non-numeric count does not fail parsing here.
                String view = details.getString("total_views");
                String like = details.getString("quotes_likes");
                String download = details.getString("total_download");
                // Image rows pass an empty string in the third and sixth slots; text rows further
                // down fill the sixth slot with the quote and leave both URL slots empty.
                Quote quote = new Quote(id,cid,"",imageUrl,imageThumbUrl,"",like,liked,view,download);
                featuredQuotes.add(quote);
            }

            JSONArray jarrData1 = jobjRoot.getJSONArray("latest_image_quotes");
            for (int i = 0; i < jarrData1.length(); i++) {
                JSONObject details = jarrData1.getJSONObject(i);
                String id = details.getString("id");
                String cid = details.getString("cat_id");
                String imageUrl = details.getString("quote_image_b").replace(" ", "%20");
                String imageThumbUrl = details.getString("quote_image_s").replace(" ", "%20");
                Boolean liked = Boolean.parseBoolean(details.getString("already_like"));
                String view = details.getString("total_views");
                String like = details.getString("quotes_likes");
                String download = details.getString("total_download");
                Quote quote = new Quote(id,cid,"",imageUrl,imageThumbUrl,"",like,liked,view,download);
                latestQuotes.add(quote);
            }

            JSONArray jarrData2 = jobjRoot.getJSONArray("popular_image_quotes");
            for (int i = 0; i < jarrData2.length(); i++) {
                JSONObject details = jarrData2.getJSONObject(i);
                String id = details.getString("id");
                String cid = details.getString("cat_id");
                String imageUrl = details.getString("quote_image_b").replace(" ", "%20");
                String imageThumbUrl = details.getString("quote_image_s").replace(" ", "%20");
                Boolean liked = Boolean.parseBoolean(details.getString("already_like"));
                String view = details.getString("total_views");
                String like = details.getString("quotes_likes");
                String download = details.getString("total_download");
                Quote quote = new Quote(id,cid,"",imageUrl,imageThumbUrl,"",like,liked,view,download);
                popularQuotes.add(quote);
            }

            JSONArray jarrData3 = jobjRoot.getJSONArray("top_liked_image_quotes");
            for (int i = 0; i < jarrData3.length(); i++) {
                JSONObject details = jarrData3.getJSONObject(i);
                String id = details.getString("id");
                String cid = details.getString("cat_id");
                String imageUrl = details.getString("quote_image_b").replace(" ", "%20");
                String imageThumbUrl = details.getString("quote_image_s").replace(" ", "%20");
                Boolean liked = Boolean.parseBoolean(details.getString("already_like"));
                String view = details.getString("total_views");
                String like = details.getString("quotes_likes");
                String download = details.getString("total_download");
                Quote quote = new Quote(id,cid,"",imageUrl,imageThumbUrl,"",like,liked,view,download);
                topLikedQuotes.add(quote);
            }

            // Text rows carry no image fields, so none are read; a text row lacking "quote" throws
            // and ends the parse.
            JSONArray jarrData4 = jobjRoot.getJSONArray("latest_text_quotes");
            for (int i = 0; i < jarrData4.length(); i++) {
                JSONObject details = jarrData4.getJSONObject(i);
                String id = details.getString("id");
                String cid = details.getString("cat_id");
                String content = details.getString("quote");
                Boolean liked = Boolean.parseBoolean(details.getString("already_like"));
                String view = details.getString("total_views");
                String like = details.getString("quotes_likes");
                String download = details.getString("total_download");
                Quote quote = new Quote(id,cid,"","","",content,like,liked,view,download);
                latestTextQuotes.add(quote);
            }

            // Reached only after all five sections parse without an exception.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Runs off the UI thread; the lists filled here are read later in onPostExecute on the UI
        // thread.
        return fetchFeaturedQuotes();
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverFeaturedQuotes((String)o);
    }

    @Override
    protected void onPreExecute() {
        listener.showLoading();
        super.onPreExecute();
    }

    protected void deliverFeaturedQuotes(String response) {
        // The listener receives the lists in parse order: featured, latest, popular, top-liked,
        // latest text; the callback's parameter order must match or sections land in the wrong
        // place.
        listener.onResult(response, featuredQuotes, latestQuotes, popularQuotes, topLikedQuotes, latestTextQuotes);
        super.onPostExecute(response);
    }
}
