package bestt.caption.callback;

/** The app details task's result: "1" when the reply was read, then the server's code and message. */
public interface LoadingResultCallback {

    void showLoading();

    /**
     * MainActivity ignores this result, because the details go into AppConfig.
     */
    void onResult(String status, String code, String message);
}
