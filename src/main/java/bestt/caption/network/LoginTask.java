/*
 * Sends a login request with one POST and reads the user id and name from a QUOTES_DIARY row whose
 * success value is "1", or the server's message otherwise. The parse result, status, message and
 * user fields reach a DetailsResultCallback on the UI thread once the background work ends.
 */
package bestt.caption.network;

import android.os.AsyncTask;

import bestt.caption.callback.DetailsResultCallback;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginTask extends AsyncTask {

    private DetailsResultCallback listener;
    /**
     * Empty id and name reach the listener when no row has success "1".
     */
    private String userId="", userName="", status="0", message="";
    private RequestBody client;

    public LoginTask(DetailsResultCallback listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    protected String fetchLogin(String... strings) {
        try {
            // The request sits inside the try, so an exception from it as well as from parsing
            // yields "0".
            String s = bestt.caption.utils.NetworkUtils.postRequest(bestt.caption.utils.AppConfig.getApiUrl(), this.client);
            JSONObject jobjRoot = new JSONObject(s);
            JSONArray jarrData = jobjRoot.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < jarrData.length(); i++) {
                JSONObject details = jarrData.getJSONObject(i);
                // Every row overwrites status, so with several rows the last one decides; a row
                // without "success" throws.
                status = details.getString("success");
                // The match is exact: "true" or " 1" does not count as success and leads to
                // reading "msg" instead.
                if(status.equals("1")){
                    userId = details.getString("user_id");
                    userName = details.getString("name");
                } else {
                    message = details.getString("msg");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchLogin();
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverLogin((String)o);
    }

    @Override
    protected void onPreExecute() {
        listener.showLoading();
        super.onPreExecute();
    }

    protected void deliverLogin(String response) {
        listener.onResult(response, status, message, userId, userName);
        super.onPostExecute(response);
    }
}
