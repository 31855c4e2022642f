/*
 * Shows one swatch per colour in the given list of colour ints, each row tinting its image with
 * that colour.
 */
package bestt.caption.quotes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bestt.caption.diary.R;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter {

    /**
     * Each entry is a full colour int handed straight to setColorFilter, so it carries its own
     * alpha bits.
     */
    private ArrayList<Integer> colors;
    public Context context;
    private int selectedIndex = 0;

    public ColorAdapter(Context context, ArrayList<Integer> colors) {
        this.colors = colors;
        this.context = context;
    }
    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ColorViewHolder inflateColorHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_color_text, parent, false);
        return new ColorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColor((ColorViewHolder) holder, position);
    }

    public void bindColor(ColorViewHolder holder, int position) {
        try {
            // setColorFilter(int) tints the swatch image with the colour at this position; any
            // exception is caught and printed, leaving the swatch as inflated.
            holder.swatch.setColorFilter(colors.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateColorHolder(parent, viewType);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {

        ImageView swatch;

        ColorViewHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.iv_edit_text_color);
        }
    }
}
