/*
 * Shows text quotes in a RecyclerView, one row per Quote, with its like count, view count and
 * text. Taps on the details and share areas go to helper with an action name, and the names match
 * the cases of actionListener, which helper received when it was built; that listener opens the
 * details screen or a share chooser. A tap on the like area calls updateLike, which sends a
 * request and, on success, flips the quote's liked flag, moves its count by one, saves it through
 * store and redraws the row. Every step indexes into the same quotes list.
 */
package bestt.caption.quotes;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bestt.caption.diary.QuoteDetailsText;
import bestt.caption.diary.R;
import bestt.caption.callback.IndexedMessageCallback;
import bestt.caption.callback.StringResultCallback;
import bestt.caption.model.Quote;
import bestt.caption.network.StatusMessageTask;
import bestt.caption.utils.ApiClient;
import bestt.caption.utils.CacheHelper;

import java.util.ArrayList;

public class QuoteTextAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Kept as the same list object the caller passed, so positions from clicks, likes and detail
     * intents all index into it.
     */
    private ArrayList<Quote> quotes;
    private CacheHelper store;
    private ApiClient helper;
    /**
     * "share" sends plain text made of the quote, the app name and an app link built from the
     * package name, through a chooser titled share_via. "list" opens the details screen with the
     * tapped position and the whole list. Any other action name does nothing.
     */
    IndexedMessageCallback actionListener = new IndexedMessageCallback() {
        @Override
        public void onIndexedMessage(int position, String actionType) {
            Intent intent;
            switch (actionType) {
                case "share":
                    intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_via));
                    String msg = quotes.get(position).getQuote() + "\n\n" +
                            context.getResources().getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                    context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_via)));
                    break;
                case "list":
                    intent = new Intent(context, QuoteDetailsText.class);
                    intent.putExtra("pos", position);
                    // The list goes through the Serializable overload of putExtra; "pos" tells the
                    // details screen which entry to show.
                    intent.putExtra("arr", quotes);
                    context.startActivity(intent);
                    break;
            }
        }
    };

    public QuoteTextAdapter(Context context, ArrayList<Quote> quoteTempArrayList) {
        this.quotes = quoteTempArrayList;
        this.context = context;
        // Field initializers run before this body, so actionListener is already set when it is
        // handed to helper.
        helper = new ApiClient(context, actionListener);
        store = new CacheHelper(context);
    }

    /**
     * The request asks to like a quote that is not liked yet and to unlike one that is. With no
     * network it only shows the error toast and sends nothing.
     */
    private void updateLike(String accessToken, String id_quote, final int position) {
        if (helper.isNetworkAvailable()) {
            // "1" likes the quote, "0" removes the like
            String islikeQuery;
            if (!quotes.get(position).getIsLiked()) {
                islikeQuery = "1";
            } else {
                islikeQuery = "0";
            }
            StatusMessageTask task = new StatusMessageTask(new StringResultCallback() {
                @Override
                public void showLoading() {

                }

                @Override
                public void onResult(String statusCode, String messageCode, String value) {
                    // Only statusCode "1" changes anything. messageCode picks the direction: "1"
                    // counts up and marks the quote liked, and any other value counts down.
                    // Example: a count of "7" with messageCode "1" gives "8".
                    if (statusCode.equals("1")) {
                        String likeCountValue;
                        if (messageCode.equals("1")) {
                            likeCountValue = String.valueOf(Integer.parseInt(quotes.get(position).getLikeCount()) + 1);
                            quotes.get(position).setIsLiked(true);
                        } else {
                            likeCountValue = String.valueOf(Integer.parseInt(quotes.get(position).getLikeCount()) - 1);
                            quotes.get(position).setIsLiked(false);
                        }
                        quotes.get(position).setLikeCount(likeCountValue);
                        // Saves the quote so the cache matches the list, then rebinds the row so
                        // the count and icon are redrawn.
                        store.updateQuote(quotes.get(position));
                        notifyItemChanged(position);
                        helper.showToast(value);
                    }
                }
            }, helper.buildRequestBody("get_text_like", 0, accessToken, id_quote, "", islikeQuery, "", "", "", "", "", "", "", "", null));
            // The task gets no arguments here; everything it sends is in the body given to its
            // constructor.
            task.execute(new String[0]);
        } else {
            helper.showToast(context.getString(R.string.err_internet_not_conn));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_quotes_text, parent, false);
        return new QuoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every view of the possibly recycled holder is set again, and both icon branches set an
        // image, so nothing from an earlier row stays.
        final QuoteViewHolder quoteHolder = (QuoteViewHolder) holder;
        quoteHolder.viewsIcon.setColorFilter(ContextCompat.getColor(context, R.color.black));
        // Counts are stored as strings and parsed to Double for formatCount; a non-numeric count
        // throws NumberFormatException.
        Double likeVal = Double.parseDouble(quotes.get(position).getLikeCount());
        String likeVal1 = helper.formatCount(likeVal);
        quoteHolder.likeCountText.setText(likeVal1);
        Double viewsVal = Double.parseDouble(quotes.get(position).getViewCount());
        String cmntCountV = helper.formatCount(viewsVal);
        quoteHolder.viewsCountText.setText(cmntCountV);
        quoteHolder.quoteText.setText(quotes.get(position).getQuote());

        if (quotes.get(position).getIsLiked()) {
            quoteHolder.likeIcon.setImageResource(R.mipmap.ic_like_grey_hover);
        } else {
            quoteHolder.likeIcon.setImageResource(R.mipmap.ic_like_grey);
        }

        // Listeners read getAdapterPosition at click time, so a tap uses the row's current place
        // in the list, not the place it was bound at.
        quoteHolder.detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.handleItemAction(quoteHolder.getAdapterPosition(), "list");

            }
        });

        quoteHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                helper.handleItemAction(quoteHolder.getAdapterPosition(), "share");

            }
        });


        quoteHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A row without a position (-1, while the list changes) is not liked.
                if (quoteHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                updateLike(helper.getAccessToken(), quotes.get(quoteHolder.getAdapterPosition()).getId(), quoteHolder.getAdapterPosition());

            }
        });
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it follows the slot rather than the quote in it.
        return position;
    }

    class QuoteViewHolder extends RecyclerView.ViewHolder {
        LinearLayout detailsLayout;
        LinearLayout shareLayout;
        LinearLayout likeLayout;
        ImageView likeIcon;
        ImageView viewsIcon;
        TextView quoteText;
        TextView likeCountText;
        TextView viewsCountText;

        QuoteViewHolder(View holder) {
            super(holder);
            detailsLayout = holder.findViewById(R.id.ll_text);
            shareLayout = holder.findViewById(R.id.ll_text_share);
            likeLayout = holder.findViewById(R.id.ll_text_like);
            likeIcon = holder.findViewById(R.id.iv_like_text);
            viewsIcon = holder.findViewById(R.id.iv_views_text);
            quoteText = holder.findViewById(R.id.tv_quote);
            likeCountText = holder.findViewById(R.id.tv_like_text);
            viewsCountText = holder.findViewById(R.id.tv_views_text);
        }
    }
}
