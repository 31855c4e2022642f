/*
 * Lists the API's first page of quotes for a search text, or, through an overriding start, for
 * another source such as a category. onCreate calls start, which chooses the layout, the title,
 * the two method names and the filters and passes them to showQuotes. showQuotes sets up the views
 * and runs one QuotesListTask, whose callback either fills the list or shows a message in
 * tv_empty. The intent's "pos" picks the image method with a two-column grid when it is 0, and the
 * text method with a plain list for any other value.
 */
package bestt.caption.diary;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bestt.caption.callback.ItemListResultCallback;
import bestt.caption.model.Quote;
import bestt.caption.network.QuotesListTask;
import bestt.caption.quotes.QuoteImageAdapter;
import bestt.caption.quotes.QuoteTextAdapter;
import bestt.caption.utils.ApiClient;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The quotes found for the "search" extra; "pos" 0 shows image quotes in a grid, 1 text quotes in
 * a list. QuotesByCategory shows its list through the same showQuotes.
 */
public class SearchQuotes extends AppCompatActivity {

    RecyclerView recyclerView;
    CircularProgressBar progressBar;
    TextView emptyText;
    ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // start sets the content view itself, so each subclass chooses its layout there. That
        // layout must hold rv_quotes, pb_quotes and tv_empty.
        start();
    }

    protected void start() {
        String search = getIntent().getStringExtra("search");
        // The search text serves as both the title and the search_text field, and the category id
        // is sent empty.
        showQuotes(R.layout.activity_search_quotes, search, "image_quotes_search", "text_quotes_search", "", search);
    }

    /** Shows the first page of one API list method, the image or the text one as "pos" says. */
    protected void showQuotes(int layout, String title, String imageMethod, String textMethod, String catId, String searchText) {
        setContentView(layout);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Final so the callback below can pick the adapter that matches the layout manager chosen
        // here.
        final int pos = getIntent().getIntExtra("pos", 0);
        apiClient = new ApiClient(this);
        recyclerView = findViewById(R.id.rv_quotes);
        progressBar = findViewById(R.id.pb_quotes);
        emptyText = findViewById(R.id.tv_empty);
        recyclerView.setLayoutManager(pos == 0 ? new GridLayoutManager(this, 2) : new LinearLayoutManager(this));

        // With no connection, no request is made and only the message shows.
        if (!apiClient.isNetworkAvailable()) {
            showEmpty(getString(R.string.err_internet_not_conn));
            return;
        }
        // Asks for page 1, with the user's id from getAccessToken, which is "" for a guest.
        new QuotesListTask(new ItemListResultCallback() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String status, String code, String message, ArrayList<Quote> quotes) {
                progressBar.setVisibility(View.GONE);
                // The task can finish after the screen is closing, and then no view is touched.
                if (isFinishing()) {
                    return;
                }
                // The checks run in order. A status other than "1" means the reply wasn't read.
                // Code "-1" shows the server's message in an unauthorised-access dialog. An empty
                // list shows the no-results message. For example, status "1", code "1" and three
                // quotes shows those three.
                if (!status.equals("1")) {
                    showEmpty(getString(R.string.err_server));
                } else if (code.equals("-1")) {
                    apiClient.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else if (quotes.size() == 0) {
                    showEmpty(getString(R.string.err_no_quotes_found));
                } else {
                    recyclerView.setAdapter(pos == 0 ? new QuoteImageAdapter(SearchQuotes.this, quotes)
                            : new QuoteTextAdapter(SearchQuotes.this, quotes));
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }, apiClient.buildRequestBody(pos == 0 ? imageMethod : textMethod, 1, apiClient.getAccessToken(),
                "", "", "", catId, searchText, "", "", "", "", "", "", null)).execute();
    }

    /**
     * Puts the message in place of the list.
     */
    private void showEmpty(String message) {
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the screen.
        finish();
        return true;
    }
}
