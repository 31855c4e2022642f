package bestt.caption.callback;

import java.util.ArrayList;

import bestt.caption.model.Quote;

/** The home feed: the read status and its five lists. */
public interface MultiListResultCallback {

    void showLoading();

    /**
     * There is no code or message here: the five lists follow status directly.
     */
    void onResult(String status, ArrayList<Quote> featured, ArrayList<Quote> latest, ArrayList<Quote> popular,
                  ArrayList<Quote> topLiked, ArrayList<Quote> latestText);
}
