/*
 * Builds the popular quotes screen from the shared fragment_category layout, with its progress bar
 * and empty views hidden so only the pager shows. The pages are child fragments created on demand
 * by CategoryPagerAdapter. Swipes and taps on either tab both end in selectTab, so the highlighted
 * tab matches the visible page. The tab text is left as the layout defines it.
 */
package bestt.caption.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bestt.caption.diary.R;
import bestt.caption.utils.ApiClient;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Two-tab popular screen; both pages are PopularQuotesFragment instances, index 0 for image
 * quotes and 1 for text quotes.
 */
public class PopularTabFragment extends Fragment {

    ViewPager viewPager;
    CategoryPagerAdapter pagerAdapter;
    ApiClient apiClient;
    TextView imageTab, textTab;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        apiClient = new ApiClient(getActivity());

        viewPager =  rootView.findViewById(R.id.viewpager);
        // A limit of 3 covers both pages, so neither page is destroyed when the other is shown.
        viewPager.setOffscreenPageLimit(3);

        imageTab = rootView.findViewById(R.id.tv_tab_image);
        textTab = rootView.findViewById(R.id.tv_tab_text);

        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyLayout = rootView.findViewById(R.id.ll_empty);

        // This screen loads nothing itself, so the layout's progress and empty views stay hidden.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        // Only page selection is handled: a swipe moves the tab highlight to the new page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The child fragment manager ties the pages to this fragment, so they are torn down with
        // it.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // A tap sets the highlight and then moves the pager; the resulting onPageSelected calls
        // selectTab again with the same index.
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });

        return rootView;
    }

    /**
     * Index 0 highlights the first tab and any other value the second; the selected tab gets
     * gradient_color_1 text and the selected background, the other gets white text and the
     * unselected background.
     */
    private void selectTab(int pos){
        if(pos==0){
            imageTab.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            textTab.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white));
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }else {
            textTab.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            imageTab.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white));
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only for a position that has no page yet in the child
     * manager; getCount fixes the pager at two pages.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // The index becomes the page's "someInt" argument, which PopularQuotesFragment
            // receives through newInstance.
            return new PopularQuotesFragment().newInstance(index);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
