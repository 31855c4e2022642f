package bestt.caption.callback;

/** A task's result: "1" when the reply was read ("0" when not), then the server's code and message. */
public interface StringResultCallback {

    void showLoading();

    /**
     * Read code and message only when status is "1".
     */
    void onResult(String status, String code, String message);
}
