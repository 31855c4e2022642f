package bestt.caption.callback;

import java.util.ArrayList;

import bestt.caption.model.CategoryItem;

/** A category list: the read status, the server's code and message, and the categories. */
public interface ListResultCallback {

    void showLoading();

    /**
     * Check status before code, and code before using the categories.
     */
    void onResult(String status, String code, String message, ArrayList<CategoryItem> categories);
}
