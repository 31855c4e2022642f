package bestt.caption.callback;

import java.util.ArrayList;

import bestt.caption.model.Quote;

/** A page of quotes: the read status, the server's code and message, and the quotes. */
public interface ItemListResultCallback {

    /**
     * Called before the request; SearchQuotes shows its spinner here.
     */
    void onStart();

    /**
     * Callers check status "1" first, then code "-1" for unauthorised access.
     */
    void onResult(String status, String code, String message, ArrayList<Quote> quotes);
}
