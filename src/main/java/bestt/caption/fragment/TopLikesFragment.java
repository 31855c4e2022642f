/*
 * Shows the most-liked quotes one page at a time, requested through ApiClient and QuotesListTask.
 * Type 0 gives image quotes in a two-column grid, and other values give text quotes in a list.
 * onCreateView clears the paging state and wires the scroll listener and retry button before the
 * first fetch. Results append to the shared quotes list and bump page, then loadingMore picks
 * between installing a new adapter and refreshing the existing one. An empty page sets noMoreItems
 * so scrolling stops fetching, and a submitted search opens SearchQuotes.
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

public class TopLikesFragment extends Fragment {


    RecyclerView recyclerView;

    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;

    TextView emptyText;
    AppCompatButton tryButton;

    /**
     * 0 selects image quotes, grid layout and QuotePagingAdapter; any other value selects text
     * quotes, linear layout and QuoteTextWithLoaderAdapter.
     */
    int type;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;


    QuotePagingAdapter imageAdapter;
    QuoteTextWithLoaderAdapter textAdapter;

    /**
     * One list object is shared with every adapter built here, and it only grows through addAll
     * after creation.
     */
    ArrayList<Quote> quotes;

    ApiClient quoteApi;

    /**
     * Becomes true when the server returns an empty page. From then on, reaching the end hides the
     * loader rather than fetching, until onCreateView resets it.
     */
    Boolean noMoreItems = false;

    // set once paging starts; later pages refresh the existing adapter
    Boolean loadingMore = false;

    /**
     * Next page to request. It increments only after a non-empty page, so after an error or empty
     * page the same number is sent again.
     */
    int page = 1;

    /**
     * The list is visible only for a success with at least one loaded quote; any other case shows
     * the empty layout with the message. An empty first page gives success true with size 0, so
     * the message shows.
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

        // The first page creates and attaches a fresh adapter; later pages call refreshItems on
        // the one already attached.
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
        // Reached only after addAll of a non-empty page, so this always shows the list.
        showState(true, getString(R.string.err_no_quotes_found));

    }

    private void fetchQuotes() {

        // Offline, no request is built and the empty layout shows the no-connection message.
        if (quoteApi.isNetworkAvailable()) {

            RequestBody request = null;

            // The request name follows type; only page and access token are filled, the other
            // string fields are empty and the final argument is null.
            if (type == 0)
                request = quoteApi.buildRequestBody("image_quotes_top_likes",
                        page, quoteApi.getAccessToken(), "", "", "", "", "", "", "", "", "", "", "", null);

            else request = quoteApi.buildRequestBody("text_quotes_top_likes",
                    page, quoteApi.getAccessToken(), "", "", "", "", "", "", "", "", "", "", "", null);

            new QuotesListTask(new ItemListResultCallback() {
                @Override
                public void onStart() {
                    // The full-screen spinner appears only when nothing is loaded yet, and later
                    // pages keep the list visible.
                    if (quotes.size() == 0) {
                        quotes.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(LinearLayout.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String success, String errorCode, String msg, ArrayList<Quote> items) {

                    // The fragment may have lost its activity before the result returns. In that
                    // case nothing is touched, since getString and the views need it.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // Error code "-1" inside a successful response shows the
                            // unauthorized-access dialog with the server message, and no quotes
                            // are added.
                            if (errorCode.equals("-1")) {
                                quoteApi.showErrorDialog(getString(R.string.error_unauth_access), msg);
                            } else {
                                if (items.size() != 0) {
                                    // Incremented before updateAdapter so the next fetch requests
                                    // the following page.
                                    page++;
                                    quotes.addAll(items);
                                    updateAdapter();
                                } else {
                                    // An empty page stops paging. When the first page is already
                                    // empty no adapter has been created, so hideProgress throws,
                                    // and the catch prints and ignores it.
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

                        // Hides the spinner on every path once the activity is present, including
                        // the dialog case.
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
     * Submit starts SearchQuotes, passing the query as "search" and type as "pos", and returns
     * true so the submit counts as handled. onQueryTextChange returns false, leaving typing to the
     * SearchView.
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
        // Clearing first discards whatever the menu already held, so the search item from
        // menu_search is the only item left.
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
        // newInstance sets this argument; a missing "someInt" key falls back to 0, image quotes.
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
            // The footer takes the full span count (2) and each quote takes 1, so quotes fill two
            // per row and the footer gets a row of its own.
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
            // Mirrors the grid branch for text quotes; when paging has ended the loader is hidden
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

                // Retry reuses the current page and loadingMore, so a failed later page is fetched
                // again while the loaded list is kept.
                fetchQuotes();
            }
        });


        // First request, for page 1.
        fetchQuotes();

        // Without this call onCreateOptionsMenu would not run for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * The receiver is unused; this returns a new fragment with type stored under "someInt", which
     * TopLikedTabFragment calls with the pager position.
     */
    public TopLikesFragment newInstance(int type) {
        TopLikesFragment myFragment = new TopLikesFragment();

        Bundle args = new Bundle();
        args.putInt("someInt", type);
        myFragment.setArguments(args);

        return myFragment;
    }


}
