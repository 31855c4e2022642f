/*
 * Fetches a user profile with one POST and stores it app-wide by assigning a new UserProfile to
 * AppConfig.currentUser. Each QUOTES_DIARY row sets status from its success value and supplies id,
 * name, email and phone. The listener then gets "1" or "0" with status and message on the UI
 * thread, and it reads the profile from AppConfig rather than from the callback.
 */
package bestt.caption.network;

import android.os.AsyncTask;

import bestt.caption.callback.StringResultCallback;
import bestt.caption.model.UserProfile;
import bestt.caption.utils.AppConfig;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileTask extends AsyncTask {

    private StringResultCallback listener;
    private String status="0", message="";
    private RequestBody client;

    public UserProfileTask(StringResultCallback listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    protected String fetchUserProfile(String... strings) {
        try {
            // Inside the try, so an exception from the request as well as from parsing yields "0".
            String s = bestt.caption.utils.NetworkUtils.postRequest(bestt.caption.utils.AppConfig.getApiUrl(), this.client);
            JSONObject jobjRoot = new JSONObject(s);
            JSONArray jarrData = jobjRoot.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < jarrData.length(); i++) {
                JSONObject details = jarrData.getJSONObject(i);
                // Status is read before the user fields, so a row lacking them still leaves its
                // status set when parsing throws.
                status = details.getString("success");
                String userId,name,email,phone;
                userId = details.getString("user_id");
                if(userId != null){
                    // All three fields are required; a missing one throws before the profile is
                    // built, so currentUser keeps its previous value.
                    name = details.getString("name");
                    email = details.getString("email");
                    phone = details.getString("phone");
                    // Each row replaces the shared profile, so with several rows the last one is
                    // kept.
                    AppConfig.currentUser = new UserProfile(userId,name,email,phone);
                }else{
                    status = "0";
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
        return fetchUserProfile();
    }

    @Override
    protected void onPostExecute(Object o) {
        // The cast holds because doInBackground only returns the String from fetchUserProfile.
        deliverUserProfile((String)o);
    }

    @Override
    protected void onPreExecute() {
        listener.showLoading();
        super.onPreExecute();
    }

    protected void deliverUserProfile(String response) {
        listener.onResult(response, status, message);
        super.onPostExecute(response);
    }
}
