package bestt.caption.network;

import android.os.AsyncTask;

import bestt.caption.callback.StringResultCallback;
import bestt.caption.model.UserProfile;
import bestt.caption.utils.AppConfig;

import okhttp3.aa;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileTask extends AsyncTask {

    private StringResultCallback listener;
    private String status="0", message="";
    private aa client;

    public UserProfileTask(StringResultCallback listener, aa client) {
        this.listener = listener;
        this.client = client;
    }

    protected String fetchUserProfile(String... strings) {
        try {
            String s = bestt.caption.utils.NetworkUtils.getResponse("http://www.caption-api.example/api.php", this.client);
            JSONObject jobjRoot = new JSONObject(s);
            JSONArray jarrData = jobjRoot.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < jarrData.length(); i++) {
                JSONObject details = jarrData.getJSONObject(i);
                status = details.getString("success");
                String userId,name,email,phone;
                userId = details.getString("user_id");
                if(userId != null){
                    name = details.getString("name");
                    email = details.getString("email");
                    phone = details.getString("phone");
                    AppConfig.userProfile = new UserProfile(userId,name,email,phone);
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
        return fetchUserProfile((String[])objects);
    }

    @Override
    protected void onPostExecute(Object o) {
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
