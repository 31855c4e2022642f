/*
 * Shows a list of categories, each as a card with its image loaded by Picasso, its name, and a
 * colour bar tinted from the image's dominant colour. Binding a row starts a PaletteTask that
 * fetches the bitmap through ApiClient off the main thread and then builds a Palette; the bar's
 * tag marks the newest task so a recycled row ignores late results. SearchFilter narrows the shown
 * rows by a case-insensitive substring of the name, searching the full list kept in
 * originalCategories, and swaps the shown list when it publishes.
 */
package bestt.caption.quotes;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import androidx.palette.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import bestt.caption.diary.R;
import bestt.caption.model.CategoryItem;
import bestt.caption.utils.ApiClient;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * categories is what the rows show and may be replaced by a filtered list; originalCategories
     * keeps the unfiltered list that every search starts from. Both begin as the same list passed
     * to the constructor.
     */
    private ArrayList<CategoryItem> categories, originalCategories;
    public Context context;
    private SearchFilter filter;
    private ApiClient helper;

    public CategoryAdapter(Context context, ArrayList<CategoryItem> categories) {
        this.categories = categories;
        this.context = context;
        this.originalCategories = categories;
        helper = new ApiClient(context);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public CategoryViewHolder inflateCategoryHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    /**
     * Any exception thrown while binding is caught and printed, so one bad row does not stop the
     * list from drawing, though that row may be left partly bound.
     */
    public void bindCategory(final CategoryViewHolder holder, int position) {
        try {
            // fit() waits until the image view has been measured and centerCrop fills it, with the
            // placeholder shown until the image arrives.
            Picasso.get().load(categories.get(position).getImageUrl()).fit().centerCrop().placeholder(R.drawable.placeholder).into(holder.image);
            holder.title.setText(categories.get(position).getName());
            // A new task starts on every bind; only the holder's latest task paints its bar.
            new PaletteTask(holder.colorBar).execute(helper.getImageUrl(categories.get(position).getImageName(), context.getString(R.string.categories)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateCategoryHolder(parent, viewType);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        RoundedImageView image;
        View colorBar;

        CategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textView);
            image = itemView.findViewById(R.id.imageView_cat);
            colorBar = itemView.findViewById(R.id.view_cat);
        }
    }

    /**
     * Fetches the bitmap at the given URL on a background thread, then on the main thread builds a
     * Palette and paints the target view with the dominant colour.
     */
    public class PaletteTask extends AsyncTask<String, String, String> {

        Bitmap bitmap;
        View target;

        PaletteTask(View target) {
            this.target = target;
            // Tagging the view with this task marks it as the newest task for that view; a later
            // bind of the same recycled view replaces the tag.
            target.setTag(this);
        }

        @Override
        protected String doInBackground(String... params) {
            // The single parameter is the image URL; the result string is not used, so null is
            // returned.
            bitmap = helper.getBitmapFromUrl(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(final String s) {
            try {
                // generate with a listener computes the palette asynchronously and calls back on
                // the main thread; a null bitmap is rejected with an exception, which the catch
                // below prints.
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        // getDominantColor(0) returns 0 when no dominant swatch is found, which
                        // the masking below turns into 0x80000000, a half-transparent black.
                        // Example: 0xFF336699 becomes 0x80336699, because & binds tighter than |
                        // and keeps the RGB bits before the alpha is set.
                        int colorFromPalette = palette.getDominantColor(0);
                        // palette colour at half opacity
                        int color = colorFromPalette & 0xFFFFFF | 0x80000000;
                        // Only the task still tagged on the view paints it, so a slow download for
                        // the row's earlier item cannot overwrite the bar of the item bound there
                        // now; the same colour is passed as both ends of the gradient.
                        if (target.getTag() == PaletteTask.this)
                            target.setBackground(helper.getGradient(color, color));
                    }
                });
                super.onPostExecute(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created once and reused, so every search goes through the same SearchFilter.
     */
    public Filter getFilter() {
        if (filter == null)
            filter = new SearchFilter();
        return filter;
    }

    /**
     * Reads the shown list, so position must be a position among the filtered rows, not in the
     * full list.
     */
    public String getCategoryId(int position) {
        return categories.get(position).getId();
    }

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint.toString().toLowerCase();

            FilterResults result = new FilterResults();

            if (constraint.toString().length() > 0) {
                ArrayList<CategoryItem> filt = new ArrayList<>();
                int l = originalCategories.size();
                for (int i = 0; i < l; i++) {
                    CategoryItem categoriesModel = originalCategories.get(i);
                    // Both sides are lower-cased before the substring test; for example the query
                    // Love becomes love and matches a category named Lovely Lines.
                    if (categoriesModel.getName().toLowerCase().contains(constraint))
                        filt.add(originalCategories.get(i));
                }
                result.count = filt.size();
                result.values = filt;
            } else {
                // An empty query restores the whole unfiltered list with its size.
                synchronized (this) {
                    result.values = originalCategories;
                    result.count = originalCategories.size();
                }
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; the shown list is replaced by the result and every row is
            // redrawn.
            categories = (ArrayList<CategoryItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
