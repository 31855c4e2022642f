/*
 * Shows a grid of quote images with their like, download and view counts, with a spinner over each
 * image until Picasso finishes. A tap passes the row's current position to
 * ApiClient.handleItemAction with an empty tag, and the listener given to ApiClient opens
 * QuoteDetailsImage with that position and the whole quote list.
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

import java.util.ArrayList;

public class QuoteImageAdapter extends RecyclerView.Adapter {

    private ArrayList<Quote> quotes;
    public Context context;
    private ApiClient helper;

    public QuoteImageAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        helper = new ApiClient(context, listener);
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        QuoteImageViewHolder viewHolder = (QuoteImageViewHolder) holder;
        // Each count string is parsed as a double and passed to helper.formatCount; a string that
        // is not a number throws NumberFormatException here.
        viewHolder.likesText.setText(helper.formatCount(Double.parseDouble(quotes.get(i).getLikeCount())));
        viewHolder.downloadsText.setText(helper.formatCount(Double.parseDouble(quotes.get(i).getDownloads())));
        viewHolder.viewsText.setText(helper.formatCount(Double.parseDouble(quotes.get(i).getViewCount())));
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time so it stays right after the list changes; the
                // listener below ignores the empty tag.
                helper.handleItemAction(holder.getAdapterPosition(), "");
            }
        });
        // Shown on every bind because a recycled holder may have hidden it for its previous image.
        viewHolder.loading.setVisibility(View.VISIBLE);
        // Both callbacks hide the spinner, so a failed load leaves just the placeholder without a
        // spinning bar.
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
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_quotes_image, parent, false);
        return new QuoteImageViewHolder(v);
    }

    /**
     * Assigned before the constructor body runs, as field initialisers come first, so the helper
     * is built with a non-null listener.
     */
    private IndexedMessageCallback listener = new IndexedMessageCallback() {
        @Override
        public void onIndexedMessage(int pos, String type) {
            Intent intent = new Intent(context, QuoteDetailsImage.class);
            intent.putExtra("pos", pos);
            // The list goes as a Serializable ArrayList extra, so every Quote in it must be
            // serializable for the intent to start.
            intent.putExtra("arr", quotes);
            context.startActivity(intent);
        }
    };


    class QuoteImageViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView image;
        TextView likesText, viewsText, downloadsText;
        ProgressBar loading;

        QuoteImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_by_cat);
            likesText = itemView.findViewById(R.id.tv_img_likes);
            viewsText = itemView.findViewById(R.id.tv_img_views);
            downloadsText = itemView.findViewById(R.id.tv_img_downloads);
            loading = itemView.findViewById(R.id.pb_image_by_cat);
        }
    }
}
