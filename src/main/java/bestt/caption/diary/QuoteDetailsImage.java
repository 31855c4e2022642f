package bestt.caption.diary;

import android.view.View;
import android.widget.ImageView;

import bestt.caption.model.Quote;

import com.squareup.picasso.Picasso;

/** The image quotes of the list that opened it ("arr"), one full picture a page. */
public class QuoteDetailsImage extends DetailsPagerActivity<Quote> {

    public QuoteDetailsImage() {
        super("arr");
    }

    @Override
    protected View makePage(Quote quote) {
        ImageView imageView = new ImageView(this);
        // FIT_CENTER shows the whole picture, letterboxed, instead of cropping it.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The placeholder stays in view until the picture has loaded.
        Picasso.get().load(quote.getImage()).placeholder(R.drawable.placeholder).into(imageView);
        return imageView;
    }
}
