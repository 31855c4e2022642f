/*
 * Hosts the top-liked quotes as two swipeable pages, image quotes and text quotes, each a
 * TopLikesFragment built by CategoryPagerAdapter. Two text views act as tabs: tapping one
 * highlights it and moves the pager. Swiping reaches the same selectTab through onPageSelected, so
 * the highlight follows either input.
 */
package bestt.caption.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bestt.caption.diary.R;
import bestt.caption.utils.ApiClient;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class TopLikedTabFragment extends Fragment {

    CircularProgressBar progressBar;
    LinearLayout emptyLayout;

    ApiClient quoteApi;

    ViewPager viewPager;
    TopLikedTabFragment.CategoryPagerAdapter pagerAdapter;

    TextView imageTab;
    TextView textTab;

    /**
     * Position 0 highlights the image tab and any other position highlights the text tab. The
     * selected tab gets the gradient_color_1 text and selected background, the other gets white
     * text and the unselected background.
     */
    private void selectTab(int pos) {

        if (pos == 0) {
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


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        quoteApi = new ApiClient(getActivity());

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // A limit of 3 exceeds the two pages, so both pages stay created while off screen and keep
        // what they loaded.
        viewPager.setOffscreenPageLimit(3);

        imageTab = (TextView) rootView.findViewById(R.id.tv_tab_image);
        textTab = (TextView) rootView.findViewById(R.id.tv_tab_text);

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);

        // This fragment loads nothing itself. The spinner and empty layout stay hidden and each
        // page fetches its own data.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the tab highlight in step when the page changes by swiping.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // getChildFragmentManager() is passed as the fragment manager for the child pages.
        pagerAdapter = new TopLikedTabFragment.CategoryPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectTab is called directly, so the highlight updates even when the tapped tab
                // is already current and setCurrentItem selects no new page.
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

        return rootView;
    }

    // Pages: 0 = image quotes, 1 = text quotes
    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for the position. The
         * position is passed straight through as TopLikesFragment's type.
         */
        @Override
        public Fragment getItem(int position) {
            return new TopLikesFragment().newInstance(position);
        }

        /**
         * Must stay 2 to match the two tab views and the two cases in selectTab.
         */
        @Override
        public int getCount() {
            return 2;
        }

    }
}
