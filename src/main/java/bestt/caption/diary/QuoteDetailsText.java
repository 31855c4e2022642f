package bestt.caption.diary;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import bestt.caption.model.Quote;

/** The text quotes of the list that opened it ("arr"), one quote a page. */
public class QuoteDetailsText extends DetailsPagerActivity<Quote> {

    public QuoteDetailsText() {
        super("arr");
    }

    @Override
    protected View makePage(Quote quote) {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        // Padding is in pixels, so its visible size varies with screen density.
        textView.setPadding(48, 48, 48, 48);
        // The one-argument setTextSize takes scaled sp units.
        textView.setTextSize(22);
        textView.setText(quote.getQuote());
        return textView;
    }
}
