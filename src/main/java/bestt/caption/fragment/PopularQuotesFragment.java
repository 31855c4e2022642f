/*
 * Shows the popular quotes one page at a time, fetched from the server through ApiClient and
 * QuotesListTask. Type 0 shows image quotes in a two-column grid, and any other type shows text
 * quotes in a single column. onCreateView resets the paging state, wires the scroll listener and
 * retry button, and starts the first fetch. Each non-empty result is appended to the shared quotes
 * list and advances page, and loadingMore decides whether a new adapter is installed or the
 * current one refreshed. Once a page comes back empty, noMoreItems stops further scroll fetches,
 * and submitting a search opens SearchQuotes.
 */
package bestt.caption.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import bestt.caption.diary.R;
import bestt.caption.diary.SearchQuotes;

import bestt.caption.callback.ItemListResultCallback;
import bestt.caption.model.Quote;
import bestt.caption.network.QuotesListTask;
import bestt.caption.quotes.QuotePagingAdapter;
import bestt.caption.quotes.QuoteTextWithLoaderAdapter;
import bestt.caption.utils.ApiClient;
import bestt.caption.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class PopularQuotesFragment extends Fragment {


    RecyclerView recyclerView;

    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;

    TextView emptyText;
    AppCompatButton tryButton;

    /**
     * Chooses the request name, layout manager and adapter class: 0 means image quotes, anything
     * else means text quotes. It is read from the "someInt" argument.
     */
    int type;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;


    QuotePagingAdapter imageAdapter;
    QuoteTextWithLoaderAdapter textAdapter;

    /**
     * The same list object is handed to each adapter this fragment creates. After creation it only
     * grows through addAll.
     */
    ArrayList<Quote> quotes;

    ApiClient quoteApi;

    /**
     * Set when a page comes back empty. After that, reaching the end of the list hides the loader
     * instead of fetching. Only onCreateView resets it.
     */
    Boolean noMoreItems = false;

    // set once paging starts; later pages refresh the existing adapter
    Boolean loadingMore = false;

    /**
     * Next page number to request. It starts at 1 and increments only after a non-empty page, so a
     * failed or empty fetch asks for the same page again.
     */
    int page = 1;


    /**
     * Shows the list only when the call succeeded and at least one quote is loaded; otherwise
     * shows the empty layout with the message. For example, success true with an empty first page
     * still shows the message.
     */
    private void showState(Boolean success, String information) {

        if (success && quotes.size() > 0) {
            emptyLayout.setVisibility(LinearLayout.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(information);
            emptyLayout.setVisibility(LinearLayout.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void updateAdapter() {

        // On the first page a new adapter is built around quotes and attached. On later pages
        // (loadingMore true) the current adapter is refreshed instead of replaced.
        if (!loadingMore) {

            if (type == 0) {
                imageAdapter = new QuotePagingAdapter(getActivity(), quotes);
                recyclerView.setAdapter(imageAdapter);

            } else {
                textAdapter = new QuoteTextWithLoaderAdapter(getActivity(), quotes);
                recyclerView.setAdapter(textAdapter);
            }

        } else {
            if (type == 0)
                imageAdapter.refreshItems();
            else textAdapter.refreshItems();
        }
        // Only reached after items were added, so quotes is non-empty and this always shows the
        // list.
        showState(true, getString(R.string.err_no_quotes_found));

    }

    private void fetchQuotes() {

        // Without a network connection no request is made, and the empty layout shows the
        // no-connection message.
        if (quoteApi.isNetworkAvailable()) {

            RequestBody request = null;

            // The request name depends on type. Apart from the page and access token, the
            // remaining string fields are empty and the last argument is null.
            if (type == 0)
                request = quoteApi.buildRequestBody("image_quotes_popular",
                        page, quoteApi.getAccessToken(), "", "", "", "", "", "", "", "", "", "", "", null);

            else request = quoteApi.buildRequestBody("text_quotes_popular",
                    page, quoteApi.getAccessToken(), "", "", "", "", "", "", "", "", "", "", "", null);

            new QuotesListTask(new ItemListResultCallback() {
                @Override
                public void onStart() {
                    // The spinner appears and the list and empty views are hidden only while
                    // nothing is loaded yet. Later pages leave the list on screen.
                    if (quotes.size() == 0) {
                        quotes.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(LinearLayout.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String success, String errorCode, String msg, ArrayList<Quote> items) {

                    // The result can arrive after the fragment has left its activity. Then
                    // getActivity() is null and every view and resource access is skipped.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // A successful response with error code "-1" shows an
                            // unauthorized-access dialog with the server message and adds nothing.
                            if (errorCode.equals("-1")) {
                                quoteApi.showErrorDialog(getString(R.string.error_unauth_access), msg);
                            } else {
                                if (items.size() != 0) {
                                    // page advances before updateAdapter, so the next
                                    // scroll-triggered fetch asks for the following page.
                                    page++;
                                    quotes.addAll(items);
                                    updateAdapter();
                                } else {
                                    // An empty page ends paging. If the very first page is empty,
                                    // no adapter exists yet, so hideProgress throws; the exception
                                    // is printed and ignored.
                                    noMoreItems = true;
                                    try {
                                        if (type == 0)
                                            imageAdapter.hideProgress();
                                        else textAdapter.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    showState(true, getString(R.string.err_no_quotes_found));
                                }
                            }
                        } else showState(false, getString(R.string.err_server));

                        // Runs for every outcome while the activity is present, including the
                        // unauthorized-access case.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, request).execute();
        } else {
            showState(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Submitting a query opens SearchQuotes with the text under "search" and this fragment's type
     * under "pos". Returning true marks the submit as handled, while text changes return false and
     * are left to the SearchView.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String search) {

            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", search);
            intent.putExtra("pos", type);
            startActivity(intent);

            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the search item from
        // menu_search remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);

        quoteApi = new ApiClient(getActivity());

        // Arguments must be set, as newInstance does. Without a "someInt" key, type defaults to 0
        // (image quotes).
        type = getArguments().getInt("someInt", 0);
        quotes = new ArrayList<Quote>();
        // A recreated view starts again from the first page with a new adapter.
        page = 1;
        loadingMore = false;
        noMoreItems = false;


        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_latest);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        tryButton = (AppCompatButton) rootView.findViewById(R.id.btn_empty_try);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        if (type == 0) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            // The footer position spans every column and each quote takes one. With the span count
            // of 2, the footer fills a whole row while quotes sit two per row.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return imageAdapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {

                    if (!noMoreItems) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // The screen may have been left during the delay.
                                if (getActivity() == null) return;
                                loadingMore = true;
                                fetchQuotes();

                            }
                        }, 500);

                    } else imageAdapter.hideProgress();

                }
            });
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            // Same paging as the grid branch, for text quotes in one column; the loader is hidden
            // on textAdapter.
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {

                    if (!noMoreItems) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // The screen may have been left during the delay.
                                if (getActivity() == null) return;
                                loadingMore = true;
                                fetchQuotes();

                            }
                        }, 500);

                    } else textAdapter.hideProgress();

                }
            });
        }

        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retry keeps the current page and loadingMore values, so a failed later page is
                // requested again without resetting the list.
                fetchQuotes();
            }
        });


        // Initial load of page 1.
        fetchQuotes();

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Instance method whose receiver is unused: it builds a separate fragment carrying type under
     * "someInt", the key onCreateView reads.
     */
    public PopularQuotesFragment newInstance(int type) {
        PopularQuotesFragment myFragment = new PopularQuotesFragment();

        Bundle args = new Bundle();
        args.putInt("someInt", type);
        myFragment.setArguments(args);

        return myFragment;
    }
}
