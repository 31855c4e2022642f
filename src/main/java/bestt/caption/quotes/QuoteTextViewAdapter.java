/*
 * Shows text quotes in a RecyclerView, one row per Quote, with formatted like and view counts and
 * the quote text. Creating and binding a row are done in public methods, createQuoteViewHolder and
 * bindQuoteViewHolder, and the RecyclerView overrides only delegate to them. Details and share
 * taps pass an action name to helper, and the names match the cases of actionListener, which
 * helper received in the constructor. A like tap runs updateLike, whose callback changes the quote
 * in the shared list, saves it through store and redraws the row.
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

public class QuoteTextViewAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * The caller's list, held by reference; item count, clicks, likes and the details intent all
     * read this same object.
     */
    private ArrayList<Quote> quotes;
    private CacheHelper store;
    private ApiClient helper;
    /**
     * "share" builds a text from the quote, the app name and a link made from the package name,
     * then opens a chooser. "list" starts the details screen with the position and the full list
     * under "pos" and "arr". Unknown names fall through.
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
                    intent.putExtra("arr", quotes);
                    context.startActivity(intent);
                    break;
            }
        }
    };

    public QuoteTextViewAdapter(Context context, ArrayList<Quote> quoteTempArrayList) {
        this.quotes = quoteTempArrayList;
        this.context = context;
        // actionListener is a field initializer, so it is set before this constructor body hands
        // it to helper.
        helper = new ApiClient(context, actionListener);
        store = new CacheHelper(context);
    }

    /**
     * The request asks for a like ("1") when the quote is not yet liked and for an unlike ("0")
     * when it is. If no network is available, only the error toast is shown.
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
            // showLoading does nothing; the body carries "get_text_like", the access token, the
            // quote id and islikeQuery, and leaves the remaining slots empty.
            StatusMessageTask task = new StatusMessageTask(new StringResultCallback() {
                @Override
                public void showLoading() {

                }

                @Override
                public void onResult(String statusCode, String messageCode, String value) {
                    // A statusCode other than "1" leaves the quote, the cache and the row
                    // untouched and shows no toast.
                    if (statusCode.equals("1")) {
                        String likeCountValue;
                        // The direction comes from the reply's messageCode, not from islikeQuery.
                        // Example: with a count of "12", "1" gives "13" and liked true, and any
                        // other code gives "11" and liked false.
                        if (messageCode.equals("1")) {
                            likeCountValue = String.valueOf(Integer.parseInt(quotes.get(position).getLikeCount()) + 1);
                            quotes.get(position).setIsLiked(true);
                        } else {
                            likeCountValue = String.valueOf(Integer.parseInt(quotes.get(position).getLikeCount()) - 1);
                            quotes.get(position).setIsLiked(false);
                        }
                        quotes.get(position).setLikeCount(likeCountValue);
                        // Saves the changed quote, rebinds the row at the same position, then
                        // shows the reply text as a toast.
                        store.updateQuote(quotes.get(position));
                        notifyItemChanged(position);
                        helper.showToast(value);
                    }
                }
            }, helper.buildRequestBody("get_text_like", 0, accessToken, id_quote, "", islikeQuery, "", "", "", "", "", "", "", "", null));
            task.execute(new String[0]);
        } else {
            helper.showToast(context.getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * Public, so a holder can also be built outside the RecyclerView callback; it inflates the row
     * without attaching it to parent.
     */
    public QuoteViewHolder createQuoteViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_quotes_text, parent, false);
        return new QuoteViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createQuoteViewHolder(parent, viewType);
    }

    /**
     * Sets every view of the holder, since a recycled holder still shows the last row bound to it.
     * Both like-icon branches set an image for the same reason.
     */
    public void bindQuoteViewHolder(final QuoteViewHolder quoteHolder, final int position) {
        quoteHolder.viewsIcon.setColorFilter(ContextCompat.getColor(context, R.color.black));
        // Like and view counts are strings parsed to Double for formatCount; a count that is not a
        // number throws NumberFormatException.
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
        // The listeners are replaced on each bind and ask the holder for its adapter position when
        // tapped, so they follow the row if the list has shifted since binding.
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
                // This runs only after the NO_POSITION check above, so the index is valid for the
                // list at the time of the tap.
                updateLike(helper.getAccessToken(), quotes.get(quoteHolder.getAdapterPosition()).getId(), quoteHolder.getAdapterPosition());

            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuoteViewHolder quoteHolder = (QuoteViewHolder) holder;
        bindQuoteViewHolder(quoteHolder, position);
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not anything from the quote.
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
