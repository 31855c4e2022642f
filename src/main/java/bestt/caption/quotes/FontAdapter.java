/*
 * Lists font file names, each row showing the name without its extension and drawn in that same
 * font, loaded from the app's assets.
 */
package bestt.caption.quotes;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bestt.caption.diary.R;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter {

    /**
     * Entries are file names inside the assets folder fonts, each ending in .ttf or .otf.
     */
    private ArrayList<String> fonts;
    public Context context;

    public FontAdapter(Context context, ArrayList<String> fonts) {
        this.fonts = fonts;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public FontViewHolder inflateFontHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bottom_font, parent, false);
        return new FontViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFont((FontViewHolder) holder, position);
    }

    public void bindFont(FontViewHolder holder, int position){
        // Both extensions are removed wherever they occur in the name; for example Roboto.ttf is
        // shown as Roboto.
        holder.fontName.setText(fonts.get(position).replace(".otf","").replace(".ttf",""));
        // The typeface is read from assets/fonts/ plus the name on every bind, and createFromAsset
        // throws when the file is absent, so each entry must match a file there.
        Typeface currentTf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fonts.get(position));
        holder.fontName.setTypeface(currentTf);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateFontHolder(parent, viewType);
    }

    class FontViewHolder extends RecyclerView.ViewHolder {

        TextView fontName;

        FontViewHolder(View itemView) {
            super(itemView);
            fontName = itemView.findViewById(R.id.tv_bottom_font);
        }
    }
}
