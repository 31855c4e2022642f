package bestt.caption.diary;

/**
 * The quotes of the category in the "cid" extra, titled with "cname"; "pos" 0 shows image quotes
 * in a grid, 1 text quotes in a list, as SearchQuotes does.
 */
public class QuotesByCategory extends SearchQuotes {

    @Override
    protected void start() {
        // The category id fills the catId slot, and the search text is left empty.
        showQuotes(R.layout.activity_quotes_by_category, getIntent().getStringExtra("cname"),
                "image_quotes_by_cat", "text_quotes_by_cat", getIntent().getStringExtra("cid"), "");
    }
}
