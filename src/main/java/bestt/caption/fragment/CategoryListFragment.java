/*
 * Shows one list of categories, handed in through newInstance, as a two-column grid sorted by
 * name, with an in-list search and a tap that opens QuotesByCategory. onCreateView reads the list
 * and the tab position from the arguments, then builds the adapter and the ApiClient whose
 * callback turns a tapped position into the category's id, name and tab position. Taps reach that
 * callback through helper.handleItemAction. Search text filters the adapter, so visible positions
 * can differ from positions in categories; findCategoryIndex maps back by id.
 */
package bestt.caption.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bestt.caption.quotes.CategoryAdapter;
import bestt.caption.callback.IndexedMessageCallback;
import bestt.caption.diary.QuotesByCategory;
import bestt.caption.diary.R;
import bestt.caption.model.CategoryItem;
import bestt.caption.utils.ApiClient;
import bestt.caption.utils.ItemClickHelper;
import bestt.caption.utils.ItemClickHelper.ItemClickCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CategoryListFragment extends Fragment {

    ApiClient helper;
    RecyclerView recyclerView;
    LinearLayout emptyLayout;
    CategoryAdapter adapter;
    TextView emptyText;
    int position;
    AppCompatButton retryButton;
    SearchView searchView;
    ArrayList<CategoryItem> categories;

    /**
     * Stores the tab position under "someInt" and the list under "array"; onCreateView reads both
     * back with those same keys.
     */
    public static CategoryListFragment newInstance(int position, ArrayList<CategoryItem> items) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", position);
        args.putSerializable("array", items);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty list shows the no-categories message with the retry button hidden, since this page
     * has nothing to retry.
     */
    private void updateEmptyState() {
        if (categories.size() == 0) {
            retryButton.setVisibility(View.GONE);
            emptyText.setText(getString(R.string.err_no_cat_found));
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void sortAndShow() {
        // Sorts in place ignoring case, so "apple", "Banana", "cherry" keep that order instead of
        // uppercase names coming first.
        Collections.sort(categories, new Comparator<CategoryItem>() {

            @Override
            public int compare(CategoryItem a, CategoryItem b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        // Attached after sorting, so the first layout already uses the sorted order.
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cat_by_type, container, false);

        // Retrieve fragment arguments
        position = this.getArguments().getInt("someInt", 0);
        // Unchecked cast; getSerializable gives back the list that was passed to newInstance.
        categories = (ArrayList<CategoryItem>) this.getArguments().getSerializable("array");

        // Initialize Helper
        helper = new ApiClient(getActivity(), new IndexedMessageCallback() {
            @Override
            public void onIndexedMessage(int position, String extra) {
                // The callback's position is an adapter position, which can point into a filtered
                // list.
                Intent intent = new Intent(getActivity(), QuotesByCategory.class);
                // Send Category ID
                int cid = Integer.parseInt(adapter.getCategoryId(position));
                // For example, a search leaves one match at adapter position 0 whose id sits at
                // index 5 of categories; this returns 5, so the extras describe that category.
                int index = findCategoryIndex(cid);
                intent.putExtra("cid", categories.get(index).getId());
                intent.putExtra("cname", categories.get(index).getName());
                // CategoryListFragment.this.position is the tab position from the arguments, not
                // the callback's parameter of the same name.
                intent.putExtra("pos", CategoryListFragment.this.position);
                CategoryListFragment.this.startActivity(intent);
            }
        });

        // Initialize RecyclerView
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_category);
        adapter = new CategoryAdapter(getActivity(), categories);

        // GridLayoutManager
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Animator object
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(true);
        // RecyclerView only lets stable ids be changed before the adapter has observers, so this
        // must stay before setAdapter in sortAndShow.
        adapter.setHasStableIds(true);

        // Get Empty View
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) rootView.findViewById(R.id.btn_empty_try);

        recyclerView.addOnItemTouchListener(new ItemClickHelper(getActivity(), new ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                helper.handleItemAction(position, "");
            }
        }));

        // Runs after the empty-view fields are bound, because updateEmptyState uses them.
        sortAndShow();

        setHasOptionsMenu(true);
        return rootView;
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filters only while the search view is expanded; returning true marks the change as
            // handled.
            if (!searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items already in the menu do not remain next to this page's search
        // item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Stored in a field because queryListener checks it on every text change.
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Linear scan comparing numeric ids; returns the first match, or 0 when no id matches. Ids are
     * parsed with Integer.parseInt, so "07" matches 7.
     */
    public int findCategoryIndex(int cid) {
        int index = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (cid == Integer.parseInt(categories.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }
}
