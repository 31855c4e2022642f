/*
 * Shows pages of quote images with one progress footer after the last quote. The caller grows the
 * same quote list and calls refreshItems; the footer row, at position quotes.size(), holds a
 * spinner that hideProgress turns off. Image rows bind as quote cards: counts parsed and formatted
 * by ApiClient, a spinner until Picasso finishes, and a tap that opens QuoteDetailsImage through
 * ApiClient.handleItemAction and the click listener.
 */
package bestt.caption.quotes;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import bestt.caption.diary.QuoteDetailsImage;
import bestt.caption.diary.R;
import bestt.caption.callback.IndexedMessageCallback;
import bestt.caption.model.Quote;
import bestt.caption.utils.ApiClient;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class QuotePagingAdapter extends RecyclerView.Adapter {

    /**
     * View type ids that only need to differ; getItemViewType picks one by position.
     */
    private final int TYPE_IMAGE = 1;
    private final int TYPE_FOOTER = 0;
    private ArrayList<Quote> quotes;
    private ApiClient helper;
    // the footer holder bound last, whose spinner hideProgress hides
    private ProgressViewHolder footer;


    public Context context;
    /**
     * Set before the constructor body runs, since field initialisers come first; pos equals the
     * quote's index because the footer row is always last.
     */
    private IndexedMessageCallback clickListener = new IndexedMessageCallback() {
        @Override
        public void onIndexedMessage(int pos, String type) {
            Intent intent = new Intent(context, QuoteDetailsImage.class);
            intent.putExtra("pos", pos);
            intent.putExtra("arr", quotes);
            context.startActivity(intent);
        }
    };

    public QuotePagingAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        helper = new ApiClient(context, clickListener);
    }

    // one extra row for the progress footer
    @Override
    public int getItemCount() {
        // Example: 10 quotes give 11 rows, positions 0 to 9 for quotes and 10 for the footer; an
        // empty list gives just the footer.
        return quotes.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        if (holder instanceof PagingQuoteViewHolder) {
            final PagingQuoteViewHolder viewHolder = (PagingQuoteViewHolder) holder;
            viewHolder.likesText.setText(helper.formatCount(Double
                    .parseDouble(quotes.get(i).getLikeCount())));
            viewHolder.downloadsText.setText(helper.formatCount(Double
                    .parseDouble(quotes.get(i).getDownloads())));
            viewHolder.viewsText.setText(helper.formatCount(Double
                    .parseDouble(quotes.get(i).getViewCount())));
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helper.handleItemAction(holder.getAdapterPosition(), "");
                }
            });
            // Shown on every bind because a recycled holder may still have it hidden from an
            // earlier image.
            viewHolder.loading.setVisibility(View.VISIBLE);
            Picasso.get().load(helper.getImageUrl(quotes.get(i)
                    .getImageName(), context.getString(R.string.latest))).fit().centerCrop().placeholder(R.drawable.placeholder)
                    .into(viewHolder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            viewHolder.loading.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Keeping the bound footer lets hideProgress reach its spinner later; with no quotes
            // the count is 1, so the spinner is hidden at once.
            footer = (ProgressViewHolder) holder;
            if (getItemCount() == 1)
                footer.progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // isFooter compares with quotes.size() at call time, so the footer moves down as pages are
        // added.
        return isFooter(position) ? TYPE_FOOTER : TYPE_IMAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_IMAGE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_quotes_image, parent, false);
            return new PagingQuoteViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressViewHolder(v);
        }
    }

    /**
     * Needs the footer row to have been bound at least once, since footer stays null until then;
     * it hides the spinner of the footer holder bound last.
     */
    public void hideProgress() {
        footer.progressBar.setVisibility(View.GONE);
    }

    /**
     * The caller adds the new page to the same list this adapter reads, so redrawing is enough.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }


    public boolean isFooter(int position) {
        return position == quotes.size();
    }

    /**
     * Static because it uses nothing from the adapter instance.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {

        private CircularProgressBar progressBar;

        private ProgressViewHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.pb);
        }
    }

    class PagingQuoteViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView image;
        TextView likesText, viewsText, downloadsText;
        ProgressBar loading;

        PagingQuoteViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_by_cat);
            likesText = itemView.findViewById(R.id.tv_img_likes);
            viewsText = itemView.findViewById(R.id.tv_img_views);
            downloadsText = itemView.findViewById(R.id.tv_img_downloads);
            loading = itemView.findViewById(R.id.pb_image_by_cat);
        }
    }

}
