/*
 * Sends a request with one POST and reads back only the server's success and msg values from the
 * QUOTES_DIARY array, reporting them with "1" or "0" to a StringResultCallback. onPreExecute shows
 * loading on the UI thread, and onPostExecute delivers the values once the background parse ends.
 */
package bestt.caption.network;

import android.os.AsyncTask;

import bestt.caption.callback.StringResultCallback;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportStatusTask extends AsyncTask {

    private StringResultCallback listener;
    /**
     * Defaults the listener receives when the array is empty or parsing fails before any row is
     * read.
     */
    private String status="0", message="";
    private RequestBody client;

    public ReportStatusTask(StringResultCallback listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    protected String fetchReportStatus(String... strings) {
        try {
            // Inside the try, so a failure from the request call is also reported as "0".
            String s = bestt.caption.utils.NetworkUtils.postRequest(bestt.caption.utils.AppConfig.getApiUrl(), client);
            JSONObject jobjRoot = new JSONObject(s);
            JSONArray jarrData = jobjRoot.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < jarrData.length(); i++) {
                JSONObject details = jarrData.getJSONObject(i);
                // Each row overwrites both values, so the last row wins; a row missing either key
                // throws and yields "0".
                status = details.getString("success");
                message = details.getString("msg");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchReportStatus();
    }

    @Override
    protected void onPostExecute(Object o) {
        // The cast holds because doInBackground only returns the String from fetchReportStatus.
        deliverReportStatus((String)o);
    }

    @Override
    protected void onPreExecute() {
        listener.showLoading();
        super.onPreExecute();
    }

    protected void deliverReportStatus(String response) {
        listener.onResult(response, status, message);
        super.onPostExecute(response);
    }
}
