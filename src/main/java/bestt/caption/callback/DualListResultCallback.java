package bestt.caption.callback;

import java.util.ArrayList;

import bestt.caption.model.CategoryItem;

/** Image and text categories: the read status, the server's code and message, and both lists. */
public interface DualListResultCallback {

    void showLoading();

    /**
     * Both lists arrive in one call: image categories first, then text categories.
     */
    void onResult(String status, String code, String message, ArrayList<CategoryItem> imageItems,
                  ArrayList<CategoryItem> textItems);
}
