package bestt.caption.callback;

/** An action on the item at a position, named by the message. */
public interface IndexedMessageCallback {

    /**
     * The position indexes the caller's list, and the message names the action to apply there.
     */
    void onIndexedMessage(int position, String message);
}
