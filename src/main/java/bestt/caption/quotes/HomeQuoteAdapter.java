/*
 * Shows quotes on the home screen as cards with the image and formatted like, view and download
 * counts. Each count arrives as a string, is parsed to a double and formatted by
 * ApiClient.formatCount; the image URL comes from ApiClient.getImageUrl with the image name and
 * the home folder string, and Picasso loads it into the card.
 */
package bestt.caption.quotes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bestt.caption.diary.R;
import bestt.caption.model.Quote;
import bestt.caption.utils.ApiClient;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeQuoteAdapter extends RecyclerView.Adapter {

    private ArrayList<Quote> quotes;
    public Context context;
    private ApiClient helper;

    public HomeQuoteAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        helper = new ApiClient(context);
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public HomeQuoteViewHolder inflateHomeHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches each row itself; the parent is
        // still passed so the layout's own parameters apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_qutoes_home, parent, false);
        return new HomeQuoteViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHome((HomeQuoteViewHolder) holder, position);
    }

    /**
     * Counts and image use the bound position.
     */
    public void bindHome(HomeQuoteViewHolder holder, int position) {
        // Double.parseDouble throws NumberFormatException for a count that is not a number and
        // nothing here catches it, so each count string must be numeric, such as 1250.
        holder.likesText.setText(helper.formatCount(Double
                .parseDouble(quotes.get(position).getLikeCount())));
        holder.viewsText.setText(helper.formatCount(Double
                .parseDouble(quotes.get(position).getViewCount())));
        holder.downloadsText.setText(helper.formatCount(Double
                .parseDouble(quotes.get(position).getDownloads())));
        // With fit(), Picasso waits until the view is measured and then crops to fill it; the
        // placeholder shows meanwhile.
        Picasso.get().load(helper.getImageUrl(quotes.get(position)
                .getImageName(), context.getString(R.string.home))).fit().centerCrop().placeholder(R.drawable.placeholder)
                .into(holder.image);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHomeHolder(parent, viewType);
    }

    class HomeQuoteViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView image;
        TextView likesText, viewsText, downloadsText;

        HomeQuoteViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_quotes_home);
            likesText = itemView.findViewById(R.id.tv_home_like);
            viewsText = itemView.findViewById(R.id.tv_home_views);
            downloadsText = itemView.findViewById(R.id.tv_home_download);
        }
    }
}
