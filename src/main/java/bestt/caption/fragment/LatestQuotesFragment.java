/*
 * Shows a paged list of the latest quotes from the server, as a two-column image grid when the
 * "someInt" argument is 0 and as a text list otherwise. onCreateView resets the paging state and
 * asks for the first page. The endless scroll listener then asks for further pages after a 500 ms
 * delay, until a response with no items sets reachedEnd. Each non-empty page is appended to the
 * shared quotes list and advances pageNumber. refreshAdapter builds a new adapter unless
 * loadingMore is set, in which case it only refreshes the current one. Submitting a search opens
 * SearchQuotes with the query and the content type.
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

public class LatestQuotesFragment extends Fragment {

    RecyclerView recyclerView;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton retryButton;

    /**
     * 0 selects image quotes in a grid and any other value selects text quotes in a list; the same
     * value also picks the request name in loadQuotes and the adapter in refreshAdapter.
     */
    int contentType = 0;
    /**
     * reachedEnd stops scroll-triggered requests once the server returns an empty page;
     * loadingMore makes refreshAdapter refresh the existing adapter instead of creating a new one.
     */
    Boolean reachedEnd = false, loadingMore = false;
    /**
     * The same list object is passed to whichever adapter refreshAdapter creates, and each page is
     * appended to it with addAll.
     */
    ArrayList<Quote> quotes;

    QuotePagingAdapter imageAdapter;
    QuoteTextWithLoaderAdapter textAdapter;
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    /**
     * Next page to request, starting at 1; it is incremented only when a page returns at least one
     * quote, so an empty, failed or unauthorized response leaves it unchanged and a retry asks for
     * the same page.
     */
    int pageNumber = 1;
    ApiClient apiClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);

        apiClient = new ApiClient(getActivity());
        // "someInt" is the key written by newInstance; when the key is absent the value falls back
        // to 0, the image mode.
        contentType = getArguments().getInt("someInt", 0);
        quotes = new ArrayList<>();
        // A recreated view starts again from the first page with a new adapter.
        pageNumber = 1;
        loadingMore = false;
        reachedEnd = false;

        progressBar = rootView.findViewById(R.id.pb_latest);
        emptyLayout = rootView.findViewById(R.id.ll_empty);
        emptyText = rootView.findViewById(R.id.tv_empty);
        retryButton = rootView.findViewById(R.id.btn_empty_try);
        recyclerView = rootView.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        if (contentType == 0) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            // Footer rows take the full span count, 2 here, so they fill a whole row, while quote
            // cells take one column each; imageAdapter is read when the grid lays out, which
            // happens after refreshAdapter has set it.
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
                    // After reachedEnd is set, scrolling to the bottom no longer requests anything
                    // and only hides the adapter's progress footer.
                    if (!reachedEnd) {
                        // The request runs 500 ms later through a Handler on the current (main)
                        // thread; loadingMore is set first so the page that comes back is merged
                        // by refreshAdapter rather than replacing the adapter.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have been left during the delay.
                                if (getActivity() == null) return;
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else
                        imageAdapter.hideProgress();
                }
            });
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!reachedEnd) {
                        // Same delayed request as the grid branch, but for the text list and its
                        // adapter.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have been left during the delay.
                                if (getActivity() == null) return;
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        textAdapter.hideProgress();
                    }
                }
            });
        }

        // Retry calls loadQuotes with the current pageNumber, so it asks again for the page that
        // failed.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadQuotes();
            }
        });
        loadQuotes();
        // Needed for onCreateOptionsMenu to be called, which adds the search item.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the host or by other fragments, so only the search
        // menu remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Submitting starts SearchQuotes with the query under "search" and the content type under
     * "pos"; returning true marks the submit as handled, while returning false from text changes
     * leaves them to the SearchView.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search",s);
            intent.putExtra("pos",contentType);
            startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    /**
     * The list is shown only when the flag is true and at least one quote is held; in every other
     * case msg goes into the empty layout and the list is hidden, even if quotes were loaded
     * earlier.
     */
    private void showEmptyState(Boolean isNetworkAvailable, String msg){
        if(isNetworkAvailable && quotes.size()>0){
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else {
            emptyText.setText(msg);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * With loadingMore false a new adapter is built over quotes and set on the list; with it true
     * the current adapter is refreshed, which assumes one was created by an earlier load.
     */
    private void refreshAdapter(){
        if(!loadingMore){
            if(contentType==0){
                imageAdapter = new QuotePagingAdapter(getActivity(), quotes);
                recyclerView.setAdapter(imageAdapter);
            }else {
                textAdapter = new QuoteTextWithLoaderAdapter(getActivity(), quotes);
                recyclerView.setAdapter(textAdapter);
            }
        }else {
            if(contentType==0)
                imageAdapter.refreshItems();
            else
                textAdapter.refreshItems();
        }
        // Called right after a non-empty page was added, so quotes is not empty and the list is
        // shown.
        showEmptyState(true, getString(R.string.err_no_quotes_found));
    }

    private void loadQuotes(){
        // With no network no request is made; the no-connection message is shown and the progress
        // bar hidden.
        if(apiClient.isNetworkAvailable()){
            // The request name depends on contentType, and the body carries pageNumber and the
            // access token; the remaining arguments are passed as empty strings and null.
            RequestBody call = contentType==0?apiClient.buildRequestBody("image_quotes_latest",
                    pageNumber, apiClient.getAccessToken(),
                    "","","","",
                    "","","","",
                    "","","",null):
                apiClient.buildRequestBody("text_quotes_latest",
                        pageNumber, apiClient.getAccessToken(),
                        "","","","",
                        "","","","",
                        "","","",null);

            new QuotesListTask(new ItemListResultCallback() {
                @Override
                public void onStart() {
                    // The full-screen progress bar replaces the list only while no quotes are
                    // held, i.e. on the first load or on a retry after it failed; later pages load
                    // with the list still visible.
                    if(quotes.size()==0){
                        quotes.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String type, String message, ArrayList<Quote> data) {
                    // Results that arrive after the fragment has left its activity are dropped,
                    // since getString, the dialog and the views all need that activity.
                    if(getActivity()!=null){
                        // Status "1" with type "-1" shows the unauthorized dialog with the server
                        // message and leaves the list as it is; any status other than "1" shows
                        // the server error message.
                        if (status.equals("1")) {
                            if(type.equals("-1")){
                                apiClient.showErrorDialog(getString(R.string.error_unauth_access), message);
                            }else {
                                // Example: a first response with 10 quotes for page 1 sets
                                // pageNumber to 2, appends the 10 items and, with loadingMore
                                // still false, creates and sets the adapter.
                                if(data.size()!=0){
                                    pageNumber++;
                                    quotes.addAll(data);
                                    refreshAdapter();
                                }else {
                                    // An empty page marks the end. If the very first page is empty
                                    // no adapter exists yet, so the hideProgress call fails and is
                                    // caught; showEmptyState then shows the no-quotes message
                                    // because quotes is still empty.
                                    reachedEnd = true;
                                    try {
                                        if(contentType==0)
                                            imageAdapter.hideProgress();
                                        else
                                            textAdapter.hideProgress();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    showEmptyState(true, getString(R.string.err_no_quotes_found));
                                }
                            }
                        } else {
                            showEmptyState(false, getString(R.string.err_server));
                        }
                        // Hidden after every response handled while attached, including the
                        // unauthorized case.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            },call).execute();
        }else {
            showEmptyState(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * An instance method, so callers first construct a fragment and then call this on it, as the
     * tab adapters do; it returns a second, new fragment whose arguments carry someInt.
     */
    public LatestQuotesFragment newInstance(int someInt){
        LatestQuotesFragment fragmentDemo = new LatestQuotesFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        fragmentDemo.setArguments(args);
        return fragmentDemo;
    }
}
