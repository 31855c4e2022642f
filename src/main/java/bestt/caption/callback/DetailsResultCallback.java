package bestt.caption.callback;

/** A login: the read status, the server's code and message, and the user's id and name. */
public interface DetailsResultCallback {

    /**
     * Lets the caller show progress before the login result arrives.
     */
    void showLoading();

    /**
     * userId and userName belong to the login only when status is "1".
     */
    void onResult(String status, String code, String message, String userId, String userName);
}
