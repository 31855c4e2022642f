/*
 * Shows the quotes of one type, image for tabType 0 and text otherwise, read from the local
 * CacheHelper on a background thread. onCreateView reads tabType from the arguments, picks a
 * two-column grid or a plain list, and starts loadQuotes. When the load finishes, updateAdapter
 * builds the adapter for that type and showQuotes chooses between the list and the no-quotes
 * message. Submitting the search menu opens SearchQuotes with the query and this tab type.
 */
package bestt.caption.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bestt.caption.quotes.QuoteImageAdapter;
import bestt.caption.quotes.QuoteTextAdapter;
import bestt.caption.diary.R;
import bestt.caption.diary.SearchQuotes;
import bestt.caption.model.Quote;
import bestt.caption.utils.ApiClient;
import bestt.caption.utils.CacheHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class QuotesListFragment extends Fragment {

    /**
     * 0 means image quotes in a grid; any other value means text quotes in a list.
     */
    int tabType;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton retryButton;

    ApiClient helper;
    CacheHelper dataHelper;

    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    QuoteImageAdapter imageAdapter;
    QuoteTextAdapter textAdapter;
    /**
     * Starts as an empty list and is replaced by the result of the background read.
     */
    ArrayList<Quote> quotes;

    /**
     * The list is shown only when show is true and at least one quote exists; show true with 0
     * quotes still displays message.
     */
    private void showQuotes(Boolean show, String message) {
        if (show && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(message);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void loadQuotes() {
        AsyncTask<String, Void, String> loadTask = new AsyncTask<String, Void, String>() {

            // Runs off the main thread and only reads the cache into quotes, leaving all view
            // changes to finishLoading. The activity check skips the read when the fragment is
            // detached, which keeps the empty list.
            protected String loadInBackground(String... uri) {
                if (QuotesListFragment.this.getActivity() != null) {
                    if (tabType == 0) {
                        quotes = dataHelper.getQuotes(getString(R.string.image));
                    } else {
                        quotes = dataHelper.getQuotes(getString(R.string.text));
                    }
                }
                return null;
            }

            protected void finishLoading(String result) {
                // The task can finish after the fragment is detached, when getString and
                // getActivity would not work, so nothing is updated then.
                if (QuotesListFragment.this.getActivity() != null) {
                    updateAdapter();
                    // The adapter is set first, then visibility, so the list appears with the
                    // loaded data already attached.
                    showQuotes(true, getString(R.string.err_no_quotes_found));
                    progressBar.setVisibility(View.GONE);
                    super.onPostExecute(result);
                }
            }

            @Override
            protected String doInBackground(String... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(String result) {
                finishLoading(result);
            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the background read begins.
                progressBar.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }
        };
        loadTask.execute();
    }

    private void updateAdapter() {
        if (tabType == 0) {
            // A new adapter is built on each load so that it wraps the current quotes object.
            imageAdapter = new QuoteImageAdapter(getActivity(), quotes);
            recyclerView.setAdapter(imageAdapter);
        } else {
            textAdapter = new QuoteTextAdapter(getActivity(), quotes);
            recyclerView.setAdapter(textAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);

        dataHelper = new CacheHelper(getActivity());
        helper = new ApiClient(getActivity());
        // Retrieve fragment arguments
        tabType = this.getArguments().getInt("someInt", 0);

        quotes = new ArrayList<>();

        // Get Progressbar
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_latest);

        // Get Empty View
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) rootView.findViewById(R.id.btn_empty_try);
        // Hidden because this page has no retry action.
        retryButton.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        // The layout manager must match the adapter that updateAdapter picks for the same tabType.
        if (tabType == 0) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        loadQuotes();

        setHasOptionsMenu(true);
        return rootView;
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submit hands the query and tab type to SearchQuotes; returning true stops the
            // SearchView's default handling.
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", query);
            intent.putExtra("pos", tabType);
            QuotesListFragment.this.startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Typing does nothing here; only submit starts a search.
            return false;
        }

    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items already in the menu do not remain next to this search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        search.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * An instance method, so callers need some instance to create another; stores tabType under
     * "someInt", which onCreateView reads back with a default of 0.
     */
    public QuotesListFragment newInstance(int tabType) {
        QuotesListFragment fragment = new QuotesListFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", tabType);
        fragment.setArguments(args);
        return fragment;
    }

}
