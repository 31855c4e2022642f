/*
 * Fetches app-wide settings with one POST to the API URL and copies them into static AppConfig
 * fields and a new AppInfo, then reports back through a LoadingResultCallback. onPreExecute shows
 * loading on the UI thread, doInBackground runs fetchAppConfig off it, and onPostExecute hands the
 * "1" or "0" parse result plus the server's status and message to the listener. The static writes
 * become visible app-wide as soon as parsing reaches them, before the listener is called.
 */
package bestt.caption.network;

import android.os.AsyncTask;

import bestt.caption.callback.LoadingResultCallback;
import bestt.caption.model.AppInfo;
import bestt.caption.utils.AppConfig;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfigTask extends AsyncTask {

    private LoadingResultCallback listener;
    /**
     * Server-reported outcome, set only when a row carries a "success" key; otherwise the listener
     * receives these defaults.
     */
    private String status="0", message="";
    private RequestBody client;

    public AppConfigTask(LoadingResultCallback listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    protected String fetchAppConfig(String... strings){
        // The request runs before the try block, so only exceptions thrown while parsing are
        // turned into "0" here.
        String s = bestt.caption.utils.NetworkUtils.postRequest(bestt.caption.utils.AppConfig.getApiUrl(), this.client);
        try {
            parseJsonResponse(s);
            // A "1" means the body parsed, not that the server accepted the call; that is carried
            // by status.
            return "1";
        }catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    private void parseJsonResponse(String s) throws Exception {

        JSONObject jobjRoot = new JSONObject(s);
        // A body without this key still counts as parsed and leaves AppConfig unchanged.
        if (jobjRoot.has("QUOTES_DIARY")) {
            JSONArray jarrData = jobjRoot.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < jarrData.length(); i++) {
                JSONObject details = jarrData.getJSONObject(i);
                // Each config row overwrites the same static fields, so with several rows the last
                // one wins.
                if(!details.has("success")) {
                    String appName = details.getString("app_name");
                    String appLogo = details.getString("app_logo");
                    String appDescription = details.getString("app_description");
                    String appVersion = details.getString("app_version");
                    String appAuthor = details.getString("app_author");
                    String appContact = details.getString("app_contact");
                    String appEmail = details.getString("app_email");
                    String appWebsite = details.getString("app_website");
                    String appPrivacyPolicy = details.getString("app_privacy_policy");
                    String appDevelopedBy = details.getString("app_developed_by");

                    // These statics are assigned one by one; if a later getString or parseInt
                    // throws, the ones already set stay changed while appInfo keeps its previous
                    // value.
                    AppConfig.bannerAdId = details.getString("banner_ad_id");
                    AppConfig.interstitialAdId = details.getString("interstital_ad_id");

                    // parseBoolean is true only for "true" in any letter case, so a value such as
                    // "1" or "yes" turns the ad off.
                    AppConfig.bannerAdEnabled = Boolean.parseBoolean(details.getString("banner_ad"));
                    AppConfig.interstitialAdEnabled = Boolean.parseBoolean(details.getString("interstital_ad"));

                    AppConfig.publisherId = details.getString("publisher_id");
                    // A non-numeric value such as "five" throws NumberFormatException, which ends
                    // parsing and yields "0".
                    AppConfig.interstitialAdClickCount = Integer.parseInt(details.getString("interstital_ad_click"));
                    AppConfig.packageName = details.getString("package_name");

                    AppConfig.appInfo = new AppInfo(appName,appLogo,appDescription,appVersion,appAuthor,appContact,appEmail,appWebsite,appPrivacyPolicy,appDevelopedBy);
                }else {
                    status = details.getString("success");
                    message = details.getString("msg");
                }
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchAppConfig();
    }

    @Override
    protected void onPostExecute(Object o) {
        // The cast holds because doInBackground only returns the String from fetchAppConfig; this
        // runs on the UI thread.
        deliverAppConfig((String)o);
    }

    @Override
    protected void onPreExecute() { listener.showLoading();
        super.onPreExecute();
    }

    protected void deliverAppConfig(String response) {
        listener.onResult(response, status, message);
        super.onPostExecute(response);
    }
}
