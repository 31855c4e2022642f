/*
 * Shows categories in a two-page pager, page 0 for image categories and page 1 for text
 * categories, with two tab labels kept in step with the current page. onCreateView binds the
 * views, wires the tab clicks, swipe listener and retry button, then starts loadCategories. The
 * loader's callback fills imageItems and textItems and only then attaches the pager adapter, whose
 * getItem hands the matching list to a CategoryListFragment. Failures show the empty layout with
 * its retry button, which runs the same load again.
 */
package bestt.caption.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bestt.caption.callback.DualListResultCallback;
import bestt.caption.diary.R;
import bestt.caption.model.CategoryItem;
import bestt.caption.network.CategoryLoaderTask;
import bestt.caption.utils.ApiClient;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {

    ViewPager viewPager;
    LinearLayout emptyLayout;
    AppCompatButton retryButton;
    TextView emptyText, imageTab, textTab;
    CircularProgressBar progressBar;
    CategoryPagerAdapter pagerAdapter;
    /**
     * Copied into emptyText when showContent(false) runs, so it must be set before that call.
     */
    String emptyMessage;
    ApiClient apiHelper;
    /**
     * Filled by the loader callback and read by the pager adapter when it builds pages; results
     * are appended here, never cleared.
     */
    ArrayList<CategoryItem> imageItems, textItems;

    /**
     * true shows the pager and hides the empty layout; false shows the empty layout with
     * emptyMessage and hides the pager. The progress bar is left to the caller.
     */
    private void showContent(Boolean show) {
        if (show) {
            emptyLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(emptyMessage);
            emptyLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }

    private void loadCategories() {
        // With no network nothing is started, and the views keep whatever visibility they already
        // have.
        if (apiHelper.isNetworkAvailable()) {
            CategoryLoaderTask mTask = new CategoryLoaderTask(new DualListResultCallback() {
                @Override
                public void showLoading() {
                    // While the request runs, only the progress bar is visible.
                    emptyLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String status, String jsonCode, String jsonMessage, ArrayList<CategoryItem> imageItems, ArrayList<CategoryItem> textItems) {
                    // The callback can arrive after the fragment is detached; getString and the
                    // views need an attached activity, so the whole result is dropped then.
                    if (getActivity() != null) {
                        // Three outcomes: status "1" with any code but "-1" shows the lists;
                        // status "1" with code "-1" opens an error dialog with the server message;
                        // any other status shows the server-error empty view and a toast.
                        if (status.equals("1")) {
                            if (!jsonCode.equals("-1")) {
                                // Qualified with CategoryFragment.this because the callback's
                                // parameters shadow the fields of the same names.
                                CategoryFragment.this.imageItems.addAll(imageItems);
                                CategoryFragment.this.textItems.addAll(textItems);
                                progressBar.setVisibility(View.INVISIBLE);
                                // The adapter is attached only after both lists are filled, so the
                                // pages it creates are handed the loaded lists rather than empty
                                // ones.
                                viewPager.setAdapter(pagerAdapter);
                                showContent(true);
                            } else {
                                apiHelper.showErrorDialog(getString(R.string.error_unauth_access), jsonMessage);
                            }
                        } else {
                            // Set before showContent(false), which copies it into the empty text.
                            emptyMessage = getString(R.string.err_server);
                            showContent(false);
                            apiHelper.showToast(getString(R.string.err_server));
                        }
                        // Runs for every outcome, so the spinner is also gone after the dialog or
                        // the server-error case.
                        progressBar.setVisibility(View.GONE);
                    }
                }

            }, apiHelper.buildRequestBody("get_cat_list", 0, "", "",
                    "", "", "", "", "", "", "", "", "",
                    "", null));
            // The request body was given to the constructor, so execute gets no arguments.
            mTask.execute(new String[0]);
        }
    }

    /**
     * Position 0 highlights the image tab; any other position highlights the text tab. Skipped
     * when detached, since the colour lookup needs a context.
     */
    private void selectTab(int position) {
        if (getActivity() != null) {
            if (position == 0) {
                imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            } else {
                textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        // Initialize API helper
        apiHelper = new ApiClient(getActivity());

        // Initialize List
        imageItems = new ArrayList<>();
        textItems = new ArrayList<>();

        // Initialize ViewPager
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // With only two pages, a limit of 3 keeps both pages in memory once they are created.
        viewPager.setOffscreenPageLimit(3);

        // Initialize TextView
        imageTab = (TextView) rootView.findViewById(R.id.tv_tab_image);
        textTab = (TextView) rootView.findViewById(R.id.tv_tab_text);

        // Get Progressbar
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);

        // Get Empty View
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) rootView.findViewById(R.id.btn_empty_try);
        // Retry repeats the full load, including the network check.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCategories();
            }
        });

        // Set ViewPager Listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step when the user swipes between pages.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Initialize Adapter
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab clicks set the highlight directly as well as moving the pager.
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });

        // Load categories
        loadCategories();

        return rootView;
    }

    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Position 1 gets textItems; 0 and any other position get imageItems.
         */
        @Override
        public Fragment getItem(int position) {
            ArrayList<CategoryItem> items;
            switch (position) {
                case 1:
                    items = textItems;
                    break;
                default:
                    items = imageItems;
                    break;
            }
            return CategoryListFragment.newInstance(position, items);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two tabs.
            return 2;
        }
    }
}
