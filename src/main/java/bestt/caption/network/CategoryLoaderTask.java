/*
 * Reuses CategoryListTask's request and per-category parsing, but sorts each parsed category into
 * an image list or a text list by its category_type. The public constructor creates the two lists
 * and gives the same pair to a wrapping ListResultCallback and to this object's fields. That way,
 * addCategory fills exactly the lists the callback later hands to the DualListResultCallback.
 */
package bestt.caption.network;

import java.util.ArrayList;

import bestt.caption.callback.DualListResultCallback;
import bestt.caption.callback.ListResultCallback;
import bestt.caption.model.CategoryItem;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CategoryListTask's request and parsing, with the categories split by category_type: text
 * categories and the rest (image categories) are handed on as two lists.
 */
public class CategoryLoaderTask extends CategoryListTask {

    private final ArrayList<CategoryItem> imageCategories, textCategories;

    public CategoryLoaderTask(DualListResultCallback listener, RequestBody client) {
        this(listener, client, new ArrayList<CategoryItem>(), new ArrayList<CategoryItem>());
    }

    /**
     * The lists come in as arguments because the anonymous callback passed to super must capture
     * them, and fields cannot be set before super runs.
     */
    private CategoryLoaderTask(final DualListResultCallback listener, RequestBody client,
                               final ArrayList<CategoryItem> imageCategories, final ArrayList<CategoryItem> textCategories) {
        super(new ListResultCallback() {
            @Override
            public void showLoading() {
                listener.showLoading();
            }

            @Override
            public void onResult(String status, String code, String message, ArrayList<CategoryItem> categories) {
                // The parent's single list is ignored. The split lists, filled by addCategory
                // during parsing, go on instead.
                listener.onResult(status, code, message, imageCategories, textCategories);
            }
        }, client);
        this.imageCategories = imageCategories;
        this.textCategories = textCategories;
    }

    @Override
    protected void addCategory(CategoryItem category, JSONObject details) throws JSONException {
        // Only the exact value "text" counts as text, and any other type, such as "image", goes to
        // the image list. A missing key throws JSONException.
        if (details.getString("category_type").equals("text")) {
            textCategories.add(category);
        } else {
            imageCategories.add(category);
        }
    }
}
