/*
 * Loads the category list with one POST, turning each data row of the QUOTES_DIARY array into a
 * CategoryItem and collecting them for a ListResultCallback. The list is filled in the background
 * and then passed whole to the listener on the UI thread, together with the "1" or "0" parse
 * result and any status row's success and msg values.
 */
package bestt.caption.network;

import android.os.AsyncTask;

import java.util.ArrayList;

import bestt.caption.callback.ListResultCallback;
import bestt.caption.model.CategoryItem;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListTask extends AsyncTask {

    /**
     * Defaults the listener gets when no row carries a "success" key.
     */
    private String status="0", message="0";
    private ListResultCallback listener;
    private RequestBody client;
    /**
     * Created per instance, so each request needs a fresh task; rows parsed before an exception
     * remain in it.
     */
    private ArrayList<CategoryItem> categories;

    public CategoryListTask(ListResultCallback listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
        categories = new ArrayList<>();
    }

    protected String fetchCategories(String... strings) {
        String s = bestt.caption.utils.NetworkUtils.postRequest(bestt.caption.utils.AppConfig.getApiUrl(), this.client);
        try {
            JSONObject jobjRoot = new JSONObject(s);
            // getJSONArray throws when the key is missing, so such a body yields "0" with an empty
            // list.
            JSONArray jarrData = jobjRoot.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < jarrData.length(); i++) {
                JSONObject details = jarrData.getJSONObject(i);
                // A row is either a category or a status row; a status row adds nothing to the
                // list.
                if(!details.has("success")) {
                    String id = details.getString("cid");
                    String title = details.getString("category_name");
                    // Only spaces are escaped: "my cat.png" becomes "my%20cat.png"; other
                    // characters pass through unchanged.
                    String imageUrl = details.getString("category_image").replace(" ", "%20");
                    String imageThumbUrl = details.getString("category_image_thumb").replace(" ", "%20");
                    CategoryItem category = new CategoryItem(id, title, imageUrl, imageThumbUrl);
                    addCategory(category, details);
                }else {
                    status = details.getString("success");
                    message = details.getString("msg");
                }
            }
            // "1" means the body parsed, even when the list is empty or a status row reported
            // failure.
            return "1";
        }catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /** Where a parsed category row goes: here the one list handed on. */
    protected void addCategory(CategoryItem category, JSONObject details) throws JSONException {
        categories.add(category);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchCategories();
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverCategories((String)o);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the loading state shows before the
        // request starts.
        listener.showLoading();
        super.onPreExecute();
    }

    protected void deliverCategories(String response) {
        listener.onResult(response, status, message, categories);
        super.onPostExecute(response);
    }
}
