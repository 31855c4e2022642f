/*
 * Shows text quotes in a RecyclerView with one extra progress footer after the last quote, so the
 * item count is one more than the list size. getItemViewType marks the position equal to
 * quotes.size() as the footer and every earlier one as a quote row. Binding the footer stores its
 * holder in footer, and hideProgress hides that holder's spinner later. Quote rows work like a
 * plain quote list: details and share taps go to helper by action name, and the names match the
 * cases of actionListener, which helper was given. Like taps run updateLike against the same
 * shared list.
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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class QuoteTextWithLoaderAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; any value
     * other than typeQuote gets a footer.
     */
    private final int typeQuote = 1;
    private final int typeProgress = 0;
    public Context context;
    /**
     * The caller's list, held by reference; refreshItems relies on the caller adding new items to
     * this same object.
     */
    private ArrayList<Quote> quotes;
    private CacheHelper store;
    private ApiClient helper;
    // the footer holder bound last, whose spinner hideProgress hides
    private ProgressViewHolder footer;
    /**
     * "share" sends the quote text with the app name and a link built from the package name
     * through a chooser. "list" opens the details screen with the position and the whole list.
     * Other names are ignored.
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

    public QuoteTextWithLoaderAdapter(Context context, ArrayList<Quote> quoteTempArrayList) {
        this.quotes = quoteTempArrayList;
        this.context = context;
        store = new CacheHelper(context);
        // actionListener is set by its field initializer before this body runs, so helper gets a
        // non-null listener.
        helper = new ApiClient(context, actionListener);
    }

    /**
     * Sends "1" to like an unliked quote and "0" to unlike a liked one; with no network it shows
     * only the error toast.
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
                    // Nothing changes unless statusCode is "1". messageCode "1" adds one and marks
                    // the quote liked, and any other value subtracts one. Example: "0" with a
                    // count of "5" gives "4" and liked false.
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
                        // Stores the updated quote, then rebinds the row so its count and icon
                        // match.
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


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than typeQuote, which here is only typeProgress, inflates the
        // progress layout.
        if (viewType == typeQuote) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_quotes_text, parent, false);
            return new QuoteViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The branch goes by holder class, which matches the view type chosen for this position in
        // getItemViewType.
        if (holder instanceof QuoteViewHolder) {
            final QuoteViewHolder quoteHolder = (QuoteViewHolder) holder;
            quoteHolder.viewsIcon.setColorFilter(ContextCompat.getColor(context, R.color.black));
            // Counts are parsed to Double for formatCount; a non-numeric count throws
            // NumberFormatException.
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

            // The listeners read holder.getAdapterPosition() at tap time, not the bound position,
            // so they follow the row if the list shifts.
            quoteHolder.detailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.handleItemAction(holder.getAdapterPosition(), "list");
                }
            });

            quoteHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.handleItemAction(holder.getAdapterPosition(), "share");
                }
            });

            quoteHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row without a position (-1, while the list changes) is not liked.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    updateLike(helper.getAccessToken(), quotes.get(holder.getAdapterPosition()).getId(), holder.getAdapterPosition());
                }
            });
        } else {
            // Keeps the most recently bound footer holder so hideProgress can reach its spinner.
            footer = (ProgressViewHolder) holder;
            // A count of 1 means the quote list is empty and only the footer is shown, so the
            // spinner is hidden. Example: 0 quotes gives a count of 1, and the footer sits at
            // position 0.
            if (getItemCount() == 1) {
                footer.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 quotes give 11 items, with quotes at positions 0 to 9 and the footer at 10.
        return quotes.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the footer's id changes whenever quotes are added.
        return position;
    }

    private boolean isFooter(int position) {
        // The last position holds the progress footer
        return (position == quotes.size());
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? typeProgress : typeQuote;
    }

    /**
     * Can be called once loading ends. It assumes a footer holder has already been bound,
     * otherwise footer is still null.
     */
    public void hideProgress() {
        footer.progressBar.setVisibility(View.GONE);
    }

    /**
     * The caller adds the new page to the same list this adapter reads, so redrawing is enough.
     */
    public void refreshItems() {
        // Rebinds every row, including the footer, which moves to the new last position.
        notifyDataSetChanged();
    }

    /**
     * Static, because it only holds the spinner and needs nothing from the adapter.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private CircularProgressBar progressBar;

        private ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.pb);
        }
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
