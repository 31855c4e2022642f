/*
 * Sends the RequestBody given to the constructor as a POST to AppConfig's upload URL on a
 * background thread, then reads the "QUOTES_DIARY" array from the JSON reply. The callback's
 * showLoading runs before the request and onResult after it, both on the main thread.
 */
package bestt.caption.network;

import android.os.AsyncTask;

import bestt.caption.callback.StringResultCallback;
import bestt.caption.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadQuoteTask extends AsyncTask<String, Void, String> {

    private StringResultCallback listener;
    private RequestBody params;
    /**
     * These defaults stay "0" and "" when the array is empty or the request fails.
     */
    private String success = "0";
    private String message = "";

    public UploadQuoteTask(StringResultCallback callBack, RequestBody params) {
        this.listener = callBack;
        this.params = params;
    }

    protected String uploadQuote(String... uri) {
        try {
            String api = bestt.caption.utils.AppConfig.getUploadUrl();
            String json = NetworkUtils.postRequest(api, this.params);

            JSONObject object = new JSONObject(json);
            JSONArray mArray = object.getJSONArray("QUOTES_DIARY");

            // Loop through each array element, get JSON object
            for (int i = 0; i < mArray.length(); i++) {
                JSONObject jsonObject = mArray.getJSONObject(i);

                this.success = jsonObject.getString("success");
                this.message = jsonObject.getString("msg");
            }

            // "1" only says the reply was fetched and parsed; any exception, such as a network
            // error or a missing key, gives "0".
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected void deliverResult(String result) {
        // Passes the fetch result first, then the server's success flag and message.
        listener.onResult(result, this.success, this.message);
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... params) {
        return uploadQuote(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        listener.showLoading();
        super.onPreExecute();
    }
}
